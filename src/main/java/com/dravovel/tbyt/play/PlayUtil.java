/*
 * Makes the blurred play-screen background from an album bitmap by blurring its pixel array
 * natively.
 */
package com.dravovel.tbyt.play;

import android.graphics.Bitmap;

import com.dorronor.cn.blur.jni.ImageBlur;

/**
 * 播放界面的图片处理
 */
public class PlayUtil {

	/** 背景模糊半径 */
	private static final int BLUR_RADIUS = 20;

	/**
	 * 把专辑图模糊成播放界面背景：取出像素，交给 ImageBlur.blurIntArray 模糊，
	 * 再写进一张新的 ARGB_8888 图返回。
	 */
	public static Bitmap blurBmp(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// The array holds one ARGB int per pixel in row order, with stride equal to width.
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		ImageBlur.blurIntArray(pixels, width, height, BLUR_RADIUS);
		// The blurred pixels go into a new bitmap, and the input bitmap is left unmodified.
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}
}
