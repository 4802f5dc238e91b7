/*
 * Builds the JSON text for a playlist window. getFiveSongJson picks a slice of the page around the
 * chosen song, getPosition turns the song's index number into a list position, and genJsonStr
 * writes each song object by plain string concatenation.
 */
package com.dravovel.tbyt.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.mode.SingleSong;

/**
 * @ClassName: SongJsonUtil
 * @Description: 生成发给音箱的歌曲列表json: 所选歌曲及其前后各两首, 共最多五首
 */
public class SongJsonUtil {

	/**
	 * 截取所选歌曲前后的歌曲, 生成 {"con":[{"songId":..,"index":..,"songName":"..","playUrl":"..","picUrl":".."},...]}
	 * 
	 * @param list
	 *            歌曲列表(一页)
	 * @param index
	 *            所选歌曲的序号(从1开始); 0 表示从头播放, 取前三首
	 * @return
	 */
	public static String getFiveSongJson(List<SingleSong> list, int index) {
		StringBuilder songsJson = new StringBuilder("{\"con\":[");
		if (list != null && list.size() > 0) {
			int size = list.size();
			int start;
			int end;
			// When index is 0 or less, play starts at the top: with 10 songs the slice is
			// positions 0 to 2, and with 2 songs it is both.
			if (index <= 0) {
				start = 0;
				end = Math.min(3, size);
			} else {
				int pos = getPosition(list, index);
				// The slice is two before and two after, clipped to the list: with 10 songs, pos 1
				// gives positions 0 to 3 and pos 5 gives 3 to 7.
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
		songsJson.append("]}");
		return songsJson.toString();
	}

	/**
	 * 所选歌曲在列表中的位置: 先按歌曲的序号找, 找不到时按位置(超出时取最后一首)
	 */
	private static int getPosition(List<SingleSong> list, int index) {
		String idx = String.valueOf(index);
		for (int i = 0; i < list.size(); i++) {
			SingleSong ss = list.get(i);
			if (ss != null && idx.equals(ss.getIndex())) {
				return i;
			}
		}
		// Fallback when no song carries that number: index 3 maps to position 2, and index 20 in a
		// 10-song list maps to 9.
		return Math.min(index - 1, list.size() - 1);
	}

	/**
	 * 一首歌的json, 歌名做utf-8编码
	 */
	private static String genJsonStr(SingleSong ss) {
		String tempN = "";
		try {
			if (StringUtils.isNotEmpty(ss.getSongName())) {
				tempN = URLEncoder.encode(ss.getSongName(), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			LogUtils.e(e);
		}

		String reStr = "{";
		// songId and index are written without quotes, so they must hold numeric text for the
		// result to parse as JSON.
		reStr += "\"songId\":" + ss.getSongId() + ",";
		reStr += "\"index\":" + ss.getIndex() + ",";
		reStr += "\"songName\":" + "\"" + tempN + "\"" + ",";
		reStr += "\"playUrl\":" + "\"" + ss.getPlayUrl() + "\"" + ",";
		reStr += "\"picUrl\":" + "\"" + ss.getPicUrl() + "\"";
		reStr += "}";
		return reStr;
	}
}
