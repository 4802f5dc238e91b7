/*
 * Shows images in ImageViews from the UI thread. A memory hit from ImageLoader1 is set at once;
 * otherwise one of three worker threads fetches through ImageLoader1.getBitmap and posts the
 * result back to the main looper. viewUrls records the latest url asked for each view, and a
 * posted result is applied only if it still matches, so a reused list row never shows an older
 * image. The singleton is built on the first getInstance and keeps that ImageLoader1.
 */
package com.dravovel.tbyt.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dravovel.tbyt.util.StringUtils;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片到ImageView(列表封面、专辑封面)。下载和缓存由ImageLoader1完成。
 */
public class ImageLoader {

	private static ImageLoader instance;

	private ImageLoader1 loader;
	/**
	 * Three threads, so at most three downloads run at once and further tasks wait in the queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后要显示的地址，列表复用时旧的结果不再显示 */
	private Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	private ImageLoader(Context context) {
		loader = ImageLoader1.getInstance(context);
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * 加载图片到iv：内存中已有时立即显示，否则在后台下载，下载完在UI线程显示。须在UI线程调用。
	 */
	public void addTask(final String url, final ImageView iv) {
		if (iv == null || StringUtils.isEmpty(url)) {
			return;
		}
		Bitmap cached = loader.getMemoryBitmap(url);
		if (cached != null) {
			// Recording the url here also cancels any pending download for this view, because that
			// result will no longer match.
			viewUrls.put(iv, url);
			iv.setImageBitmap(cached);
			return;
		}
		download(url, iv);
	}

	/**
	 * 在后台下载图片(不先查内存)，下载完在UI线程显示到iv；url为空时取消iv上未完成的加载。须在UI线程调用。
	 */
	public void download(final String url, final ImageView iv) {
		if (StringUtils.isEmpty(url)) {
			viewUrls.remove(iv);
			return;
		}
		viewUrls.put(iv, url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loader.getBitmap(url);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, the same thread that writes viewUrls, so the
						// map needs no lock.
						if (url.equals(viewUrls.get(iv))) {
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 取已加载过的图片(只查内存，可在UI线程调用)，没有时返回 null。
	 */
	public Bitmap getBitmap(String url) {
		return loader.getMemoryBitmap(url);
	}
}
