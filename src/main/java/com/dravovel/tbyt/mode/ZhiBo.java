/*
 * Holds one live radio station and travels between components as a Serializable Intent extra. All
 * fields are Strings with plain accessors, so ids and flags keep whatever text the source gave.
 */
package com.dravovel.tbyt.mode;

import java.io.Serializable;

/**
 * 直播电台。Intent以Serializable传递(FrameService → PlayMainActivity 的 "jrcato")。
 */
public class ZhiBo implements Serializable {

	/**
	 * A fixed value, so an instance serialized into an Intent still deserializes on the receiving
	 * side after compatible field edits.
	 */
	private static final long serialVersionUID = 1L;
	private String id; // 电台ID
	private String name; // 电台名称
	private String logoUrl; // 图标地址
	private String playUrl; // 直播地址
	private String remark; // 备注
	private String type; // 类型
	private String providerName; // 开放平台名称
	/**
	 * Test it with "1".equals(getIsSubscribe()), so a null value counts as not subscribed instead
	 * of throwing.
	 */
	private String isSubscribe; // 是否已订阅 1是
	/**
	 * It is set separately from isSubscribe, and nothing here keeps the two consistent.
	 */
	private String subscribeId; // 订阅ID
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

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getIsSubscribe() {
		return isSubscribe;
	}

	public void setIsSubscribe(String isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

	public String getSubscribeId() {
		return subscribeId;
	}

	public void setSubscribeId(String subscribeId) {
		this.subscribeId = subscribeId;
	}

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

}
