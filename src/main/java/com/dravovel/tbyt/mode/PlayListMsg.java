/*
 * Holds a snapshot of a device's playing list. The parser sets the album-level fields one by one,
 * and songs accumulate through addSong in the order they are added.
 */
package com.dravovel.tbyt.mode;

import java.util.ArrayList;

/**
 * 设备上报的当前播放列表(专辑信息加歌曲)，由PlayMainActivity.parsePlayList填入。
 */
public class PlayListMsg {
	private String providerCode;
	private String providerName;
	private String columnId;
	private String columnName;
	/**
	 * This is the text form of the current position. Nothing here checks it against the size of
	 * songs.
	 */
	private String index;
	private String playTime;
	/**
	 * The list starts empty, never null, so getSongs always returns a list. It returns the live
	 * list itself, so a caller's changes show up here. Nothing clears it, so loading a new list
	 * needs a new instance.
	 */
	private ArrayList<SingleSong> songs = new ArrayList<SingleSong>(); // 歌曲列表

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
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

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public ArrayList<SingleSong> getSongs() {
		return songs;
	}

	public void addSong(SingleSong song) {
		songs.add(song);
	}

}
