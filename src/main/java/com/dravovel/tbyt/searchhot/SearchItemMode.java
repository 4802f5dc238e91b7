/*
 * Gson holder for one search result. Every field is a String and stays null when its key is
 * absent, including type, index and isTime, which look numeric. So callers compare type with
 * equals against constants and convert index themselves. Album results use the album and provider
 * fields, and song results also fill songName, artist and index.
 */
package com.dravovel.tbyt.searchhot;

/**
 * 搜索结果的一项，由Gson从 /wifimusicbox/search/{providerCode}/{page} 的con映射，字段名即json键。
 * type 为 Constants.SEARCH_ITEM_TYPE_ZHANJI("3") 时是专辑，SEARCH_ITEM_TYPE_MUSIC("4") 时是歌曲
 * （歌曲带所属专辑 albumId、albumName 和在专辑中的序号 index）。
 */
public class SearchItemMode {
	private String type; // 类型 3专辑 4歌曲
	private String albumId; // 专辑ID
	private String albumName; // 专辑名称
	private String providerCode; // 开放平台编号
	private String providerName; // 开放平台名称
	private String columnId; // 栏目ID
	private String isTime; // 是否定时专辑
	private String logo; // 专辑封面
	private String songName; // 歌曲名称
	private String artist; // 歌手
	private String index; // 歌曲在专辑中的序号（从1开始）

	public String getType() {
		return type;
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getProviderCode() {
		return providerCode;
	}

	public String getProviderName() {
		return providerName;
	}

	public String getColumnId() {
		return columnId;
	}

	public String getIsTime() {
		return isTime;
	}

	public String getLogo() {
		return logo;
	}

	public String getSongName() {
		return songName;
	}

	public String getArtist() {
		return artist;
	}

	public String getIndex() {
		return index;
	}
}
