/*
 * Renames the current speaker. InitView prefills the field with the name FrameService holds.
 * onClick trims and checks the input and calls settingDeviceName on a worker thread. mHandler
 * receives 101 or 102 on the main thread. On 101 it renames the in-memory device and the stored
 * box in CloudBoxDao before finishing, so both the live device and the saved list carry the new
 * name.
 */
package com.dravovel.tbyt.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.db.CloudBoxDao;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.view.SettingTopView;

/**
 * 功能说明：修改当前音箱的名称
 * 新名称发给音箱，成功后本地保存的音箱(远程控制列表)也改名
 */
public class SettingDevNameActivity extends CActivity implements View.OnClickListener {
	private SettingTopView topView;
	private EditText devNameEdt;
	private Button confirmBtn;
	private String devId = "";
	/** 要改成的名称 */
	private String newName = "";

	@Override
	protected void LoadFram() {
		setContentView(R.layout.set_name_activity);

		topView = (SettingTopView) findViewById(R.id.setting_rlt);
		topView.setTitleStr(getResources().getString(R.string.set_dev_name));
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
		devNameEdt = (EditText) findViewById(R.id.dev_name_edt);
		confirmBtn = (Button) findViewById(R.id.set_name_confirm);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	protected void setId() {

	}

	@Override
	protected void InitView() {
		devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		DeviceDisplay dev = FrameService.getCurrentDevice(devId, false);
		if (dev != null && dev.getDevice() != null && StringUtils.isNotEmpty(dev.getDevice().getDeviceName())) {
			devNameEdt.setText(dev.getDevice().getDeviceName());
			// Puts the cursor after the prefilled name.
			devNameEdt.setSelection(devNameEdt.getText().length());
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
			switch (msg.what) {
			case 101:
				// 设置成功：本地的音箱信息和保存的音箱同时改名
				DeviceDisplay dev = FrameService.getCurrentDevice(devId, false);
				if (dev != null && dev.getDevice() != null) {
					dev.getDevice().setDeviceName(newName);
					dev.getDevice().setFeatures(newName);
				}
				CloudBoxDao.updateBox(SettingDevNameActivity.this, devId, newName);
				Toast.makeText(SettingDevNameActivity.this, "设置成功！", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 102:
				Toast.makeText(SettingDevNameActivity.this, "设置失败！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_name_confirm:
			// Trimmed so a name of only spaces fails the empty check and is never sent.
			newName = devNameEdt.getText().toString().trim();
			if (StringUtils.isEmpty(newName)) {
				Toast.makeText(this, getResources().getString(R.string.change_name_hint), Toast.LENGTH_SHORT).show();
				break;
			}
			devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
			if (!DialogUtils.isShowWaitDialog()) {
				DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
			}
			// Copied into a final local so the thread sends the value taken at this click.
			final String name = newName;
			new Thread(new Runnable() {
				public void run() {
					boolean flag = DeviceControlImpl.getInstance(devId).settingDeviceName(name);
					mHandler.sendEmptyMessage(flag ? 101 : 102);
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
