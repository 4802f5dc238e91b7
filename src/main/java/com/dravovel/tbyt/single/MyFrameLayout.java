/*
 * A FrameLayout that only passes the three standard constructors to its parent and adds no
 * behaviour of its own, so it can be inflated from layouts.
 */
package com.dravovel.tbyt.single;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 提示层的 FrameLayout（设置页首次进入的操作提示），子 View 的点击照常处理。
 */
public class MyFrameLayout extends FrameLayout {

	public MyFrameLayout(Context context) {
		super(context);
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
