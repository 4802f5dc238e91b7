package com.dravovel.tbyt.view.pull;

import android.content.Context;
import android.util.AttributeSet;

import com.dravovel.tbyt.R;

/**
 * 下拉刷新、上拉加载更多的列表（第 0 行是下拉头，调用方的位置要减 1）。
 */
public class XListView extends XBaseListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getHeaderLayoutId() {
		return R.layout.xlistview_header1;
	}

	@Override
	protected int getFooterLayoutId() {
		return R.layout.xlistview_footer1;
	}

	@Override
	protected int[] getFooterIds() {
		return new int[] { R.id.xlistview_footer_content,
				R.id.xlistview_footer_progressbar,
				R.id.xlistview_footer_hint_textview };
	}

	@Override
	protected int getHeaderNormalHint() {
		return R.string.xlistview_header_hint_normal;
	}

	@Override
	protected void onPullRefresh() {
	}

	@Override
	protected void onPullLoadMore() {
	}

	/**
	 * 下拉刷新、上拉加载的回调，id 为设置监听时给的列表编号
	 */
	public interface IXListViewListener {
		public void onRefresh(int id);

		public void onLoadMore(int id);
	}
}
