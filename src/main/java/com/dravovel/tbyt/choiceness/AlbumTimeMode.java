/*
 * Read-only holder that Gson fills with a timed album's play state: the song list, the
 * subscription flag and id, the album's song total and the song index to start from, all kept as
 * strings.
 */
package com.dravovel.tbyt.choiceness;

import com.dravovel.tbyt.mode.SingleSong;

import java.util.List;

/**
 * 定时专辑播放信息，/choice/album/{columnId}/{albumId}/{deviceId}整个返回由Gson映射。
 * isSubscribe "0"：按songList从songIndex播放；否则按subscribeId订阅播放。
 */
public class AlbumTimeMode {
	private List<SingleSong> songList; // 歌曲列表
	private String isSubscribe; // 是否已订阅
	private String count; // 专辑歌曲总数
	/**
	 * Arrives as a string, so a caller must parse it before using it as an index into songList.
	 */
	private String songIndex; // 应播放的歌曲序号
	private String subscribeId; // 订阅ID

	public List<SingleSong> getSongList() {
		return songList;
	}

	public String getIsSubscribe() {
		return isSubscribe;
	}

	public String getCount() {
		return count;
	}

	public String getSongIndex() {
		return songIndex;
	}

	public String getSubscribeId() {
		return subscribeId;
	}

}
