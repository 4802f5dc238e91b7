/*
 * Fetches bitmaps synchronously through three levels: an in-memory LruCache, a file in ImgCach
 * named by the url's MD5 hex, and an HTTP download into that file. getBitmap walks the levels in
 * that order and fills the memory cache on every successful decode. getMemoryBitmap reads only the
 * first level, so UI-thread callers never block. Each download is written to a per-thread temp
 * file that is renamed into place, so a half-written file is never decoded.
 */
package com.dravovel.tbyt.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;

import com.dravovel.tbyt.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 同步下载图片(须在工作线程调用)，图片缓存在内存和 SD 卡的 ImgCach 目录(关于页的“清除缓存”清的就是它)，无 SD 卡时在 cache/ImgCach。
 */
public class ImageLoader1 {

	private static ImageLoader1 instance;

	private LruCache<String, Bitmap> memoryCache;
	private File cacheDir;

	private ImageLoader1(Context context) {
		// The budget is an eighth of the heap limit in bytes; for example, a 256 MB limit gives a
		// 32 MB cache. sizeOf below reports each bitmap's pixel bytes, so the LRU evicts by size,
		// not by count.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// The directory is chosen once, when the singleton is built; it does not change if storage
		// is mounted or removed later.
		cacheDir = new File(sdCardExist ? Environment.getExternalStorageDirectory() : context.getApplicationContext().getCacheDir(), "ImgCach");
	}

	public static synchronized ImageLoader1 getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader1(context);
		}
		return instance;
	}

	/**
	 * 取图片：先内存，再本地文件，最后从网络下载并保存。失败返回 null。
	 */
	public Bitmap getBitmap(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// Two urls share a file only if their names collide, as can happen when md5 falls back to
		// hashCode.
		File file = new File(cacheDir, md5(url));
		if (!file.exists()) {
			downloadToFile(url, file);
		}
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			// A file that doesn't decode is deleted, so the next call downloads it again instead
			// of failing on it every time.
			if (bitmap == null) {
				file.delete();
			} else {
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 只取内存中的图片，不读文件不下载，可在UI线程调用
	 */
	Bitmap getMemoryBitmap(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		return memoryCache.get(url);
	}

	private void downloadToFile(String url, File file) {
		HttpURLConnection conn = null;
		// The thread id keeps two threads that fetch the same url from writing to one temp file.
		File tmp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			cacheDir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200 leaves no file, so getBitmap returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			} finally {
				os.close();
				is.close();
			}
			// On success the temp file becomes the cache file and the delete in finally finds
			// nothing; after a failure, that delete removes the partial download.
			tmp.renameTo(file);
		} catch (Exception e) {
			Log.i("ImageLoader1", "图片下载失败：" + url + " " + e);
		} finally {
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片地址的MD5作缓存文件名
	 */
	private static String md5(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes as two hex digits, so the 16-byte digest
				// always gives a 32-character name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// This is reached only if MD5 or UTF-8 is unavailable; the decimal hash can be
			// negative and can be shared by different urls.
			return String.valueOf(url.hashCode());
		}
	}
}
