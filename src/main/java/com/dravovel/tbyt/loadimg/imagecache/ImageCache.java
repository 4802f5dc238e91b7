package com.dravovel.tbyt.loadimg.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dravovel.tbyt.image.ImageLoader1;
import com.dravovel.tbyt.util.StringUtils;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 带默认图的异步图片加载(栏目图标)。下载和缓存由ImageLoader1完成。
 */
public class ImageCache {

	private static ImageCache instance;

	private ImageLoader1 loader;
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后要显示的地址，列表复用时旧的结果不再显示 */
	private Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	private ImageCache(Context context) {
		loader = ImageLoader1.getInstance(context);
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
						if (url.equals(viewUrls.get(iv))) {
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
