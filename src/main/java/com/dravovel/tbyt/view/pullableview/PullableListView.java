/*
 * Applies the grid's rule to a ListView: the layout may start a pull-down only while the first row
 * sits fully at the top, and a pull-up only while the last row sits fully at the bottom.
 */
package com.dravovel.tbyt.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 放在 PullToRefreshLayout 里的 ListView：滚到顶可下拉，滚到底可上拉（没有数据时两者都可以）。
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0 || getChildCount() == 0) {
			// 没有数据（或还没布局）时可以下拉
			return true;
		}
		View first = getChildAt(0);
		// When the first row is scrolled partly out, its top is less than the top padding, so the
		// pull-down is refused and the list scrolls instead.
		return getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		View last = getChildAt(getChildCount() - 1);
		// Both checks are needed, because the last position is already visible while the last row
		// is still partly hidden below the bottom padding.
		return getLastVisiblePosition() == getCount() - 1
				&& last.getBottom() <= getHeight() - getPaddingBottom();
	}
}
