/*
 * Plain Gson holder for one hot keyword and its search count, both kept as strings.
 */
package com.dravovel.tbyt.searchhot;

/**
 * 热门关键字，由Gson从 /wifimusicbox/search/hotkey 的con映射，字段名即json键。
 */
public class HotKeyMode {
	private String keyword; // 关键字
	private String count; // 搜索次数

	public String getKeyword() {
		return keyword;
	}

	public String getCount() {
		return count;
	}
}
