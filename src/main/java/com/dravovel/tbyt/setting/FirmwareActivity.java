/*
 * Shows the available firmware version and, after confirmation, asks the speaker to upgrade
 * itself, then hands over to FirmwareStateActivity. InitView reads firmwareUrl, softNo and
 * isSuccess from the launching intent. onClick checks for a URL and the device state, then shows a
 * confirm dialog. startUpgrade calls startUpgrade_my and then checkUpgradeState_my on a worker
 * thread. mHandle receives 801 with the first upgrade state in arg1, or 802 on failure; 801
 * forwards URL, version and state as extras and closes this screen.
 */
package com.dravovel.tbyt.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.hzlh.cloudbox.model.SoundBoxState;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.view.DialogShow;
import com.dravovel.tbyt.view.ICallBack;
import com.dravovel.tbyt.view.SettingTopView;

/**
 * 功能说明：固件升级
 * 显示新固件版本(softNo)，确认后让音箱用 firmwareUrl 的固件升级，再到升级进度页
 * isSuccess 为 "true" 时只显示已升级到的版本
 */
public class FirmwareActivity extends CActivity implements View.OnClickListener {
	private SettingTopView topView;
	private TextView versionTxt;
	private LinearLayout confirmLly;
	private Button confirmBtn;
	private String firmwareUrl = "";
	private String softNo = "";
	private String isSuccess = "false";
	private String devId = "";

	@Override
	protected void LoadFram() {
		setContentView(R.layout.firmware_activity);

		topView = (SettingTopView) findViewById(R.id.firmware_top_view);
		topView.setTitleStr(getResources().getString(R.string.set_firmware));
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
		versionTxt = (TextView) findViewById(R.id.firmware_version);
		confirmLly = (LinearLayout) findViewById(R.id.firmware_confirm_lly);
		confirmBtn = (Button) findViewById(R.id.firmware_confirm);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	protected void setId() {

	}

	@Override
	protected void InitView() {
		Intent intent = getIntent();
		// nz turns missing extras into "". The isEmpty and equals checks and the version text
		// concatenation therefore never see null; a missing softNo would otherwise print as
		// "null".
		firmwareUrl = nz(intent.getStringExtra("firmwareUrl"));
		softNo = nz(intent.getStringExtra("softNo"));
		isSuccess = nz(intent.getStringExtra("isSuccess"));
		devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");

		// Only the exact string "true" selects the finished view. Anything else, including a
		// missing extra, shows the confirm row.
		if ("true".equals(isSuccess)) {
			versionTxt.setText("已升级到最新版本：" + softNo);
			confirmLly.setVisibility(View.GONE);
		} else {
			versionTxt.setText(getResources().getString(R.string.firmware_version_str) + softNo);
			confirmLly.setVisibility(View.VISIBLE);
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
			switch (msg.what) {
			case 801:
				// 音箱已开始升级，到进度页
				Intent inf = new Intent(FirmwareActivity.this, FirmwareStateActivity.class);
				inf.putExtra("firmwareUrl", firmwareUrl);
				inf.putExtra("softNo", softNo);
				// Passed as a string because the progress screen reads "state" with
				// Integer.parseInt and falls back to -1 when parsing fails.
				inf.putExtra("state", "" + msg.arg1);
				startActivity(inf);
				finish();
				break;
			case 802:
				Toast.makeText(FirmwareActivity.this, "升级失败，请重试！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.firmware_confirm:
			// An empty firmwareUrl means there is nothing to download, so the click only shows a
			// toast.
			if (StringUtils.isEmpty(firmwareUrl)) {
				Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
				break;
			}
			// When this check returns false, the click ends here with no dialog and no upgrade.
			if (DeviceState.isDeviceState(this)) {
				DialogShow.dialogShow(this, getResources().getString(R.string.update_device),
						getResources().getString(R.string.update_device_msg), new ICallBack() {
							@Override
							public boolean OnCallBackDispath(boolean bSucceed, Object obj) {
								// bSucceed is not examined, so any invocation of this callback
								// starts the upgrade.
								startUpgrade();
								return false;
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/** 让音箱开始升级 */
	private void startUpgrade() {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(FirmwareActivity.this, "加载中...", 10 * 1000);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceDisplay dev = FrameService.getCurrentDevice(devId, false);
				// When no current device is found, null is passed on as the state to both device
				// calls.
				SoundBoxState state = dev != null ? dev.getDevice() : null;
				DeviceControlImpl control = DeviceControlImpl.getInstance(devId);
				boolean flag = control.startUpgrade_my(state, firmwareUrl, softNo);
				Message msg = new Message();
				if (flag) {
					msg.what = 801;
					// Queried once right after a successful start so the progress screen can draw
					// the first step immediately, instead of waiting for its first one-second
					// poll.
					msg.arg1 = control.checkUpgradeState_my(state);
				} else {
					msg.what = 802;
				}
				mHandle.sendMessage(msg);
			}
		}).start();
	}
}
