/*
 * Reads and writes single string, boolean and int settings in one private preferences file. Every
 * call reopens that file through getSp. Each getter supplies a fixed default, so a missing key
 * never causes an error.
 */
package com.dravovel.tbyt.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravovel.tbyt.http.HttpClentLinkNet;

/**
 * @ClassName: SharePreferenceDataUtil
 * @Description: 应用设置的存取, 全部保存在 HttpClentLinkNet.SHAREPREFERENCE_FILENAME 文件中
 */
public class SharePreferenceDataUtil {

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(
				HttpClentLinkNet.SHAREPREFERENCE_FILENAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取字符串, 没有时返回 ""(不返回null)
	 */
	public static String getSharedStringData(Context context, String key) {
		String value = getSp(context).getString(key, "");
		return value == null ? "" : value;
	}

	/**
	 * 保存字符串
	 */
	public static void setSharedStringData(Context context, String key,
			String value) {
		// commit writes synchronously on the calling thread, so the value is on disk when this
		// returns.
		getSp(context).edit().putString(key, value).commit();
	}

	/**
	 * 读取布尔值, 没有时返回 false
	 */
	public static boolean getSharedBooleanData(Context context, String key) {
		return getSp(context).getBoolean(key, false);
	}

	/**
	 * 保存布尔值
	 */
	public static void setSharedBooleanData(Context context, String key,
			boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 读取整数, 没有时返回 0
	 */
	public static int getSharedIntData(Context context, String key) {
		// A key that was saved with a different type makes these getters throw ClassCastException,
		// so each key must be written and read with one type only.
		return getSp(context).getInt(key, 0);
	}

	/**
	 * 保存整数
	 */
	public static void setSharedIntData(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}
}
