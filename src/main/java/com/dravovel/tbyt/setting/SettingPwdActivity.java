/*
 * Sets, changes or removes the speaker password through the server. InitView draws the screen from
 * hasPwd and isOpen, then getDevPwdState asks the activation endpoint whether a password exists
 * and caches the answer under devId+"setpwd". The toggle and the confirm button branch on those
 * two flags. With no password, confirm posts a new one. With a password, both changing and
 * removing first go through checkOldPwd. It tries the saved devId+"pwd" value or prompts with
 * MyInputDialog, and calls back through OldPwdCallBack only when CheckPassWordUtil reports rt "1".
 * Each request shows the wait dialog and its callbacks close it first.
 */
package com.dravovel.tbyt.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.util.CheckPassWordUtil;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.view.MyInputDialog;
import com.dravovel.tbyt.view.SettingTopView;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 功能说明：音箱密码的设置、修改和关闭
 * 进入时向服务器查询音箱是否已设密码(activation)；没有密码时打开开关设置新密码，
 * 有密码时可修改或关闭开关取消密码，修改和取消前先验证原密码(保存的或让用户输入的)
 */
public class SettingPwdActivity extends CActivity implements View.OnClickListener {
	private SettingTopView topView;
	private ImageView pwdBtn;
	private LinearLayout settingPwdLly;
	private View newSetPwdLly, setPwdLly;
	private EditText setNewPwdEdt, setConfirmPwdEdt;
	private TextView setPwdError;
	private EditText newPwdEdt, confirmPwdEdt;
	private TextView modifyPwdError;
	private Button confirmBtn;

	private String devId = "";
	/** 音箱是否已设置密码(服务器的结果) */
	private boolean hasPwd = false;
	/** 密码开关是否打开 */
	private boolean isOpen = false;

	/** 原密码验证通过后要做的事 */
	private interface OldPwdCallBack {
		void onChecked(String oldPwd);
	}

	@Override
	protected void LoadFram() {
		setContentView(R.layout.set_pwd_activity);

		topView = (SettingTopView) findViewById(R.id.setting_rlt);
		topView.setTitleStr(getResources().getString(R.string.set_pwd));
		topView.setCallBack(new SettingTopView.SetCallBack() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onBackClick() {
				finish();
				overridePendingTransition(0, R.anim.new_push_right_out);
			}
		});
		pwdBtn = (ImageView) findViewById(R.id.pwd_btn);
		settingPwdLly = (LinearLayout) findViewById(R.id.setting_pwd_lly);
		newSetPwdLly = findViewById(R.id.new_set_pwd_lly);
		setPwdLly = findViewById(R.id.set_pwd_lly);
		setNewPwdEdt = (EditText) findViewById(R.id.set_new_pwd_edt);
		setConfirmPwdEdt = (EditText) findViewById(R.id.set_confirm_pwd_edt);
		setPwdError = (TextView) findViewById(R.id.set_pwd_error);
		newPwdEdt = (EditText) findViewById(R.id.new_pwd_edt);
		confirmPwdEdt = (EditText) findViewById(R.id.confirm_pwd_edt);
		modifyPwdError = (TextView) findViewById(R.id.modify_pwd_error);
		confirmBtn = (Button) findViewById(R.id.set_pwd_confirm);

		pwdBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	protected void setId() {

	}

	@Override
	protected void InitView() {
		devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		updateView();
		getDevPwdState();
	}

	/** 按开关和是否有密码显示对应的输入框 */
	private void updateView() {
		pwdBtn.setBackgroundResource(isOpen ? R.drawable.wifi_open : R.drawable.wifi_close);
		settingPwdLly.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		newSetPwdLly.setVisibility(hasPwd ? View.GONE : View.VISIBLE);
		setPwdLly.setVisibility(hasPwd ? View.VISIBLE : View.GONE);
		// Every redraw hides both error labels, so a stale validation message never survives a
		// state change.
		setPwdError.setVisibility(View.INVISIBLE);
		modifyPwdError.setVisibility(View.INVISIBLE);
	}

	/** 查询音箱是否已设置密码 */
	private void getDevPwdState() {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
		}
		String url = HttpClentLinkNet.getInstants().getActivationPath();
		AjaxParams params = new AjaxParams();
		params.put("deviceId", devId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				String str = "";
				if (t != null) {
					str = String.valueOf(t);
				}
				HashMap<String, String> hm = PwdParseDataUtil.paraseActivationResult(str);
				// Any reply without rt "1", including an empty or unparseable body, counts as no
				// password. The switch opens exactly when a password exists.
				hasPwd = "1".equals(hm.get("rt"));
				isOpen = hasPwd;
				SharePreferenceDataUtil.setSharedBooleanData(SettingPwdActivity.this, devId + "setpwd", hasPwd);
				updateView();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				LogUtils.i("获取设备密码状态失败：" + strMsg);
				Toast.makeText(SettingPwdActivity.this, "获取密码状态失败，请重试！", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_btn:
			// The toggle has three cases. Closed opens it. Open without a password closes it
			// locally with no request. Open with a password verifies the old one, then asks the
			// server to remove it.
			if (!isOpen) {
				// 打开开关：显示设置(或修改)密码的输入框
				isOpen = true;
				updateView();
			} else if (!hasPwd) {
				// 还没设置密码，直接收起
				isOpen = false;
				updateView();
			} else {
				// 关闭密码功能：先验证原密码
				checkOldPwd(new OldPwdCallBack() {
					@Override
					public void onChecked(String oldPwd) {
						closePwd();
					}
				});
			}
			break;
		case R.id.set_pwd_confirm:
			// hasPwd decides which pair of fields is read: the first-time set fields or the change
			// fields.
			if (!hasPwd) {
				final String pwd = checkInput(setNewPwdEdt, setConfirmPwdEdt, setPwdError);
				if (pwd != null) {
					// An empty old password makes sendSetPwd leave out oldPass, which marks a
					// first-time set.
					sendSetPwd(pwd, "");
				}
			} else {
				final String pwd = checkInput(newPwdEdt, confirmPwdEdt, modifyPwdError);
				if (pwd != null) {
					checkOldPwd(new OldPwdCallBack() {
						@Override
						public void onChecked(String oldPwd) {
							sendSetPwd(pwd, oldPwd);
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查两次输入的新密码：不能为空、4位、两次一致
	 * 
	 * @return 新密码，不合格时为null(错误显示在errorTxt)
	 */
	private String checkInput(EditText pwdEdt, EditText confirmEdt, TextView errorTxt) {
		// Both values are trimmed, so " 1234 " counts as four characters. The rules run in order:
		// empty, length, then mismatch, and only the first failure is shown. For example, "12"
		// gives the length error, and "1234" against "1235" gives the mismatch error.
		String pwd = pwdEdt.getText().toString().trim();
		String confirm = confirmEdt.getText().toString().trim();
		String error = null;
		if (StringUtils.isEmpty(pwd)) {
			error = getResources().getString(R.string.empty_new_pwd);
		} else if (pwd.length() != 4) {
			error = getResources().getString(R.string.input_pwd_length_error);
		} else if (!pwd.equals(confirm)) {
			error = getResources().getString(R.string.confirm_pwd_diffrence);
		}
		if (error != null) {
			errorTxt.setText(error);
			errorTxt.setVisibility(View.VISIBLE);
			return null;
		}
		errorTxt.setVisibility(View.INVISIBLE);
		return pwd;
	}

	/** 验证原密码：有保存的密码用保存的，否则让用户输入 */
	private void checkOldPwd(final OldPwdCallBack callBack) {
		// The saved password is tried first without prompting. If the server rejects it, checkPwd
		// clears it, so the next attempt opens the input dialog.
		String savedPwd = SharePreferenceDataUtil.getSharedStringData(this, devId + "pwd");
		if (StringUtils.isNotEmpty(savedPwd)) {
			checkPwd(savedPwd, callBack);
		} else {
			MyInputDialog inputDialog = new MyInputDialog();
			inputDialog.setCallback(new MyInputDialog.DialogCallBack() {
				@Override
				public void confirmPwd(String pwd) {
					checkPwd(pwd, callBack);
				}
			});
			inputDialog.showPwdDialog(this);
		}
	}

	private void checkPwd(String pwd, final OldPwdCallBack callBack) {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
		}
		// The password verified here comes back in the callback's pwd and is forwarded to
		// onChecked, where a change sends it as oldPass.
		CheckPassWordUtil.getInstance(this, pwd).setCallback(new CheckPassWordUtil.CheckPwdCallBack() {
			@Override
			public void checkPwd(String rt, String pwd) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				// rt "1" means verified and continues the pending action. "3" means the device has
				// no password, so local state and both cached values are reset. Any other value is
				// a rejection.
				if ("1".equals(rt)) {
					callBack.onChecked(pwd);
				} else if ("3".equals(rt)) {
					// 音箱已没有密码
					hasPwd = false;
					isOpen = false;
					SharePreferenceDataUtil.setSharedStringData(SettingPwdActivity.this, devId + "pwd", "");
					SharePreferenceDataUtil.setSharedBooleanData(SettingPwdActivity.this, devId + "setpwd", false);
					updateView();
					Toast.makeText(SettingPwdActivity.this, getResources().getString(R.string.cancel_pwd_str),
							Toast.LENGTH_SHORT).show();
				} else {
					// 保存的密码已失效，下次让用户输入
					SharePreferenceDataUtil.setSharedStringData(SettingPwdActivity.this, devId + "pwd", "");
					Toast.makeText(SettingPwdActivity.this, getResources().getString(R.string.old_pwd_diffrence),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 设置新密码 */
	private void sendSetPwd(final String pwd, String oldPwd) {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
		}
		String url = HttpClentLinkNet.getInstants().getSettingPwdUrl();
		AjaxParams params = new AjaxParams();
		params.put("deviceId", devId);
		params.put("pass", pwd);
		// oldPass is sent only when a verified old password exists, that is, for a change rather
		// than a first-time set.
		if (StringUtils.isNotEmpty(oldPwd)) {
			params.put("oldPass", oldPwd);
		}
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				String str = "";
				if (t != null) {
					str = String.valueOf(t);
				}
				HashMap<String, String> hm = PwdParseDataUtil.paraseActivationResult(str);
				if ("1".equals(hm.get("rt"))) {
					hasPwd = true;
					// Saving the new password lets later changes or removals verify with it
					// without prompting.
					SharePreferenceDataUtil.setSharedStringData(SettingPwdActivity.this, devId + "pwd", pwd);
					SharePreferenceDataUtil.setSharedBooleanData(SettingPwdActivity.this, devId + "setpwd", true);
					Toast.makeText(SettingPwdActivity.this, getResources().getString(R.string.change_pwd_success),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// The server's des text is shown when present; otherwise the generic failure
					// message is used.
					String des = hm.get("des");
					Toast.makeText(SettingPwdActivity.this,
							StringUtils.isNotEmpty(des) ? des : getResources().getString(R.string.change_pwd_failed),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				Toast.makeText(SettingPwdActivity.this, getResources().getString(R.string.change_pwd_failed),
						Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/** 取消密码 */
	private void closePwd() {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
		}
		String url = HttpClentLinkNet.getInstants().getPwdCancelUrl();
		AjaxParams params = new AjaxParams();
		params.put("deviceId", devId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				String str = "";
				if (t != null) {
					str = String.valueOf(t);
				}
				HashMap<String, String> hm = PwdParseDataUtil.paraseActivationResult(str);
				// Success resets both flags and both cached values, the same way rt "3" is handled
				// in checkPwd.
				if ("1".equals(hm.get("rt"))) {
					hasPwd = false;
					isOpen = false;
					SharePreferenceDataUtil.setSharedStringData(SettingPwdActivity.this, devId + "pwd", "");
					SharePreferenceDataUtil.setSharedBooleanData(SettingPwdActivity.this, devId + "setpwd", false);
					updateView();
					Toast.makeText(SettingPwdActivity.this, getResources().getString(R.string.cancel_pwd_str),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SettingPwdActivity.this, "取消密码验证失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				Toast.makeText(SettingPwdActivity.this, "取消密码验证失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
