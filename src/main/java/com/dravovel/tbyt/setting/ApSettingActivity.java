/*
 * Lets the user change the speaker hotspot password. onClick validates the two fields, shows a
 * wait dialog and calls settingApPwd on a worker thread. The thread reports back through mHandler
 * with 101 for success or 102 for failure. The handler closes the dialog, then either toasts and
 * finishes or puts the failure text in the same error label that validation uses. The device id is
 * read from shared preferences under "devid" at click time, not when the screen opens.
 */
package com.dravovel.tbyt.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.view.SettingTopView;

/**
 * 功能说明：修改音箱热点(AP)的密码
 * 新密码和确认密码不能为空且必须一致，然后发给音箱
 */
public class ApSettingActivity extends CActivity implements View.OnClickListener {
	private SettingTopView topView;
	private EditText newPwdEdt, confirmPwdEdt;
	private TextView pwdErrorTxt;
	private Button confirmBtn;

	@Override
	protected void LoadFram() {
		setContentView(R.layout.ap_password_activity);

		topView = (SettingTopView) findViewById(R.id.ap_top_view);
		topView.setTitleStr(getResources().getString(R.string.ap_pwd));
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
		newPwdEdt = (EditText) findViewById(R.id.ap_new_pwd_edt);
		confirmPwdEdt = (EditText) findViewById(R.id.ap_confirm_pwd_edt);
		pwdErrorTxt = (TextView) findViewById(R.id.ap_pwd_error);
		confirmBtn = (Button) findViewById(R.id.ap_pwd_confirm);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	protected void setId() {

	}

	@Override
	protected void InitView() {

	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper
	 * and may touch views. The worker thread only posts 101 or 102 to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the result is handled, so the dialog opened in onClick closes on
			// both success and failure.
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
			switch (msg.what) {
			case 101:
				Toast.makeText(ApSettingActivity.this, getResources().getString(R.string.change_pwd_success),
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 102:
				showError(getResources().getString(R.string.change_pwd_failed));
				break;
			}
		}
	};

	private void showError(String msg) {
		pwdErrorTxt.setText(msg);
		pwdErrorTxt.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ap_pwd_confirm:
			final String newPwd = newPwdEdt.getText().toString();
			String confirmPwd = confirmPwdEdt.getText().toString();
			// The empty check comes first because an empty new password with an empty confirmation
			// would otherwise pass the equality test.
			if (StringUtils.isEmpty(newPwd)) {
				showError(getResources().getString(R.string.empty_new_pwd));
				break;
			}
			if (!newPwd.equals(confirmPwd)) {
				showError(getResources().getString(R.string.confirm_pwd_diffrence));
				break;
			}
			// Hides an earlier validation message so it does not stay on screen while the request
			// runs.
			pwdErrorTxt.setVisibility(View.INVISIBLE);
			if (!DialogUtils.isShowWaitDialog()) {
				DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
			}
			final String deviceId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
			new Thread(new Runnable() {
				public void run() {
					// The blocking device call runs off the main thread; only its boolean result
					// travels back, as a message code.
					boolean flag = DeviceControlImpl.getInstance(deviceId).settingApPwd(newPwd);
					mHandler.sendEmptyMessage(flag ? 101 : 102);
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
