/*
 * Converts a Bitmap into PNG bytes for use as a share thumbnail, optionally recycling the source
 * bitmap afterwards.
 */
package com.dravovel.tbyt.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.dravovel.tbyt.log.LogUtils;

/**
 * @ClassName: Util
 * @Description: 微信分享用的工具
 */
public class Util {

	/**
	 * 图片转成字节数组(PNG), 用作分享的缩略图
	 * 
	 * @param bmp
	 *            图片
	 * @param needRecycle
	 *            转完后是否回收图片
	 * @return
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling happens after compress has written the bytes. The caller must not draw bmp
			// again once needRecycle is true.
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return result;
	}
}
