package com.dravovel.tbyt.view.pull;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovel.tbyt.R;

/**
 * XListView / XListView1 共用的下拉刷新、上拉加载列表。
 * 第 0 行是下拉头（不可点击，所以调用方的位置要减 1），最后一行是“查看更多”底部栏。
 * 在顶部下拉超过头部高度后松手触发刷新，在底部上拉超过一定距离后松手（或点底部栏）触发加载更多。
 * noreset 为 false 时回调之后头部、底部立即复原；为 true 时保持“正在加载”，直到适配器数据变化。
 */
public abstract class XBaseListView extends ListView {

	/** 手指移动距离与头部/底部拉开距离的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 底部上拉超过这个距离（dp）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 头部内容没有固定高度时使用的高度（dp） */
	private static final int DEFAULT_HEADER_HEIGHT = 60;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private int mHeaderVisibleHeight = 0;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean noreset = false;

	private float mLastY = -1;
	private final float density;

	private ListAdapter mAdapter;
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// 新数据到了，结束保持中的刷新/加载状态
			if (mPullRefreshing) {
				stopRefresh();
			}
			if (mPullLoading) {
				stopLoadMore();
			}
		}
	};

	public XBaseListView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		initWithContext(context);
	}

	public XBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		initWithContext(context);
	}

	public XBaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		initWithContext(context);
	}

	/** 下拉头布局 */
	protected abstract int getHeaderLayoutId();

	/** 底部栏布局 */
	protected abstract int getFooterLayoutId();

	/** 底部栏内容、进度条、提示文字的 id */
	protected abstract int[] getFooterIds();

	/** 下拉头平时的提示文字 */
	protected abstract int getHeaderNormalHint();

	/** 下拉松手后的回调 */
	protected abstract void onPullRefresh();

	/** 上拉松手或点击底部栏后的回调 */
	protected abstract void onPullLoadMore();

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 下拉头：高度从 0 开始，随下拉变高
		mHeaderView = inflater.inflate(getHeaderLayoutId(), null);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview1);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(mHeaderView, null, false);

		// 底部栏
		int[] ids = getFooterIds();
		mFooterView = inflater.inflate(getFooterLayoutId(), null);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterContent = mFooterView.findViewById(ids[0]);
		mFooterProgress = mFooterView.findViewById(ids[1]);
		mFooterHint = (TextView) mFooterView.findViewById(ids[2]);
		addFooterView(mFooterView, null, false);

		setHeaderState(STATE_NORMAL);
		setPullLoadEnable(mEnablePullLoad);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (mHeaderContent != null) {
			mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		}
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 是否允许上拉加载更多（不允许时隐藏底部栏）
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
			mFooterContent.setClickable(false);
			setFooterBottomMargin(0);
		} else {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * false：回调后头部和底部立即复原；true：保持“正在加载”，等数据变化后复原
	 */
	public void setNoreset(boolean noreset) {
		this.noreset = noreset;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && isAtTop()
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// 在顶部下拉：拉开下拉头
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && isAtBottom()
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉：拉开底部栏
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mHeaderVisibleHeight > 0 && !mPullRefreshing) {
				if (up && mHeaderVisibleHeight > getHeaderContentHeight()) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
					setHeaderState(STATE_NORMAL);
				}
			} else if (getFooterBottomMargin() > 0 && !mPullLoading) {
				int margin = getFooterBottomMargin();
				setFooterBottomMargin(0);
				if (up && margin > PULL_LOAD_MORE_DELTA * density) {
					startLoadMore();
				} else {
					setFooterState(STATE_NORMAL);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0;
	}

	private boolean isAtBottom() {
		return getChildCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
	}

	private int getHeaderContentHeight() {
		if (mHeaderContent != null) {
			ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
			if (lp != null && lp.height > 0) {
				return lp.height;
			}
			if (mHeaderContent.getHeight() > 0) {
				return mHeaderContent.getHeight();
			}
		}
		return (int) (DEFAULT_HEADER_HEIGHT * density);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) Math.max(0, mHeaderVisibleHeight + delta));
		if (!mPullRefreshing) {
			setHeaderState(mHeaderVisibleHeight > getHeaderContentHeight() ? STATE_READY
					: STATE_NORMAL);
		}
		setSelection(0); // 拉动时保持在顶部
	}

	private void setHeaderVisibleHeight(int height) {
		mHeaderVisibleHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = mHeaderVisibleHeight;
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (mHeaderHint == null) {
			return;
		}
		switch (state) {
		case STATE_READY:
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			if (mHeaderArrow != null) {
				mHeaderArrow.setVisibility(View.VISIBLE);
				mHeaderArrow.setRotation(180);
			}
			if (mHeaderProgress != null) {
				mHeaderProgress.setVisibility(View.INVISIBLE);
			}
			break;
		case STATE_LOADING:
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			if (mHeaderArrow != null) {
				mHeaderArrow.setVisibility(View.INVISIBLE);
			}
			if (mHeaderProgress != null) {
				mHeaderProgress.setVisibility(View.VISIBLE);
			}
			break;
		default:
			mHeaderHint.setText(getHeaderNormalHint());
			if (mHeaderArrow != null) {
				mHeaderArrow.setVisibility(View.VISIBLE);
				mHeaderArrow.setRotation(0);
			}
			if (mHeaderProgress != null) {
				mHeaderProgress.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	private void updateFooterHeight(float delta) {
		int margin = (int) Math.max(0, getFooterBottomMargin() + delta);
		setFooterBottomMargin(margin);
		setFooterState(margin > PULL_LOAD_MORE_DELTA * density ? STATE_READY : STATE_NORMAL);
	}

	private int getFooterBottomMargin() {
		ViewGroup.LayoutParams lp = mFooterContent.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			return ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
		}
		return 0;
	}

	private void setFooterBottomMargin(int margin) {
		ViewGroup.LayoutParams lp = mFooterContent.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).bottomMargin = Math.max(0, margin);
			mFooterContent.setLayoutParams(lp);
		} else if (lp == null) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.bottomMargin = Math.max(0, margin);
			mFooterContent.setLayoutParams(llp);
		}
	}

	private void setFooterState(int state) {
		switch (state) {
		case STATE_READY:
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderVisibleHeight(getHeaderContentHeight());
		setHeaderState(STATE_LOADING);
		onPullRefresh();
		if (!noreset) {
			stopRefresh();
		}
	}

	private void stopRefresh() {
		mPullRefreshing = false;
		setHeaderVisibleHeight(0);
		setHeaderState(STATE_NORMAL);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		onPullLoadMore();
		if (!noreset) {
			stopLoadMore();
		}
	}

	private void stopLoadMore() {
		mPullLoading = false;
		setFooterBottomMargin(0);
		setFooterState(STATE_NORMAL);
	}
}
