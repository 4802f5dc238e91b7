/*
 * A single process-wide timestamp, shared by every caller, gates rapid repeated actions. The class
 * also formats a number of seconds as a clock string.
 */
package com.dravovel.tbyt.util;

/**
 * @ClassName: TimerUtils
 * @Description: 时间工具: 防止重复点击、秒数转时间
 */
public class TimerUtils {

	/** 两次操作的最小间隔(毫秒). */
	private static final long MIN_INTERVAL = 1000;
	/** 上一次被接受的操作时间. */
	private static long lastTime = 0;

	/**
	 * 判断距上一次操作是否已过足够时间(1秒); 返回 true 时可以执行本次操作, 并记下本次时间
	 * 
	 * @return true: 可以执行; false: 点得太快, 忽略本次
	 */
	public static synchronized boolean isIntervalLongEnough() {
		long now = System.currentTimeMillis();
		// The second test accepts the action when the clock has gone backwards; without it, every
		// action would be refused until the clock passed lastTime again.
		if (now - lastTime >= MIN_INTERVAL || now < lastTime) {
			lastTime = now;
			return true;
		}
		return false;
	}

	/**
	 * 秒数转成 "时:分:秒", 如 3725.4 → "01:02:05"
	 * 
	 * @param seconds
	 *            秒
	 * @return
	 */
	public static String douToTime(double seconds) {
		// The cast drops the fraction. Hours do not wrap, so 90000 seconds gives "25:00:00".
		long total = (long) seconds;
		if (total < 0) {
			total = 0;
		}
		long hour = total / 3600;
		long minute = total % 3600 / 60;
		long second = total % 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}
}
