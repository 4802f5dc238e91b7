/*
 * Gson-mapped play history entry that adds the last played song name and time to the inherited
 * album fields. Both are plain strings and stay null when the JSON leaves them out.
 */
package com.dravovel.tbyt.playhistory;

import com.dravovel.tbyt.choiceness.ChoicenessHistoryMode;

/**
 * 播放历史的一项，由Gson从 /play/playHisAblum/{deviceId} 的con映射，字段名即json键。
 * 与“大家都在听”的 ChoicenessHistoryMode 相同，另有上次播放的歌曲名和时间。
 */
public class PlayHistoryMode extends ChoicenessHistoryMode {
	private String songName; // 上次播放的歌曲名
	private String lastPlayTime; // 上次播放的时间

	public String getSongName() {
		return songName;
	}

	public String getLastPlayTime() {
		return lastPlayTime;
	}
}
