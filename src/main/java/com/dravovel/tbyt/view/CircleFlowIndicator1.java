/*
 * Binds the shared dot indicator to a ViewFlow1. attachViewFlow resets the highlight to the first
 * dot and requests a new layout for the dot count.
 */
package com.dravovel.tbyt.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewFlow1 的圆点指示器，画法与 CircleFlowIndicator 相同。
 */
public class CircleFlowIndicator1 extends CircleIndicatorBase implements FlowIndicator1 {

	public CircleFlowIndicator1(Context context) {
		super(context);
	}

	public CircleFlowIndicator1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewFlow(ViewFlow1 view) {
		attachViewFlow(view);
	}
}
