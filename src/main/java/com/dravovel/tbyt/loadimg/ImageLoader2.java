/*
 * Loads the album image for the play screen on one worker thread through ImageLoader1 and hands
 * the result back on the main thread. There it checks the PlayView tag, gives the bitmap to the
 * view, stores it in PlayMainActivity.bgBitmap and sends 801 to the Handler from the latest
 * getInstance. The caller must set the target's tag to the url, or the result is dropped. loaded
 * keeps recent results for getBitmap, at most 10 entries.
 */
package com.dravovel.tbyt.loadimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dravovel.tbyt.image.ImageLoader1;
import com.dravovel.tbyt.play.PlayMainActivity;
import com.dravovel.tbyt.play.PlayView;
import com.dravovel.tbyt.util.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放界面的专辑图加载：图片交给PlayView显示，并存为PlayMainActivity.bgBitmap，
 * 然后给播放界面的Handler发 801 换模糊背景。下载和缓存由ImageLoader1完成。
 */
public class ImageLoader2 {

	private static final int MSG_BG_IMAGE = 801;

	private static ImageLoader2 instance;

	private ImageLoader1 loader;
	private Handler handler;
	/**
	 * One thread, so loads run in the order they were queued.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 已加载过的专辑图，getBitmap只从这里取 */
	private LruCache<String, Bitmap> loaded = new LruCache<String, Bitmap>(10);

	private ImageLoader2(Context context) {
		loader = ImageLoader1.getInstance(context);
	}

	/**
	 * @param handler 接收 801(背景图已就绪)的Handler
	 */
	public static synchronized ImageLoader2 getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new ImageLoader2(context);
		}
		// Every call replaces the handler, so 801 goes to the page that called last.
		instance.handler = handler;
		return instance;
	}

	/**
	 * 取已加载过的专辑图(只查内存，可在UI线程调用)，没有时返回 null。
	 */
	public Bitmap getBitmap(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		return loaded.get(url);
	}

	/**
	 * 后台加载url的图片。加载完时若target的tag仍是这个url，就交给target显示、存为背景图并发 801；
	 * 加载失败时背景图置空并发 801(显示默认背景)。
	 */
	public void addTask(Context context, final String url, final PlayView target) {
		if (StringUtils.isEmpty(url)) {
			return;
		}
		// The handler is captured now, so a later getInstance with another handler doesn't
		// redirect this task's message.
		final Handler h = handler;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loader.getBitmap(url);
				if (bitmap != null) {
					loaded.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A result whose url is no longer the target's tag changes nothing: no
						// bitmap, no background and no message.
						if (target != null && !url.equals(target.getTag())) {
							return;
						}
						if (bitmap != null && target != null) {
							target.setBitmap(bitmap);
						}
						// This is written only on the main thread, just before the message, so the
						// receiver of 801 reads this load's value.
						PlayMainActivity.bgBitmap = bitmap;
						if (h != null) {
							h.sendEmptyMessage(MSG_BG_IMAGE);
						}
					}
				});
			}
		});
	}
}
