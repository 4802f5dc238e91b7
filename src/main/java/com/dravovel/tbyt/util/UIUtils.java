package com.dravovel.tbyt.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dravovel.tbyt.CntCenteApp;

/**
 * @ClassName: UIUtils
 * @Description: 界面工具, 用应用的全局上下文弹出提示, 任何线程都可调用
 */
public class UIUtils {

	private static Handler mainHandler;

	/** 获取应用的全局上下文 */
	private static Context getContext() {
		return CntCenteApp.getApplication();
	}

	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/**
	 * 弹出短提示; 不在主线程时转到主线程显示
	 * 
	 * @param msg
	 *            提示内容
	 */
	public static void showToast(final String msg) {
		if (StringUtils.isEmpty(msg) || getContext() == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		} else {
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
