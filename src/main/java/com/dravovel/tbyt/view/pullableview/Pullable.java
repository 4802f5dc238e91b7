package com.dravovel.tbyt.view.pullableview;

/**
 * PullToRefreshLayout 里可拉动的内容：告诉布局当前能否下拉（到顶）或上拉（到底）。
 */
public interface Pullable {
	/**
	 * 内容已在顶部，可以下拉刷新
	 */
	boolean canPullDown();

	/**
	 * 内容已在底部，可以上拉加载
	 */
	boolean canPullUp();
}
