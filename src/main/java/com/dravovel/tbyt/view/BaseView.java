/*
 * Keeps the canvas save stack balanced around custom drawing. onDraw, which runs inside draw,
 * pushes spare save levels, and draw afterwards unwinds to the level it found on entry.
 */
package com.dravovel.tbyt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自绘控件的基类（SearchDevicesView 继承它）。
 * 子类的 onDraw 会在没有自己 save() 的情况下调用 canvas.restore()（最多两次），
 * 所以这里在 onDraw 中预先保存两层画布状态，并在 draw 结束时恢复到进入时的层数，
 * 保证子类的 restore 不会弹出父布局的画布状态。
 */
public class BaseView extends View {

	/** 为子类 onDraw 中的 restore() 预留的保存层数 */
	private static final int RESERVED_SAVES = 2;

	public BaseView(Context context) {
		super(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		// The count is recorded before super.draw so that whatever is left afterwards is unwound
		// exactly. Example: entry at 1, onDraw pushes to 3, the subclass restores once to 2, and
		// restoreToCount(1) removes the rest.
		int saveCount = canvas.getSaveCount();
		super.draw(canvas);
		// 子类 restore 的次数可能少于预留层数，这里统一恢复
		if (canvas.getSaveCount() > saveCount) {
			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < RESERVED_SAVES; i++) {
			canvas.save();
		}
	}
}
