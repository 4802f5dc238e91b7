/*
 * Draws a rotating record: a disc background with the album cover clipped to a circle in the
 * centre, or a default disc image when no cover is set. Rotation uses a self-rescheduling Runnable
 * on a main-looper Handler. play, pause and stop start or cancel that chain. Attach and detach
 * events pause and resume the chain while the mIsPlay flag keeps the intended state. The cover
 * bitmap may be set from any thread, because writes and the read in onDraw share a lock and
 * redraws go through postInvalidate.
 */
package com.dravovel.tbyt.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.dravovel.tbyt.R;

/**
 * 播放页中间转动的唱片：唱片底上画专辑封面（圆形），播放时每 50ms 转 1 度。
 * 专辑封面由 ImageLoader2 加载后通过 setBitmap 设置（可在非 UI 线程调用）。
 */
public class PlayView extends View {

	/** 每次转动的间隔（毫秒） */
	private static final long ROTATE_INTERVAL = 50;
	/** 每次转动的角度 */
	private static final float ROTATE_STEP = 1f;

	private boolean mIsPlay = false;
	private float mDegree = 0;
	private Bitmap mBitmap;
	private final Drawable discBg;
	private final Drawable disc;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each run advances the angle and reschedules itself, so exactly one pending post must exist
	 * at a time or the disc speeds up.
	 */
	private final Runnable mRotateRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mIsPlay) {
				return;
			}
			// The modulo keeps the angle between 0 and 360.
			mDegree = (mDegree + ROTATE_STEP) % 360;
			invalidate();
			// 不在窗口上时不再转动，重新显示时继续
			if (getWindowToken() != null) {
				mHandler.postDelayed(this, ROTATE_INTERVAL);
			}
		}
	};

	public PlayView(Context context) {
		this(context, null);
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		discBg = context.getResources().getDrawable(R.drawable.play_disc_bg);
		disc = context.getResources().getDrawable(R.drawable.icn_play_disc);
	}

	/**
	 * 是否正在转动（播放中）
	 */
	public boolean ismIsPlay() {
		return mIsPlay;
	}

	/**
	 * 开始转动
	 */
	public void play() {
		mIsPlay = true;
		// Any pending post is removed first, so repeated play calls never start a second chain.
		mHandler.removeCallbacks(mRotateRunnable);
		mHandler.postDelayed(mRotateRunnable, ROTATE_INTERVAL);
	}

	/**
	 * 暂停转动，保持当前角度
	 */
	public void pause() {
		mIsPlay = false;
		mHandler.removeCallbacks(mRotateRunnable);
	}

	/**
	 * 停止转动，回到初始角度
	 */
	public void stop() {
		mIsPlay = false;
		mHandler.removeCallbacks(mRotateRunnable);
		mDegree = 0;
		// postInvalidate is used instead of invalidate so the reset can be drawn even when stop is
		// called off the UI thread.
		postInvalidate();
	}

	/**
	 * 设置专辑封面
	 */
	public void setBitmap(Bitmap bitmap) {
		// The lock pairs with the read in onDraw so a bitmap set from a loader thread is seen
		// whole.
		synchronized (this) {
			mBitmap = bitmap;
		}
		postInvalidate();
	}

	/**
	 * 去掉专辑封面（图片由加载器缓存，这里只释放引用）
	 */
	public void releaseBmp() {
		synchronized (this) {
			mBitmap = null;
		}
		postInvalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIsPlay) {
			mHandler.removeCallbacks(mRotateRunnable);
			mHandler.postDelayed(mRotateRunnable, ROTATE_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The chain is cancelled on detach so the Handler does not keep invalidating a view that
		// has left the window.
		mHandler.removeCallbacks(mRotateRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		// Only horizontal padding is subtracted. For example, w 400, h 300 and padding 10 on each
		// side give size 280, r 140 and coverR 93.
		int size = Math.min(w, h) - getPaddingLeft() - getPaddingRight();
		if (size <= 0) {
			return;
		}
		int cx = w / 2;
		int cy = h / 2;
		int r = size / 2;

		canvas.save();
		// The whole drawing is rotated about the centre, so both the disc and the cover turn
		// together.
		canvas.rotate(mDegree, cx, cy);
		// 唱片底
		discBg.setBounds(cx - r, cy - r, cx + r, cy + r);
		discBg.draw(canvas);
		// 专辑封面：唱片中间 2/3 大小的圆
		int coverR = r * 2 / 3;
		Bitmap bmp;
		synchronized (this) {
			// The reference is read once under the lock so the checks and the drawing below use
			// the same bitmap.
			bmp = mBitmap;
		}
		if (bmp != null && !bmp.isRecycled() && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
			BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// The larger of the two scale factors fills the circle completely by cropping. A
			// 300×200 cover with coverR 93 gets scale max(0.62, 0.93) = 0.93 and is then centred
			// by the translate.
			float scale = Math.max(2f * coverR / bmp.getWidth(), 2f * coverR / bmp.getHeight());
			mMatrix.reset();
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate(cx - bmp.getWidth() * scale / 2, cy - bmp.getHeight() * scale / 2);
			shader.setLocalMatrix(mMatrix);
			mPaint.setShader(shader);
			canvas.drawCircle(cx, cy, coverR, mPaint);
			// The shader is cleared so the shared paint stops referring to the bitmap after this
			// frame.
			mPaint.setShader(null);
		} else {
			// This fallback is also used when the bitmap has been recycled or has zero size.
			disc.setBounds(cx - coverR, cy - coverR, cx + coverR, cy + coverR);
			disc.draw(canvas);
		}
		canvas.restore();
	}
}
