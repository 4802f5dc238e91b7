/*
 * Plain Serializable record for one program-list column; every field, the count included, is kept
 * as the string that was set, with no parsing or checks.
 */
package com.dravovel.tbyt.mode;

import java.io.Serializable;

/**
 * 节目单(栏目)条目，由MusicListParseDataUtil.getMusicList逐项填入。
 */
public class MusicItem implements Serializable {

	/**
	 * Fixed at 1, so serialized objects stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id; // 栏目ID
	private String name; // 栏目名称
	private String parentId; // 上级栏目ID
	private String type; // 栏目类型
	private String logoUrl; // 图标地址
	/**
	 * Kept as text, so callers that need a number must parse it and handle null or non-numeric
	 * values.
	 */
	private String sonCount; // 子节目数
	private String providerCode; // 开放平台编号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getSonCount() {
		return sonCount;
	}

	public void setSonCount(String sonCount) {
		this.sonCount = sonCount;
	}

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

}
