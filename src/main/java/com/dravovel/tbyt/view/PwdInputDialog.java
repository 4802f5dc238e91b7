/*
 * Password dialog whose content is inflated on the first show and set up once for its type. It
 * reports confirm, cancel and forgot-password clicks to one OnDialogClickListener. Empty input is
 * rejected locally with a hint. Any other input goes to the listener, which decides whether to
 * close the dialog or call setCallBackInfo.
 */
package com.dravovel.tbyt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dravovel.tbyt.R;

/**
 * 设备密码输入框。
 * 类型 1003：输入设备密码，带“忘记密码”入口；
 * 类型 1002：忘记密码，输入设备ID（MAC）后6位。
 * 确定不会自动关闭对话框：调用方验证成功后 myDismiss()/dismiss()，失败时 setCallBackInfo(type) 显示错误提示。
 */
public class PwdInputDialog extends Dialog {

	/** 忘记密码：输入设备ID后6位 */
	public static final int TYPE_FORGET_PWD = 1002;
	/** 输入设备密码 */
	public static final int TYPE_INPUT_PWD = 1003;

	private Context context;
	/**
	 * Fixed at construction. findView uses it to pick the texts, and the confirm handler uses it
	 * to pick the empty-input hint.
	 */
	private int type;
	private View view;
	private TextView vTitle;
	private TextView vTopTxt;
	private EditText vEditText;
	private TextView vHintMsg;
	private TextView vForgetBtn;
	private View confirmLly;
	private View cancelLly;
	private OnDialogClickListener onClickListener;

	public PwdInputDialog(Context context, int type) {
		super(context, R.style.dailog_base_style);
		this.context = context;
		this.type = type;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		// Inflation happens once, on the first show, so every view field is null until then;
		// setCallBackInfo and myDismiss check for that.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.pwd_input_dialog, null);
			setContentView(view);
			findView();
		}
		Window window = getWindow();
		WindowManager.LayoutParams windowWM = window.getAttributes();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// 宽度为屏幕的7/8
		windowWM.width = display.getWidth() - display.getWidth() / 8;
		window.setAttributes(windowWM);
		window.setGravity(Gravity.CENTER);
		super.show();
	}

	private void findView() {
		vTitle = (TextView) view.findViewById(R.id.dialog_title_txt);
		vTopTxt = (TextView) view.findViewById(R.id.dialog_top_txt);
		vEditText = (EditText) view.findViewById(R.id.dialog_pwd_edit);
		vHintMsg = (TextView) view.findViewById(R.id.hint_msg);
		vForgetBtn = (TextView) view.findViewById(R.id.forget_pwd_btn);
		confirmLly = view.findViewById(R.id.dialog_confirm);
		cancelLly = view.findViewById(R.id.dialog_cancel);

		// INVISIBLE rather than GONE keeps the hint's space, so the layout does not jump when a
		// hint appears.
		vHintMsg.setVisibility(View.INVISIBLE);
		if (type == TYPE_FORGET_PWD) {
			vTitle.setText(R.string.forgget_pwd);
			vTopTxt.setText(R.string.forget_pwd_msg);
			vEditText.setHint(R.string.forget_pwd_msg);
			vForgetBtn.setVisibility(View.GONE);
		} else {
			vTitle.setText(R.string.pwdstr);
			vTopTxt.setText(R.string.input_pwd_msg);
			vEditText.setHint(R.string.input_pwd_msg);
			vForgetBtn.setVisibility(View.VISIBLE);
		}

		/**
		 * 确定：输入为空时提示，否则把输入交给监听器
		 */
		confirmLly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so text made only of spaces counts as empty and the
				// listener never gets surrounding spaces.
				String str = vEditText.getText().toString().trim();
				if (str.length() == 0) {
					vHintMsg.setText(type == TYPE_FORGET_PWD ? R.string.forget_pwd_msg
							: R.string.input_pwd_msg);
					vHintMsg.setVisibility(View.VISIBLE);
					return;
				}
				// A hint left by an earlier failure is hidden before the listener runs, so
				// setCallBackInfo can show a fresh one.
				vHintMsg.setVisibility(View.INVISIBLE);
				if (onClickListener != null) {
					onClickListener.onClickConfirmListener(str);
				}
			}
		});

		/**
		 * 取消
		 */
		cancelLly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClickCancel();
				} else {
					// With no listener, cancel just closes the dialog; with a listener, closing is
					// left to onClickCancel.
					myDismiss();
				}
			}
		});

		/**
		 * 忘记密码：关闭本框，由监听器弹出找回框
		 */
		vForgetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so a recovery dialog shown from forgetPwdClick does not appear
				// on top of this one.
				myDismiss();
				if (onClickListener != null) {
					onClickListener.forgetPwdClick();
				}
			}
		});
	}

	/**
	 * 验证失败时调用：显示对应类型的错误提示并清空输入，对话框保持打开
	 * 
	 * @param type 1003 密码错误；1002 设备ID后6位错误
	 */
	public void setCallBackInfo(int type) {
		// Before the first show has inflated the views, there is nothing to update.
		if (view == null) {
			return;
		}
		if (type == TYPE_FORGET_PWD) {
			vHintMsg.setText(R.string.forget_pwd_error);
		} else {
			vHintMsg.setText(R.string.input_pwd_error);
		}
		vHintMsg.setVisibility(View.VISIBLE);
		// Clearing the field lets the user type again without first deleting the rejected entry.
		vEditText.setText("");
	}

	/**
	 * 关闭对话框并收起软键盘
	 */
	public void myDismiss() {
		// The keyboard is hidden using the edit text's window token before dismiss, while that
		// window still exists.
		if (vEditText != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(vEditText.getWindowToken(), 0);
			}
		}
		// The isShowing check makes a repeated call harmless, for example from both the forgot
		// button and the listener.
		if (isShowing()) {
			dismiss();
		}
	}

	public void setOnDialogClickListener(OnDialogClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * 设置Dialog监听器
	 */
	public interface OnDialogClickListener {
		/** 确定，retInfo 为输入的内容 */
		public void onClickConfirmListener(String retInfo);

		/** 忘记密码 */
		public void forgetPwdClick();

		/** 取消 */
		public void onClickCancel();
	}
}
