/*
 * Factory for a loading dialog that the user cannot cancel. It inflates the layout, uses the inner
 * container as the dialog content, fills or hides the tip text, and ties the image drawable's
 * animation to the dialog's show and dismiss events.
 */
package com.dravovel.tbyt.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovel.tbyt.R;

/**
 * 自定义加载框：转动的加载图片加一行提示文字。
 * 只负责创建，显示、取消、关闭由调用方决定。
 * 图片逐帧转动（loading_animation），显示时开始、关闭时停止。
 */
public class MyLoadingDialog {

	/**
	 * 创建加载对话框
	 * 
	 * @param context
	 * @param msg 提示文字，空则不显示文字
	 * @return 尚未显示的对话框
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		if (msg == null || msg.length() == 0) {
			// GONE rather than INVISIBLE, so the dialog shrinks to the image alone.
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);
		}

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The back key does not close it, so the caller must dismiss it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 加载动画：显示时转动，关闭时停止
		final Drawable loading = spaceshipImage.getDrawable();
		// The listeners are attached only when the image drawable is Animatable, such as an
		// AnimationDrawable; a static image gets none.
		if (loading instanceof Animatable) {
			loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Animatable) loading).start();
				}
			});
			// Dismiss stops the frame loop. A Dialog can be shown again, and onShow restarts the
			// animation each time.
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Animatable) loading).stop();
				}
			});
		}
		return loadingDialog;
	}
}
