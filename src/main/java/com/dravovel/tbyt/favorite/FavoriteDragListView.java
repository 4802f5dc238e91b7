package com.dravovel.tbyt.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可拖动排序的收藏列表（没有列表头，位置即列表下标）。
 * 批量管理时长按一行后调用 itemTouch()，这一行就跟着手指上下移动，松手的位置即新位置：
 * 列表把 (原位置, 新位置) 交给实现了 DropListener 的适配器，由适配器在自己的数据列表里移动这一项并刷新。
 * 所有触摸事件同时转给 DragListViewHandleEvent（页面用来记录点击位置）。
 */
public class FavoriteDragListView extends ListView {

	private DragListViewHandleEvent dlvhe;

	/** 按下的位置（长按时记录的位置优先） */
	private int downPosition = INVALID_POSITION;
	private int longPressPosition = INVALID_POSITION;
	private int downY;

	/** 是否正在拖动 */
	private boolean dragging = false;
	private int dragFrom = INVALID_POSITION;
	private int dragTo = INVALID_POSITION;
	/** 手指与被拖行顶部的距离 */
	private int dragOffsetY;
	private int dragY;
	/** 被拖行的图像，画在手指的位置 */
	private Bitmap dragBitmap;
	private final Paint dragPaint = new Paint();

	public FavoriteDragListView(Context context) {
		super(context);
	}

	public FavoriteDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FavoriteDragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDlvhe(DragListViewHandleEvent dlvhe) {
		this.dlvhe = dlvhe;
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		if (listener == null) {
			super.setOnItemLongClickListener(null);
			return;
		}
		// 记下长按的位置，itemTouch() 从这里开始拖动
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longPressPosition = position;
				return listener.onItemLongClick(parent, view, position, id);
			}
		});
	}

	/**
	 * 开始拖动按住的那一行
	 */
	public void itemTouch() {
		int position = longPressPosition != INVALID_POSITION ? longPressPosition : downPosition;
		ListAdapter adapter = getAdapter();
		if (position == INVALID_POSITION || adapter == null || position >= adapter.getCount()) {
			return;
		}
		dragging = true;
		dragFrom = position;
		dragTo = position;
		dragY = downY;
		View row = getChildAt(position - getFirstVisiblePosition());
		dragOffsetY = row != null ? downY - row.getTop() : 0;
		dragBitmap = createRowBitmap(row);
		// 结束列表自身对这次按下的处理（不再当作点击）
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		invalidate();
	}

	private Bitmap createRowBitmap(View row) {
		if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
			return null;
		}
		try {
			Bitmap bmp = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(bmp));
			return bmp;
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dlvhe != null) {
			dlvhe.handleTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = (int) ev.getY();
			downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			longPressPosition = INVALID_POSITION;
		}
		if (dragging) {
			onDrag(ev);
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onDrag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragY = (int) ev.getY();
			int position = positionAt(dragY);
			if (position != INVALID_POSITION) {
				dragTo = position;
			}
			// 拖到上下边缘时滚动列表
			int edge = getHeight() / 6;
			if (dragY < edge) {
				smoothScrollBy(-edge / 2, 0);
			} else if (dragY > getHeight() - edge) {
				smoothScrollBy(edge / 2, 0);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			dragY = (int) ev.getY();
			int to = positionAt(dragY);
			if (to != INVALID_POSITION) {
				dragTo = to;
			}
			stopDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false);
			break;
		}
	}

	/**
	 * 手指所在的行；在第一行之上算第一行，在最后一行之下算最后一行
	 */
	private int positionAt(int y) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return INVALID_POSITION;
		}
		int x = getWidth() / 2;
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION && getChildCount() > 0) {
			if (y < getChildAt(0).getTop()) {
				position = getFirstVisiblePosition();
			} else if (y >= getChildAt(getChildCount() - 1).getBottom()) {
				position = getLastVisiblePosition();
			}
		}
		if (position != INVALID_POSITION) {
			position = Math.max(0, Math.min(position, adapter.getCount() - 1));
		}
		return position;
	}

	private void stopDrag(boolean drop) {
		dragging = false;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		int from = dragFrom;
		int to = dragTo;
		dragFrom = dragTo = INVALID_POSITION;
		longPressPosition = INVALID_POSITION;
		invalidate();
		if (drop && from != INVALID_POSITION && to != INVALID_POSITION && from != to) {
			ListAdapter adapter = getAdapter();
			if (adapter instanceof DropListener) {
				((DropListener) adapter).drop(from, to);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && dragBitmap != null) {
			dragPaint.setAlpha(180);
			canvas.drawBitmap(dragBitmap, 0, dragY - dragOffsetY, dragPaint);
		}
	}

	/**
	 * 触摸事件回调
	 */
	public interface DragListViewHandleEvent {
		void handleTouchEvent(MotionEvent event);
	}

	/**
	 * 拖动结束：把 from 位置的一项移到 to 位置（列表的适配器实现它）
	 */
	public interface DropListener {
		void drop(int from, int to);
	}
}
