/*
 * Forwards every touch event to an optional TTListViewHandleEvent before normal dispatch, and
 * decides per gesture whether to scroll. Distances moved on each axis are summed from ACTION_DOWN;
 * while horizontal travel exceeds vertical travel, the move is left to the child.
 */
package com.dravovel.tbyt.jincai;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖向拖动的 ScrollView：横向拖动留给里面的广告栏（ViewFlow）。
 * 所有触摸事件同时转给 TTListViewHandleEvent（页面用来记录点击位置）。
 */
public class ScrollViewExtend extends ScrollView {
	private TTListViewHandleEvent lvhe;
	private float xDistance, yDistance, xLast, yLast;

	public ScrollViewExtend(Context context) {
		super(context);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLVHE(TTListViewHandleEvent lvhe) {
		this.lvhe = lvhe;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (lvhe != null) {
			// This is called before super, so the listener sees events even when a child consumes
			// them.
			lvhe.handleTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Absolute steps are summed; for example, x moves of +10 then -10 count as 20, not 0.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			// 横向为主的拖动不拦截
			if (xDistance > yDistance) {
				// Once the ScrollView has intercepted, it is not asked again for the rest of the
				// gesture, so this only matters before scrolling starts.
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 触摸事件回调
	 */
	public interface TTListViewHandleEvent {
		void handleTouchEvent(MotionEvent event);
	}
}
