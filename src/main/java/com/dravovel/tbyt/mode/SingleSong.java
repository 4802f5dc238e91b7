/*
 * Holds one song. A parser fills it field by field, or Gson fills it by reflection. Because Gson
 * matches field names to JSON keys, renaming songId, index, songName, playUrl, picUrl or
 * providerName quietly leaves those values null.
 */
package com.dravovel.tbyt.mode;

import java.io.Serializable;

/**
 * 单曲信息。
 * 专辑详情由解析类逐项填入；定时专辑(AlbumTimeMode.songList)由Gson按字段名映射，
 * 字段名即服务器json的键：songId、index、songName、playUrl、picUrl、providerName。
 * select、favorite、favoriteId只是本地状态（正在播放、已收藏）。
 */
public class SingleSong implements Serializable {

	/**
	 * A fixed value, so Java serialization does not reject stored or passed instances after
	 * compatible field edits. Change it only when old data can no longer load.
	 */
	private static final long serialVersionUID = 1L;
	private String songId; // 歌曲ID，纯数字
	/**
	 * This is one-based text. To use it as a zero-based list position, subtract one: index "1" is
	 * position 0.
	 */
	private String index; // 歌曲在专辑中的序号，从1开始
	private String songName; // 歌曲名
	private String playUrl; // 播放地址
	private String picUrl; // 专辑封面
	private String providerName; // 开放平台名称
	private String providerCode; // 开放平台编号
	private String artist; // 歌手
	private String favoriteId; // 收藏ID
	/**
	 * Both flags start false on every new or Gson-built instance, since Gson leaves fields without
	 * a JSON key at their defaults. Callers set them after loading.
	 */
	private boolean select; // 是否正在播放
	private boolean favorite; // 是否已收藏

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

}
