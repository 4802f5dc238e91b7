/*
 * Shows toasts through the application context from any thread. Calls made off the main thread are
 * posted to a main-looper Handler that is created lazily and kept. The class also builds the
 * translate animation that shows a view while it moves and hides it when the move ends.
 */
package com.dravovel.tbyt.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.dravovel.tbyt.CntCenteApp;

/**
 * @ClassName: UIUtils
 * @Description: 界面工具, 用应用的全局上下文弹出提示(任何线程都可调用); 播放成功时的飞行动画
 */
public class UIUtils {

	private static Handler mainHandler;

	/** 获取应用的全局上下文 */
	private static Context getContext() {
		return CntCenteApp.getApplication();
	}

	/**
	 * The Handler is created on first use and kept for the life of the process. The method is
	 * synchronized so that worker threads calling it at the same time all get the same Handler.
	 */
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
		// Empty text, including "null", is dropped, as is any call made before the application
		// object exists.
		if (StringUtils.isEmpty(msg) || getContext() == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		} else {
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					// The context is fetched again when the posted Runnable actually runs on the
					// main thread.
					Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 开始动画：播放成功时小图标 djPlay 从点击处 (x, y) 飞向 (x1, y1)，x匀速、y加速；
	 * 飞行时显示，结束后隐藏。须在UI线程调用。
	 */
	public static void startAnimation(final View djPlay, int x, int y, int x1, int y1, long dur) {
		// false means each child animation keeps its own interpolator instead of sharing the
		// set's.
		AnimationSet set = new AnimationSet(false);
		// Both translations are absolute pixel offsets from the view's laid-out position. X moves
		// at a steady rate while Y speeds up, so the path bends.
		TranslateAnimation translateX = new TranslateAnimation(x, x1, 0, 0);
		translateX.setInterpolator(new LinearInterpolator());
		TranslateAnimation translateY = new TranslateAnimation(0, 0, y, y1);
		translateY.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(translateY);
		set.addAnimation(translateX);
		set.setDuration(dur);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				djPlay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				djPlay.setVisibility(View.INVISIBLE);
			}
		});
		djPlay.startAnimation(set);
	}
}
