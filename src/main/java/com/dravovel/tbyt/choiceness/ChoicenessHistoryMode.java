/*
 * Read-only record of one popular-play entry filled by Gson: album identity, provider,
 * subscription channel, last played song index and position, and cover. Every field is a string
 * named exactly like its JSON key, so renaming a field silently breaks the mapping.
 */
package com.dravovel.tbyt.choiceness;

/**
 * 大家都在听(热门播放)条目，/play/hotAblum/的con由Gson映射，字段名即json键。
 * channelId "-1"：按专辑播放；其他非空值为设备的订阅ID。nindex、playTime为数字串或""。
 */
public class ChoicenessHistoryMode {
	private String columnId; // 专辑ID
	private String columnName; // 专辑名称
	private String providerCode; // 开放平台编号
	private String providerName; // 开放平台名称
	private String channelId; // 订阅ID或-1
	/**
	 * Like playTime, this can be an empty string rather than a number, so check for empty before
	 * parsing.
	 */
	private String nindex; // 上次播放的歌曲序号
	private String playTime; // 上次播放位置
	private String pic; // 封面地址

	public String getColumnId() {
		return columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getProviderCode() {
		return providerCode;
	}

	public String getProviderName() {
		return providerName;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getNindex() {
		return nindex;
	}

	public String getPlayTime() {
		return playTime;
	}

	public String getPic() {
		return pic;
	}

}
