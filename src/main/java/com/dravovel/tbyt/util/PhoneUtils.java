/*
 * Static helpers for the soft keyboard and for turning dp into pixels. The methods share no state.
 * The keyboard calls do nothing when the input method service cannot be obtained.
 */
package com.dravovel.tbyt.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @ClassName: PhoneUtils
 * @Description: 手机相关工具: 软键盘、尺寸换算
 */
public class PhoneUtils {

	/**
	 * 隐藏软键盘
	 * 
	 * @param view
	 *            当前窗口中的任一控件
	 */
	public static void hideInputMethod(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 弹出软键盘
	 */
	public static void showInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
			// already open can close it instead.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * dp 转成 px, 如密度 2.0 时 5dp 为 10px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 3dp gives
		// 4.5 + 0.5 = 5px instead of 4.
		return (int) (dpValue * scale + 0.5f);
	}
}
