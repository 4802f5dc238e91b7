/*
 * getXjZhiBo returns null for every playUrl.
 */
package com.dravovel.tbyt.zhibo;

import com.dravovel.tbyt.mode.ZhiBo;

/**
 * 内置(XJ)直播。本版本 HttpClentLinkNet.isXJZhiBo 为 false，没有内置直播，
 * FrameService 便向服务器查询当前直播的信息。
 */
public class ZhiBoXJMode {

	/**
	 * 按播放地址取内置直播；不是内置直播时返回 null(本版本总是 null)。
	 */
	public static ZhiBo getXjZhiBo(String playUrl) {
		return null;
	}
}
