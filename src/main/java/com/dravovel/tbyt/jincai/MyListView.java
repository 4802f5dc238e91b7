/*
 * Expands the list to the height of all its rows inside a ScrollView, and lets the page set an
 * explicit height.
 */
package com.dravovel.tbyt.jincai;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的列表：自身不滚动，高度展开到显示全部子项。
 * 页面计算好全部子项的高度后通过 setCurheight 设置。
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置列表的完整高度（没有子项时算出的负数按 0 处理）
	 */
	public void setCurheight(int curheight) {
		// Without layout params, as before the view has a parent, the height is not stored and
		// only a new layout pass is requested.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			// For example, a computed height of -5 becomes 0.
			params.height = Math.max(curheight, 0);
			setLayoutParams(params);
		} else {
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受父布局限制，展开显示全部子项
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
