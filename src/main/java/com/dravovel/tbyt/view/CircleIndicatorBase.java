/*
 * Draws a centred row of dots, one per page reported by the bound flow's getViewsCount. A filled
 * highlight sits at currentIndex plus scrollFraction, so it slides between dots while the user
 * drags. The flow pushes state in through attachViewFlow, onSwitched and onScrolled; each redraws,
 * and a change in dot count also remeasures. Sizes scale with screen density.
 */
package com.dravovel.tbyt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器的画法（CircleFlowIndicator、CircleFlowIndicator1 共用）：按广告数目画圆点，
 * 当前页的圆点高亮，拖动时高亮圆点跟着移动。
 */
abstract class CircleIndicatorBase extends View {

	private static final int ACTIVE_COLOR = 0xFFFFFFFF;
	private static final int INACTIVE_COLOR = 0x88888888;

	private ViewFlow viewFlow;
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 圆点半径 */
	private float radius;
	/** 相邻圆点圆心的距离 */
	private float circleSeparation;
	/** 当前页（对圆点数取模） */
	private int currentIndex = 0;
	/** 拖动的偏移（以页宽为 1） */
	private float scrollFraction = 0;
	/**
	 * -1 never equals a real count, so the first onSwitched always requests a layout.
	 */
	private int lastCount = -1;

	CircleIndicatorBase(Context context) {
		super(context);
		init();
	}

	CircleIndicatorBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// At density 2 the radius is 8px and centres are 2*8 + 12 = 28px apart, leaving a 12px gap
		// between dots.
		radius = 4 * density;
		circleSeparation = 2 * radius + 6 * density;
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(ACTIVE_COLOR);
		mPaintInactive.setStyle(Paint.Style.FILL);
		mPaintInactive.setColor(INACTIVE_COLOR);
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float totalWidth = (count - 1) * circleSeparation + 2 * radius;
		// Centres the row inside the padding, then adds radius to reach the first centre. Example:
		// width 200, no padding, three dots at density 2: totalWidth = 2*28 + 16 = 72, so left =
		// (200 - 72)/2 + 8 = 72.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * circleSeparation, cy, radius, mPaintInactive);
		}
		float pos = currentIndex + scrollFraction;
		// The clamp keeps a drag past the first or last page, or a stale index, from drawing the
		// highlight outside the row.
		pos = Math.max(0, Math.min(count - 1, pos));
		canvas.drawCircle(left + pos * circleSeparation, cy, radius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The extra 1 keeps the float-to-int cast from cutting off the last partial pixel.
		int desiredWidth = (int) (getPaddingLeft() + getPaddingRight()
				+ Math.max(0, count - 1) * circleSeparation + 2 * radius + 1);
		int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	/**
	 * 绑定广告栏
	 */
	protected void attachViewFlow(ViewFlow view) {
		viewFlow = view;
		currentIndex = 0;
		scrollFraction = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 广告栏拖动中
	 */
	public void onScrolled(int h, int v, int oldh, int oldv) {
		int width = viewFlow == null ? 0 : viewFlow.getWidth();
		// Scroll pixels become a fraction of a page: a 180px drag on a 360px-wide flow moves the
		// highlight half a dot; a negative h moves it left.
		scrollFraction = width > 0 ? (float) h / width : 0;
		invalidate();
	}

	/**
	 * 广告栏翻到新的一页
	 */
	public void onSwitched(View view, int position) {
		int count = getCount();
		// The modulo maps a position in an endless adapter onto the dots: with 4 ads, position 9
		// lights dot 1.
		currentIndex = count > 0 ? position % count : 0;
		scrollFraction = 0;
		// The width depends on the count, so a new layout is requested only when the count
		// changes.
		if (count != lastCount) {
			lastCount = count;
			requestLayout();
		}
		invalidate();
	}
}
