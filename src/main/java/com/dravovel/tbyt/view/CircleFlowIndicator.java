/*
 * Binds the shared dot indicator to a ViewFlow. setViewFlow passes the flow to attachViewFlow,
 * which resets the highlight to the first dot and asks for a new measure.
 */
package com.dravovel.tbyt.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewFlow 的圆点指示器：按广告数目画圆点，当前页的圆点高亮，拖动时高亮圆点跟着移动。
 */
public class CircleFlowIndicator extends CircleIndicatorBase implements FlowIndicator {

	public CircleFlowIndicator(Context context) {
		super(context);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		attachViewFlow(view);
	}
}
