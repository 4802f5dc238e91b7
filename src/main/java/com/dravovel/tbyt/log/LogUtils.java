/*
 * Sends info and error logs to android.util.Log under the tag tbyt; isDebug is public and mutable,
 * and clearing it turns all output off at once.
 */
package com.dravovel.tbyt.log;

import android.util.Log;

/**
 * @ClassName: LogUtils
 * @Description: 日志工具，统一的标签，可一处关闭
 */
public class LogUtils {

	/** 日志标签. */
	public static final String TAG = "tbyt";
	/** 是否输出日志. */
	public static boolean isDebug = true;

	/**
	 * 输出普通日志
	 * 
	 * @param msg
	 *            日志内容
	 */
	public static void i(String msg) {
		if (isDebug) {
			// valueOf turns a null message into "null".
			Log.i(TAG, String.valueOf(msg));
		}
	}

	/**
	 * 输出异常日志(含堆栈)
	 * 
	 * @param e
	 *            异常
	 */
	public static void e(Throwable e) {
		if (isDebug && e != null) {
			Log.e(TAG, String.valueOf(e.getMessage()), e);
		}
	}
}
