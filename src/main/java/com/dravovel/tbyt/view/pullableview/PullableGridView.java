/*
 * Lets a PullToRefreshLayout ask the grid whether a drag may start: down only while the first item
 * shows with its top inside the top padding, and up only while the last item's bottom is inside
 * the bottom padding.
 */
package com.dravovel.tbyt.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 放在 PullToRefreshLayout 里的 GridView：滚到顶可下拉，滚到底可上拉（没有数据时两者都可以）。
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// An empty adapter, or one with no laid-out child views yet, allows both directions, so an
		// empty grid can still be refreshed.
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		// getChildAt counts only laid-out children, so this is the lowest visible cell; e.g. with
		// 30 items, last visible position 29 and a bottom of 800 in an 800-pixel grid with no
		// padding, it returns true.
		View last = getChildAt(getChildCount() - 1);
		return getLastVisiblePosition() == getCount() - 1
				&& last.getBottom() <= getHeight() - getPaddingBottom();
	}
}
