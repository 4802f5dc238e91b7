/*
 * Holds one local song as plain strings with a delete mark; it is Serializable, so whole objects
 * can be written out and read back.
 */
package com.dravovel.tbyt.localplay;

import java.io.Serializable;

/**
 * 手机本地音乐，来自媒体库或本地表localmusic。
 */
public class LocalMusicMode implements Serializable {

	/**
	 * Fixed at 1, so serialized objects stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String songId; // 歌曲ID
	private String index; // 序号
	private String songName; // 歌曲名
	private String playUrl; // 文件路径
	private String duration; // 时长
	private String artist; // 歌手
	private String picUrl; // 封面
	/**
	 * MusicAdapter reads this in edit mode to show the row's dot as local_selected or
	 * local_no_select.
	 */
	private boolean delete; // 是否已从列表删除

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

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	@Override
	public String toString() {
		// Lists every field, with null ones shown as "null".
		return "LocalMusicMode [songId=" + songId + ", index=" + index + ", songName=" + songName
				+ ", playUrl=" + playUrl + ", duration=" + duration + ", artist=" + artist
				+ ", picUrl=" + picUrl + ", delete=" + delete + "]";
	}

}
