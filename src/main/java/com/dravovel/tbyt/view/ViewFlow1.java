package com.dravovel.tbyt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 与 ViewFlow 相同的广告栏，配合 FlowIndicator1 指示器使用（精选页）。
 */
public class ViewFlow1 extends ViewFlow {

	private FlowIndicator1 mIndicator1;

	public ViewFlow1(Context context) {
		super(context);
	}

	public ViewFlow1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewFlow1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFlowIndicator(FlowIndicator1 flowIndicator) {
		mIndicator1 = flowIndicator;
		if (mIndicator1 != null) {
			mIndicator1.setViewFlow(this);
			mIndicator1.onSwitched(getSelectedView(), getSelectedItemPosition());
		}
	}

	@Override
	protected void onFlowScrolled(int h, int v, int oldh, int oldv) {
		super.onFlowScrolled(h, v, oldh, oldv);
		if (mIndicator1 != null) {
			mIndicator1.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	protected void onFlowSwitched(View view, int position) {
		super.onFlowSwitched(view, position);
		if (mIndicator1 != null) {
			mIndicator1.onSwitched(view, position);
		}
	}
}
