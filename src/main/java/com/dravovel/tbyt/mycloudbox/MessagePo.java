/*
 * A Gson-mapped system message record. All fields, including id, are Strings, so a caller that
 * needs a number must parse id and handle a null or non-numeric value.
 */
package com.dravovel.tbyt.mycloudbox;

/**
 * 系统消息，/message/list/的con由Gson映射，字段名即json键。id为数字串(存库时转int)。
 */
public class MessagePo {
	private String id; // 消息ID
	private String title; // 标题
	private String type; // 类型
	private String content; // 内容
	private String status; // 状态
	/**
	 * Timestamp text as the server sends it. The message list displays createTime unformatted.
	 */
	private String createTime; // 创建时间
	private String updateTime; // 更新时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
