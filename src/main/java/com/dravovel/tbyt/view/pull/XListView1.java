package com.dravovel.tbyt.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravovel.tbyt.R;

/**
 * 分页列表：下拉加载上一页，上拉（或点底部栏）加载下一页。第 0 行是下拉头，调用方的位置要减 1。
 * 所有触摸事件同时转给 ListViewHandleEvent（页面用来记录点击位置）。
 */
public class XListView1 extends XBaseListView {

	private IXListViewListener mListViewListener;
	/** 回调时带回的列表编号 */
	private int listId;
	private ListViewHandleEvent lvhe;

	public XListView1(Context context) {
		super(context);
	}

	public XListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getHeaderLayoutId() {
		return R.layout.xlistview_header2;
	}

	@Override
	protected int getFooterLayoutId() {
		return R.layout.xlistview_footer2;
	}

	@Override
	protected int[] getFooterIds() {
		return new int[] { R.id.xlistview_footer_content2,
				R.id.xlistview_footer_progressbar2,
				R.id.xlistview_footer_hint_textview2 };
	}

	@Override
	protected int getHeaderNormalHint() {
		return R.string.xlistview_header_hint_normal1;
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		mListViewListener = l;
		listId = id;
	}

	public void setLVHE(ListViewHandleEvent lvhe) {
		this.lvhe = lvhe;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (lvhe != null) {
			lvhe.handleTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPullRefresh() {
		if (mListViewListener != null) {
			mListViewListener.onRefresh(listId);
		}
	}

	@Override
	protected void onPullLoadMore() {
		if (mListViewListener != null) {
			mListViewListener.onLoadMore(listId);
		}
	}

	/**
	 * 下拉（上一页）、上拉（下一页）的回调，id 为 setXListViewListener 时给的列表编号
	 */
	public interface IXListViewListener {
		public void onRefresh(int id);

		public void onLoadMore(int id);
	}

	/**
	 * 触摸事件回调
	 */
	public interface ListViewHandleEvent {
		void handleTouchEvent(MotionEvent event);
	}
}
