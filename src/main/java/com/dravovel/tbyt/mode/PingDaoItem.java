/*
 * Holds one channel a device has subscribed to. Every field is a String with a plain getter and
 * setter and no checks, so numeric values stay as text and any reader must parse them.
 */
package com.dravovel.tbyt.mode;

/**
 * 设备订阅的频道，由订阅列表(/subscribe/list/{deviceId})的con逐项填入。
 * id→pdId，index→songIndex；songIndex、playTime为数字串。columnId为"-1"时是直播。
 */
public class PingDaoItem {
	private String pdId; // 订阅ID
	private String deviceId; // 设备ID
	private String providerCode; // 开放平台编号
	/**
	 * Readers compare this as text. The exact string "-1" is the live marker, so do not change its
	 * form, for example to a number or a trimmed value.
	 */
	private String columnId; // 专辑ID
	private String columnName; // 专辑名称
	/**
	 * This is a numeric string, not an int. Parse it before using it as a position, and expect
	 * null if the setter was never called.
	 */
	private String songIndex; // 上次播放的歌曲序号
	private String playUrl; // 播放地址
	private String playTime; // 上次播放位置
	/**
	 * This is a String, not a boolean. Nothing here limits its values, so every reader must agree
	 * on how the flag is written.
	 */
	private String isLast; // 是否最后播放

	public String getPdId() {
		return pdId;
	}

	public void setPdId(String pdId) {
		this.pdId = pdId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getSongIndex() {
		return songIndex;
	}

	public void setSongIndex(String songIndex) {
		this.songIndex = songIndex;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getIsLast() {
		return isLast;
	}

	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}

}
