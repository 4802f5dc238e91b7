/*
 * Sorts local songs by title with a Chinese-locale Collator. It copies the input first, so the
 * caller's list keeps its order.
 */
package com.dravovel.tbyt.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.dravovel.tbyt.localplay.LocalMusicMode;

/**
 * @ClassName: SortListUtil
 * @Description: 本地歌曲排序: 按歌名的字母(中文按拼音)顺序
 */
public class SortListUtil {

	/**
	 * 按歌名排序, 返回排好序的新列表
	 * 
	 * @param list
	 *            本地歌曲
	 * @return
	 */
	public static ArrayList<LocalMusicMode> sortArrayList(List<LocalMusicMode> list) {
		ArrayList<LocalMusicMode> sorted = new ArrayList<LocalMusicMode>();
		// Null input yields an empty list, never null.
		if (list == null) {
			return sorted;
		}
		sorted.addAll(list);
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(sorted, new Comparator<LocalMusicMode>() {
			@Override
			public int compare(LocalMusicMode m1, LocalMusicMode m2) {
				// A null title compares as the empty string, so such songs sort first instead of
				// throwing.
				String n1 = m1.getSongName() == null ? "" : m1.getSongName();
				String n2 = m2.getSongName() == null ? "" : m2.getSongName();
				return collator.compare(n1, n2);
			}
		});
		return sorted;
	}
}
