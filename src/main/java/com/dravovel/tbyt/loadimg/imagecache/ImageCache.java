/*
 * Shows a placeholder resource, then starts ImageLoader.download for the icon, sharing
 * ImageLoader's threads and caches.
 */
package com.dravovel.tbyt.loadimg.imagecache;

import android.content.Context;
import android.widget.ImageView;

import com.dravovel.tbyt.image.ImageLoader;

/**
 * 带默认图的异步图片加载(栏目图标)。下载和显示由ImageLoader完成。
 */
public class ImageCache {

	private static ImageCache instance;

	private ImageLoader loader;

	private ImageCache(Context context) {
		loader = ImageLoader.getInstance(context);
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
	}

	/**
	 * 先显示默认图defaultResId，图片加载完后在UI线程换上。须在UI线程调用。
	 */
	public void displayImage(final ImageView iv, final String url, int defaultResId) {
		if (iv == null) {
			return;
		}
		iv.setImageResource(defaultResId);
		// download skips the memory check, so even a cached icon appears only after a main-thread
		// post. An empty url only cancels a pending load and leaves the placeholder in place.
		loader.download(url, iv);
	}
}
