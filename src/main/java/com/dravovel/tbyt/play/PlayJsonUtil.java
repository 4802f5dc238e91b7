/*
 * Builds the JSON string of songs that is sent to the speaker when a song is tapped. It takes a
 * window of at most five songs around the tapped position. Each song is written by string
 * concatenation, not by a JSON library.
 */
package com.dravovel.tbyt.play;

import com.dravovel.tbyt.mode.SingleSong;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 生成播放界面发给音箱的歌曲列表json
 */
public class PlayJsonUtil {

	/**
	 * 取所点歌曲及其前后各两首(共最多五首)，点第一首时取前三首，生成：
	 * {"con":[{"songId":123,"index":1,"songName":"utf-8编码的歌名","playUrl":"...","picUrl":"..."},...]}
	 * songId、index不加引号，须为纯数字。
	 *
	 * @param list 当前播放列表
	 * @param pressIndex 所点歌曲在列表中的位置(从0开始)
	 */
	public static String getPlayJson(ArrayList<SingleSong> list, int pressIndex) {
		StringBuilder songsJson = new StringBuilder("{\"con\":[");
		if (list != null && list.size() > 0) {
			int size = list.size();
			int start;
			int end;
			// A tap on the first song, or any non-positive index, sends the first three songs, or
			// fewer if the list is shorter.
			if (pressIndex <= 0) {
				start = 0;
				end = Math.min(3, size);
			} else {
				// The position is clamped to the last index, and then two songs are taken on each
				// side. With 10 songs and pressIndex 5, the window is 3..7. pressIndex 1 gives
				// 0..3, and pressIndex 20 gives 7..9.
				int pos = Math.min(pressIndex, size - 1);
				start = Math.max(0, pos - 2);
				end = Math.min(size, pos + 3);
			}
			for (int i = start; i < end; i++) {
				if (i != start) {
					songsJson.append(",");
				}
				songsJson.append(genJsonStr(list.get(i)));
			}
		}
		// A null or empty list produces {"con":[]}.
		songsJson.append("]}");
		return songsJson.toString();
	}

	private static String genJsonStr(SingleSong ss) {
		String tempN = "";
		try {
			// The name is URL-encoded so that quotes and non-ASCII characters cannot break the
			// string-built JSON. A null name is written as "".
			if (ss.getSongName() != null) {
				tempN = URLEncoder.encode(ss.getSongName(), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String reStr = "{";
		reStr += "\"songId\":" + ss.getSongId() + ",";
		reStr += "\"index\":" + ss.getIndex() + ",";
		reStr += "\"songName\":" + "\"" + tempN + "\"" + ",";
		// playUrl and picUrl are inserted as they are, without escaping.
		reStr += "\"playUrl\":" + "\"" + ss.getPlayUrl() + "\"" + ",";
		reStr += "\"picUrl\":" + "\"" + ss.getPicUrl() + "\"";
		reStr += "}";
		return reStr;
	}
}
