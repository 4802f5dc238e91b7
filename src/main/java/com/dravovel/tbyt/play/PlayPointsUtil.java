/*
 * Sends a fire-and-forget request that awards play points for an album or channel to the logged-in
 * user. The URL is built on the calling thread. The request itself is posted to the main looper,
 * and its reply is only logged.
 */
package com.dravovel.tbyt.play;

import android.os.Handler;
import android.os.Looper;

import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.log.LogUtils;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 播放专辑(频道)后为登录用户计算播放积分，不关心返回结果。
 */
public class PlayPointsUtil {

	/**
	 * This is created at class load and bound to the main looper, so posts from any thread run on
	 * the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * GET /integral/playAlbumCompute/{phone}/{albumId}/{channelId}，返回 {"rt":"1","des":"..."} 只记日志。
	 * 调用处可能在工作线程，请求统一转到主线程发出。
	 *
	 * @param phone 登录手机号
	 * @param albumId 专辑ID(或栏目ID)；直播为"-1"
	 * @param channelId 直播时为订阅ID，否则为"0"
	 */
	public static void getPlayPoints(String phone, String albumId, String channelId) {
		final String url = HttpClentLinkNet.getInstants().getPlayPoints() + phone + "/" + albumId + "/"
				+ channelId;
		// Posting moves the request onto the main thread even when the caller is a worker thread,
		// such as after a device play call.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						LogUtils.i("-------播放积分-------" + t);
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						LogUtils.i("-------播放积分失败-------" + strMsg);
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}
		});
	}
}
