/*
 * Horizontal pager that keeps at most three children: the current adapter position and its two
 * neighbours, laid out side by side with the current page at x=0. A page change means scrolling by
 * up to one page width, then rebuilding the window around the new position in loadViews. loadViews
 * keeps views still in range and gives the rest back to the adapter as convertView. The touch code
 * detects horizontal drags and snapTo commits page changes. A main-thread Handler drives optional
 * autoplay, and every scroll and switch is forwarded to the bound indicator.
 */
package com.dravovel.tbyt.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向翻页的广告栏（ViewFlow）。
 * 适配器可以是“无限”的（getCount 很大，位置对广告数取模），真实的广告数由 setmSideBuffer 给出，
 * 指示器按这个数目画圆点。当前页左右各加载一页，手指左右拖动翻页，也可以 startAutoFlowTimer 自动轮播。
 * 翻页后通知指示器 onSwitched(view, position)，拖动过程中通知 onScrolled(偏移, 0, 旧偏移, 0)，
 * 偏移是相对当前页的横向滚动距离（向左拖为正）。
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Adapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	/** 当前显示的适配器位置 */
	private int mCurrentAdapterIndex = 0;
	/** 广告数目（指示器圆点数） */
	private int mSideBuffer = 0;
	/** 已加载的页面及其适配器位置（当前页和左右各一页） */
	private final List<View> mLoadedViews = new ArrayList<View>();
	/**
	 * Parallel to mLoadedViews: entry i is the adapter position of view i. loadViews rebuilds both
	 * lists together, so they always have the same length.
	 */
	private final List<Integer> mLoadedPositions = new ArrayList<Integer>();

	/**
	 * May be null. When set, it receives onSwitched after every page change and onScrolled on
	 * every scroll change.
	 */
	private FlowIndicator mIndicator;

	/**
	 * REST until a move passes isHorizontalDrag, then SCROLLING until up or cancel.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;
	private final int mTouchSlop;

	/** 自动轮播 */
	private long timeSpan = 3000;
	private boolean autoFlow = false;
	/**
	 * True from finger down until up or cancel; autoplay skips its page turn while it is set.
	 */
	private boolean touching = false;
	/**
	 * Uses the main looper, so autoplay page turns change views only on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable autoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			// A single page never autoplays. At the last page, snapTo refuses the out-of-range
			// position and only resets the scroll, so a finite adapter stops advancing there.
			if (!touching && getAdapterCount() > 1) {
				snapTo(mCurrentAdapterIndex + 1);
			}
			// 不在窗口上时停止轮播，重新显示时（onAttachedToWindow）再继续
			if (autoFlow && getWindowToken() != null) {
				// Removing before reposting keeps at most one run pending.
				handler.removeCallbacks(this);
				handler.postDelayed(this, timeSpan);
			}
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter's observer is removed, so that adapter's later data changes no longer
		// reload this view.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		mCurrentAdapterIndex = 0;
		// With the old window cleared, loadViews finds nothing to reuse and fetches every page
		// fresh from the new adapter.
		clearLoadedViews();
		loadViews(true);
		onFlowSwitched(getSelectedView(), mCurrentAdapterIndex);
	}

	/**
	 * 设置广告数目，指示器按此数目画圆点
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		// 圆点数目变了，让指示器重画
		onFlowSwitched(getSelectedView(), mCurrentAdapterIndex);
	}

	/**
	 * 指示器显示的页数：广告数目，未设置时为适配器的数目
	 */
	public int getViewsCount() {
		// Zero or a negative value falls back to the adapter's own count.
		if (mSideBuffer > 0) {
			return mSideBuffer;
		}
		return getAdapterCount();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		if (mIndicator != null) {
			// The indicator is told the current page right away instead of waiting for the next
			// switch.
			mIndicator.setViewFlow(this);
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	/**
	 * 自动轮播的间隔（毫秒）
	 */
	public void setTimeSpan(long timeSpan) {
		// Zero or negative spans fall back to 3000 ms. A new span applies only to runs posted
		// after the change.
		this.timeSpan = timeSpan > 0 ? timeSpan : 3000;
	}

	/**
	 * 开始自动轮播，每隔 timeSpan 翻到下一页；手指按住时暂停
	 */
	public void startAutoFlowTimer() {
		autoFlow = true;
		// Clearing first means repeated calls do not queue several runnables, which would turn
		// pages faster than timeSpan.
		handler.removeCallbacks(autoFlowRunnable);
		handler.postDelayed(autoFlowRunnable, timeSpan);
	}

	@Override
	public View getSelectedView() {
		int i = mLoadedPositions.indexOf(mCurrentAdapterIndex);
		// Null when the current position has no loaded child, for example with an empty adapter.
		return i >= 0 ? mLoadedViews.get(i) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	@Override
	public void setSelection(int position) {
		int count = getAdapterCount();
		if (count <= 0) {
			mCurrentAdapterIndex = 0;
		} else {
			// Out-of-range positions are clamped: with 5 pages, 9 selects 4 and -2 selects 0.
			mCurrentAdapterIndex = Math.max(0, Math.min(position, count - 1));
		}
		scrollTo(0, 0);
		loadViews(false);
		onFlowSwitched(getSelectedView(), mCurrentAdapterIndex);
	}

	private int getAdapterCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/**
	 * 翻到指定位置（越界时不动，只回到当前页）
	 */
	private void snapTo(int position) {
		int count = getAdapterCount();
		// A rejected target, including the current page, still resets the scroll, so a partial
		// drag springs back.
		if (position < 0 || position >= count || position == mCurrentAdapterIndex) {
			scrollTo(0, 0);
			return;
		}
		mCurrentAdapterIndex = position;
		// The switch is immediate, with no animation: scroll returns to 0 and loadViews lays out
		// the new current page at x=0.
		scrollTo(0, 0);
		loadViews(false);
		onFlowSwitched(getSelectedView(), mCurrentAdapterIndex);
	}

	private void clearLoadedViews() {
		mLoadedViews.clear();
		mLoadedPositions.clear();
		// Removes children without a layout request; the callers follow with loadViews, which
		// requests one.
		removeAllViewsInLayout();
	}

	/**
	 * 加载当前页和左右各一页；位置不变的页面直接复用，移出范围的页面作为 convertView 复用
	 * 
	 * @param rebind
	 *            为 true 时所有页面都重新向适配器取（数据变化）
	 */
	private void loadViews(boolean rebind) {
		// Copies of the old window are taken before the lists are cleared, so old views can be
		// matched by position below.
		List<View> oldViews = new ArrayList<View>(mLoadedViews);
		List<Integer> oldPositions = new ArrayList<Integer>(mLoadedPositions);
		mLoadedViews.clear();
		mLoadedPositions.clear();
		removeAllViewsInLayout();

		int count = getAdapterCount();
		if (count <= 0) {
			requestLayout();
			invalidate();
			return;
		}
		List<Integer> wanted = new ArrayList<Integer>();
		// The window is current-1 to current+1, clipped to the adapter: with 5 pages, position 0
		// gives {0,1}, position 4 gives {3,4}, and a single page gives {0}.
		for (int p = mCurrentAdapterIndex - 1; p <= mCurrentAdapterIndex + 1; p++) {
			if (p >= 0 && p < count) {
				wanted.add(p);
			}
		}
		View[] views = new View[wanted.size()];
		// 位置仍在范围内的页面直接复用
		for (int i = 0; i < wanted.size(); i++) {
			int idx = oldPositions.indexOf(wanted.get(i));
			if (idx >= 0) {
				views[i] = oldViews.get(idx);
				// On a data change, the kept view is passed back as convertView so the adapter
				// rebinds it with new data.
				if (rebind) {
					views[i] = mAdapter.getView(wanted.get(i), views[i], this);
				}
				// Reused entries are set to null, so only views that fell out of range are left
				// for recycling.
				oldViews.set(idx, null);
			}
		}
		List<View> recycled = new ArrayList<View>();
		for (View v : oldViews) {
			if (v != null) {
				recycled.add(v);
			}
		}
		for (int i = 0; i < wanted.size(); i++) {
			if (views[i] == null) {
				// Views that left the window go back to the adapter as convertView in order:
				// moving from 2 to 3 hands page 1's view to page 4.
				View convertView = recycled.isEmpty() ? null : recycled.remove(0);
				views[i] = mAdapter.getView(wanted.get(i), convertView, this);
			}
		}
		for (int i = 0; i < wanted.size(); i++) {
			View child = views[i];
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			ViewParent oldParent = child.getParent();
			// addViewInLayout needs a view with no parent, so a view still inside another
			// container is detached first. AdapterView parents are skipped because
			// AdapterView.removeView throws UnsupportedOperationException.
			if (oldParent instanceof ViewGroup && !(oldParent instanceof AdapterView)) {
				((ViewGroup) oldParent).removeView(child);
			}
			// -1 appends the child. true suppresses a layout request for each child; the single
			// requestLayout after the loop covers them all.
			addViewInLayout(child, -1, lp, true);
			mLoadedViews.add(child);
			mLoadedPositions.add(wanted.get(i));
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Each page is measured at this view's full width, so every page is exactly one page wide
		// unless the width is unspecified.
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec
				.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY ? MeasureSpec
				.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY) : MeasureSpec
				.makeMeasureSpec(heightSize, heightMode);

		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int hSpec = childHeightSpec;
			// When the height is not exact, a page with a fixed pixel height gets exactly that
			// height. Other pages are measured up to the available height or freely.
			if (heightMode != MeasureSpec.EXACTLY && lp != null && lp.height > 0) {
				hSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode != MeasureSpec.EXACTLY) {
				// 页面按自身内容高度测量
				hSpec = MeasureSpec.makeMeasureSpec(heightSize,
						heightMode == MeasureSpec.AT_MOST ? MeasureSpec.AT_MOST
								: MeasureSpec.UNSPECIFIED);
			}
			child.measure(childWidthSpec, hSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = widthMode == MeasureSpec.UNSPECIFIED ? maxWidth : widthSize;
		// A height that is not exact uses the tallest loaded page, capped by an AT_MOST limit:
		// pages 120 and 150 tall under AT_MOST 140 give 140.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight;
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < mLoadedViews.size(); i++) {
			View child = mLoadedViews.get(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// 当前页在 0 处，左页在 -width，右页在 width
			int left = (mLoadedPositions.get(i) - mCurrentAdapterIndex) * width;
			// Example: on a 360px view with current page 4, page 5 is laid out at 360 to 720 and
			// slides in as the scroll grows toward 360.
			child.layout(left, 0, left + width, height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returns true only once a horizontal drag has started, so taps and vertical moves still
		// reach the pages.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_REST;
			// Set here as well, because when a child handles the down event, onTouchEvent never
			// sees it.
			touching = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING && isHorizontalDrag(ev)) {
				startScrolling(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			touching = false;
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// An empty flow declines the gesture, so it passes to the views behind.
		if (getAdapterCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_REST;
			touching = true;
			// Returning true on down is what brings the rest of the gesture here when no child
			// took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING && isHorizontalDrag(ev)) {
				startScrolling(ev);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// deltaX is positive when the finger moves left, which grows the scroll and brings
				// the right page in.
				int deltaX = (int) (mLastMotionX - ev.getX());
				mLastMotionX = ev.getX();
				scrollTo(clampScroll(getScrollX() + deltaX), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				int offset = getScrollX();
				// A quarter page is needed to turn the page: on a 400px view, a drag past 100px
				// either way turns it and anything less springs back. The touch slop serves as the
				// threshold while the width is 0.
				int threshold = getWidth() > 0 ? getWidth() / 4 : mTouchSlop;
				if (offset > threshold) {
					snapTo(mCurrentAdapterIndex + 1);
				} else if (offset < -threshold) {
					snapTo(mCurrentAdapterIndex - 1);
				} else {
					scrollTo(0, 0);
				}
			} else {
				// 没有拖动，当作点击当前页
				View selected = getSelectedView();
				// performItemClick calls any OnItemClickListener set on this view, passing the
				// current position and its adapter id.
				if (selected != null && mAdapter != null) {
					performItemClick(selected, mCurrentAdapterIndex,
							mAdapter.getItemId(mCurrentAdapterIndex));
				}
			}
			mTouchState = TOUCH_STATE_REST;
			touching = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancel, for example when a parent takes over the gesture, drops any partial drag
			// without changing page.
			scrollTo(0, 0);
			mTouchState = TOUCH_STATE_REST;
			touching = false;
			return true;
		}
		return true;
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// A move must exceed the slop and be more horizontal than vertical. A move at 45 degrees
		// or steeper stays with the parent.
		return dx > mTouchSlop && dx > dy;
	}

	private void startScrolling(MotionEvent ev) {
		mTouchState = TOUCH_STATE_SCROLLING;
		// Taking the reference X here avoids a first scroll step that jumps by the whole slop
		// distance.
		mLastMotionX = ev.getX();
		// 横向拖动时不让外层的 ScrollView 抢走事件
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/** 第一页不能再往右拖，最后一页不能再往左拖，最多拖一页 */
	private int clampScroll(int scroll) {
		int width = getWidth();
		int count = getAdapterCount();
		// With width 400 on a middle page, the scroll stays within -400 to 400, so one drag can
		// reach only a neighbour.
		int min = mCurrentAdapterIndex > 0 ? -width : 0;
		int max = mCurrentAdapterIndex < count - 1 ? width : 0;
		return Math.max(min, Math.min(max, scroll));
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		// Every scrollTo, including the resets to 0, reaches the indicator through this hook.
		onFlowScrolled(h, v, oldh, oldv);
	}

	/**
	 * 拖动时通知指示器
	 */
	protected void onFlowScrolled(int h, int v, int oldh, int oldv) {
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	/**
	 * 翻页后通知指示器
	 */
	protected void onFlowSwitched(View view, int position) {
		if (mIndicator != null) {
			mIndicator.onSwitched(view, position);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On detach the pending run is removed and the runnable stops reposting itself, so
		// autoplay is restarted here when the view is attached again.
		if (autoFlow) {
			handler.removeCallbacks(autoFlowRunnable);
			handler.postDelayed(autoFlowRunnable, timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing pending runs means the Handler no longer holds this view after it leaves the
		// window.
		handler.removeCallbacks(autoFlowRunnable);
		super.onDetachedFromWindow();
	}

	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			int count = getAdapterCount();
			// If the data shrinks, the current page moves to the new last page, or to 0 when
			// empty: at 7 with 5 items it becomes 4.
			if (mCurrentAdapterIndex >= count) {
				mCurrentAdapterIndex = Math.max(0, count - 1);
			}
			scrollTo(0, 0);
			// rebind true makes every kept page fetch fresh data from the adapter.
			loadViews(true);
			onFlowSwitched(getSelectedView(), mCurrentAdapterIndex);
		}

		@Override
		public void onInvalidated() {
			// An invalidated adapter is handled like a change: the window is reloaded from its
			// current data.
			onChanged();
		}
	}

	/**
	 * 翻页监听（指示器实现它）
	 */
	public interface ViewSwitchListener {
		/**
		 * 翻到新的一页
		 * 
		 * @param view
		 *            当前页的 View
		 * @param position
		 *            当前页在适配器中的位置
		 */
		void onSwitched(View view, int position);
	}
}
