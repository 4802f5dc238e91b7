package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Small working replacement for the SlidingMenu library's
 * com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (a library project served by no registry), with
 * the members the app calls, including this app's own setFilterPx/setFilterH.
 * A menu (setMenu) lies behind the content; attachToActivity(activity, SLIDING_CONTENT) moves the
 * activity's content view into this and this into the activity. showMenu() slides the content
 * right so the menu shows, leaving behindOffset of the content in view; showContent() slides it
 * back; toggle() does the other; isMenuShowing() tells which. With TOUCHMODE_FULLSCREEN a drag to
 * the right anywhere on the content opens the menu, a drag to the left or a tap on the content
 * left in view closes it. setFilterPx(true) with setFilterH(h) keeps drags that start in the top
 * h pixels from opening the menu (h 0: none). The content's left edge casts the shadow drawable;
 * the menu is darkened by fadeDegree while the content covers part of it. Only LEFT mode.
 */
public class SlidingMenu extends RelativeLayout {

	/** the menu is on the left */
	public static final int LEFT = 0;
	/** attachToActivity slides the activity's content view */
	public static final int SLIDING_CONTENT = 1;
	/** a drag anywhere on the content opens the menu */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/**
	 * Told when the menu has been opened.
	 */
	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private boolean filterPx;
	private int filterH;
	private Drawable shadow;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;
	private OnOpenedListener onOpenedListener;

	private float downX, downY, dragStart;
	private boolean tracking, dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
		fadePaint.setColor(Color.BLACK);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("only SlidingMenu.LEFT is supported");
		}
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	/** whether drags starting in the top filterH pixels are kept from opening the menu */
	public void setFilterPx(boolean filter) {
		this.filterPx = filter;
	}

	/** height in pixels of the top band where drags don't open the menu (with setFilterPx(true)) */
	public void setFilterH(int h) {
		this.filterH = Math.max(0, h);
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	/** how much of the content stays in view while the menu shows */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) behind.getLayoutParams();
		lp.rightMargin = behindOffset;
		behind.setLayoutParams(lp);
		if (menuShowing) {
			setAboveOffset(menuWidth());
		}
	}

	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalArgumentException("The fade degree must be between 0.0f and 1.0f");
		}
		this.fadeDegree = degree;
		invalidate();
	}

	/** moves the activity's content view into this menu and this menu into the activity */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("only SlidingMenu.SLIDING_CONTENT is supported");
		}
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		if (content != null) {
			contentParent.removeView(content);
			if (content.getBackground() == null && background != 0) {
				content.setBackgroundResource(background);
			}
			setContent(content);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		View menu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
		behind.removeAllViews();
		behind.addView(menu);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		this.onOpenedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** there is no secondary (right) menu in LEFT mode */
	public boolean isSecondaryMenuShowing() {
		return false;
	}

	public void showMenu() {
		settle(true);
	}

	public void showContent() {
		settle(false);
	}

	public void toggle() {
		settle(!menuShowing);
	}

	private void settle(boolean open) {
		boolean wasShowing = menuShowing;
		menuShowing = open;
		behind.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		setAboveOffset(open ? menuWidth() : 0);
		if (open && !wasShowing && onOpenedListener != null) {
			final OnOpenedListener l = onOpenedListener;
			post(new Runnable() {
				@Override
				public void run() {
					l.onOpened();
				}
			});
		}
	}

	private int menuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	private float aboveOffset() {
		return above.getTranslationX();
	}

	private void setAboveOffset(float x) {
		above.setTranslationX(x);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			setAboveOffset(menuWidth());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		float offset = aboveOffset();
		int menuWidth = menuWidth();
		if (child == behind && offset > 0 && fadeDegree > 0 && menuWidth > 0 && offset < menuWidth) {
			fadePaint.setAlpha((int) (fadeDegree * 255 * (1 - offset / menuWidth)));
			canvas.drawRect(behind.getLeft(), behind.getTop(), above.getLeft() + offset, behind.getBottom(), fadePaint);
		}
		if (child == above && offset > 0 && shadow != null && shadowWidth > 0) {
			int left = (int) (above.getLeft() + offset);
			shadow.setBounds(left - shadowWidth, above.getTop(), left, above.getBottom());
			shadow.draw(canvas);
		}
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchModeAbove != TOUCHMODE_FULLSCREEN) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			if (menuShowing) {
				// the content left in view belongs to the menu while it shows: a tap closes it
				tracking = downX >= aboveOffset();
				return tracking;
			}
			tracking = !(filterPx && downY < filterH);
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				float x = dragStart + ev.getX() - downX;
				setAboveOffset(Math.max(0, Math.min(menuWidth(), x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settle(aboveOffset() > menuWidth() / 2f);
			} else if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			dragging = false;
			tracking = false;
			return true;
		default:
			return true;
		}
	}

	/** starts a drag once the finger has gone far enough sideways the right way; true while dragging */
	private boolean checkDrag(MotionEvent ev) {
		if (!tracking || dragging) {
			return dragging;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			if (menuShowing ? dx < 0 : dx > 0) {
				dragging = true;
				dragStart = aboveOffset();
				behind.setVisibility(View.VISIBLE);
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			} else {
				tracking = false;
			}
		} else if (Math.abs(dy) > touchSlop) {
			tracking = false;
		}
		return dragging;
	}
}
