/*
 * Draws a CheckBox as a sliding switch. The constructor loads two backgrounds and two knob images,
 * and onMeasure asks for 52 by 30 dp. On every redraw, onDraw picks the background by checked
 * state and the knob by pressed state.
 */
package com.dravovel.tbyt.wps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dravovel.tbyt.R;

/**
 * 开关按钮：打开时绿色底、滑块在右，关闭时白色底、滑块在左，点击切换并回调 OnCheckedChangeListener。
 * updateSwitchState 只改变显示的开关状态，不回调监听（用于设备返回结果后同步界面）。
 */
public class UISwitchButton extends CheckBox {

	private OnCheckedChangeListener mListener;
	private Drawable bgOn;
	private Drawable bgOff;
	private Drawable slipNormal;
	private Drawable slipPressed;
	private final float density;

	public UISwitchButton(Context context) {
		this(context, null);
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		bgOn = context.getResources().getDrawable(R.drawable.switch_btn_bg_green);
		bgOff = context.getResources().getDrawable(R.drawable.switch_btn_bg_white);
		slipNormal = context.getResources().getDrawable(R.drawable.switch_btn_normal);
		slipPressed = context.getResources().getDrawable(R.drawable.switch_btn_pressed);
		// Removing the button drawable and the background leaves onDraw as the only painter, so
		// the CheckBox's own box is never shown.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
		setClickable(true);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * 设置开关状态，不回调监听
	 */
	public void updateSwitchState(boolean checked) {
		// Detaching the listener around setChecked keeps the change silent. This relies on
		// mListener holding the last listener set through the override above.
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(mListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the wanted size unless the parent's measure spec limits it; at density
		// 2 the switch asks for 104 by 60 pixels.
		int w = (int) (52 * density);
		int h = (int) (30 * density);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		Drawable bg = isChecked() ? bgOn : bgOff;
		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);
		int margin = (int) (2 * density);
		// The knob is a square inset by margin on every side; e.g. at density 2 in a 104 by 60
		// view, margin is 4 and size is 52, and the checked knob starts at x 48.
		int size = h - 2 * margin;
		int left = isChecked() ? w - margin - size : margin;
		Drawable slip = isPressed() ? slipPressed : slipNormal;
		slip.setBounds(left, margin, left + size, margin + size);
		slip.draw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pressing changes the drawable state, and this redraw swaps in the pressed knob image.
		invalidate();
	}
}
