/*
 * Shows the device settings screen and sends each row to its own sub-screen, or runs its action in
 * place. LoadFram reads the connected Wi-Fi SSID and the current device, wires the views and
 * registers two broadcast receivers. onResume refreshes the name, the row visibility and the
 * firmware badge. Firmware checks go through one HTTP request, and the isNewFirmware flag decides
 * whether the reply only updates the badge or starts an upgrade. Background threads never touch
 * views: they post codes 801 to 806 to mHandle, which runs on the main thread and shows the toast
 * or opens the screen.
 */
package com.dravovel.tbyt.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.hzlh.cloudbox.model.SoundBoxState;
import com.dravovel.tbyt.CntCenteApp;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.db.CloudBoxDao;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.UpdateItem;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.single.MyFrameLayout;
import com.dravovel.tbyt.timingplay.TimingCloseActivity;
import com.dravovel.tbyt.timingplay.TimingPlayActivity;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.TimerUtils;
import com.dravovel.tbyt.view.DialogShow;
import com.dravovel.tbyt.view.FMInputDialog;
import com.dravovel.tbyt.view.SettingTopView;
import com.mediatek.elian.ElianNative;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Serves as the click listener for every settings row and the telnet toggle, so onClick dispatches
 * on the view id.
 */
public class SettingActivity1 extends CActivity implements View.OnClickListener {
	private RelativeLayout devNameRly, wifiRly, pwdRly, firwareRly, apSettingRly;
	private RelativeLayout timingpPlay, timingClose, fmSetting;
	private LinearLayout settingPart4;
	private TextView closeTime;
	private TextView deviceNameTxt;
	private ImageView telnetBtn;
	/**
	 * Mirrors the boolean preference stored under devId + "telnet", which decides the toggle's
	 * icon and whether a box row exists in CloudBoxDao.
	 */
	private boolean isTelnet = false;
	private String devId = "";
	private String deviceName = "";
	private TextView firmwareVersion;
	private SettingTopView topView;
	private String hardUpdateUrl = "";
	private String softNo = "";

	private int flag = -1;
	/**
	 * Written by the firmware-state worker thread just before it posts 802, and read by the
	 * handler when it builds the FirmwareStateActivity intent.
	 */
	private String stateFlag = "";
/** 是否有新固件 */
	private boolean isNewFirmware = false;
	/**
	 * Badge shown instead of the version text when the update server returns a non-empty url.
	 */
	private ImageView setFirmwareNew;

	/**
	 * First-run tips overlay, hidden for good once the "issettingtips" preference is true.
	 */
	private MyFrameLayout settingTipsFly;
	private View settingTipsView, settingTipsBgView;

	private CutDownTimeReceiver cutdownReceiver = null;
	/**
	 * curTime is the remaining countdown in seconds, and totalTime is the full countdown already
	 * divided into minutes by CutDownTimeReceiver.
	 */
	private int curTime = 0, totalTime = 0;
	/**
	 * Device id from the last countdown broadcast, matched against the current "devid" before the
	 * timer is shown or cleared.
	 */
	private String timeDeviceId = "";
	private DeviceOffLineReceiver deviceofflineReceiver = null;

	@Override
	protected void InitView() {
	}

	private WifiManager mWifiManager;
	private String mConnectedSsid = null;

	@Override
	protected void LoadFram() {
		// The load result is only logged, and setup carries on either way.
		boolean result = ElianNative.LoadLib();
		if (result != true) {
			System.out.println("Error,can\'t load elianjni lib");
		}

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled() == true) {
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			mConnectedSsid = wifiInfo.getSSID();
			// Treats a null SSID like an empty one, so nothing is stored and wifiname stays null.
			int iLen = mConnectedSsid == null ? 0 : mConnectedSsid.length();
			if (iLen != 0) {
				// Strips the surrounding quotes that WifiInfo puts around a UTF-8 SSID, for
				// example "\"Box1\"" becomes "Box1", so it can be compared with the device name.
				if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\""))
					mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
				wifiname = mConnectedSsid;
			}
		}
		String devid = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		// devicename is captured once here, so the Wi-Fi row compares against the name known at
		// creation and not the one onResume later reads into deviceName.
		DeviceDisplay device = FrameService.getCurrentDevice(devid, false);
		if (device != null && device.getDevice() != null) {
			devicename = device.getDevice().getDeviceName();
		}

		setContentView(R.layout.setting_activity1);

		devNameRly = (RelativeLayout) findViewById(R.id.index_1);
		wifiRly = (RelativeLayout) findViewById(R.id.index_2);
		pwdRly = (RelativeLayout) findViewById(R.id.index_3);
		firwareRly = (RelativeLayout) findViewById(R.id.index_4);
		apSettingRly =(RelativeLayout) findViewById(R.id.index_6);
		timingpPlay = (RelativeLayout) findViewById(R.id.index_7);
		timingClose = (RelativeLayout) findViewById(R.id.index_8);
		fmSetting = (RelativeLayout) findViewById(R.id.index_9);
		settingPart4 = (LinearLayout) findViewById(R.id.setting_part4);
		closeTime = (TextView) findViewById(R.id.set_close_time);

		topView = (SettingTopView) findViewById(R.id.setting_rlt);
		topView.setTitleStr("设置");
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
		deviceNameTxt = (TextView) findViewById(R.id.set_device_name_txt);
		telnetBtn = (ImageView) findViewById(R.id.set_telnet_btn);
		devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		// Sets the toggle icon from the stored preference before any click, and onClick re-reads
		// the same key before flipping it.
		isTelnet = SharePreferenceDataUtil.getSharedBooleanData(this, devId + "telnet");
		if (isTelnet) {
			telnetBtn.setBackgroundResource(R.drawable.wifi_open);
		} else {
			telnetBtn.setBackgroundResource(R.drawable.wifi_close);
		}
		firmwareVersion = (TextView) findViewById(R.id.set_firmware_version);
		setFirmwareNew = (ImageView) findViewById(R.id.set_firmware_new);

		settingTipsFly = (MyFrameLayout) findViewById(R.id.setting_tips_fly);
		settingTipsView = findViewById(R.id.setting_tips_view);
		settingTipsBgView = findViewById(R.id.setting_tips_bg_view);
		// The preference is false until the user taps the tips view, so the overlay shows on each
		// visit until then.
		boolean isFisrt = SharePreferenceDataUtil.getSharedBooleanData(this, "issettingtips");
		if (isFisrt) {
			settingTipsFly.setVisibility(View.GONE);
		} else {
			settingTipsFly.setVisibility(View.VISIBLE);
		}

		settingTipsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settingTipsFly.setVisibility(View.GONE);
				// Persisting the flag is what keeps the overlay hidden on later visits, because
				// LoadFram checks it.
				SharePreferenceDataUtil.setSharedBooleanData(SettingActivity1.this, "issettingtips", true);
			}
		});

		// swallows clicks on the tips background
		settingTipsBgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		telnetBtn.setOnClickListener(this);
		devNameRly.setOnClickListener(this);
		wifiRly.setOnClickListener(this);
		pwdRly.setOnClickListener(this);
		firwareRly.setOnClickListener(this);
		apSettingRly.setOnClickListener(this);
		timingpPlay.setOnClickListener(this);
		timingClose.setOnClickListener(this);
		fmSetting.setOnClickListener(this);

		// Both receivers must be registered here, because onDestroy unregisters them
		// unconditionally.
		cutdownReceiver = new CutDownTimeReceiver();
		IntentFilter infoFilter = new IntentFilter("android.cutdowntime.info");
		registerReceiver(cutdownReceiver, infoFilter);

		deviceofflineReceiver = new DeviceOffLineReceiver();
		IntentFilter offlineFilter = new IntentFilter("android.offlinemsg.infos");
		registerReceiver(deviceofflineReceiver, offlineFilter);
	}

	/**
	 * Runs on the main thread, so worker threads hand it message codes instead of touching views
	 * or starting activities themselves.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 801:
				// Closes the "加载中..." dialog that updateFirmware opened before the state check.
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				Intent inf = new Intent(SettingActivity1.this, FirmwareActivity.class);
				inf.putExtra("firmwareUrl", hardUpdateUrl);
				inf.putExtra("softNo", softNo);
				// Passed as a string and not a boolean, so the receiving screen must read it with
				// getStringExtra.
				inf.putExtra("isSuccess", "false");
				startActivity(inf);
				break;
			case 802:
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				Intent inf2 = new Intent(SettingActivity1.this, FirmwareStateActivity.class);
				inf2.putExtra("firmwareUrl", hardUpdateUrl);
				inf2.putExtra("softNo", softNo);
				// Carries the raw upgrade state number as text, which getFirmwareState stored in
				// stateFlag.
				inf2.putExtra("state", stateFlag);
				startActivity(inf2);
				break;
			case 803:
				updateCloseTime();
				break;
			case 804:
				closeTime.setText("");
				closeTime.setVisibility(View.GONE);
				break;
			case 805:
				Toast.makeText(SettingActivity1.this, "设置成功！", Toast.LENGTH_LONG).show();
				break;
			case 806:
				Toast.makeText(SettingActivity1.this, "设置失败！", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	@Override
	protected void setId() {
		// Looks up the id under "SettingActivity" rather than the class's own name.
		id = CntCenteApp.getApplication().getActivityId("SettingActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_1:
			if (DeviceState.isDeviceState(this)) {
				Intent intent = new Intent(SettingActivity1.this, SettingDevNameActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.index_2:
			// The Wi-Fi screen opens only when the phone's current SSID equals the device name and
			// the device check passes. Every other case shows the same wifi_device_name toast.
			if (wifiname != null && devicename != null
					&& "" != wifiname && "" != devicename) {
				if (devicename.equals(wifiname)) {
					// ssid相同
					if (DeviceState.isDeviceState(this)) {
						Intent intent = new Intent(SettingActivity1.this, WifiSettingActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(SettingActivity1.this, getResources().getString(R.string.wifi_device_name),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// ssid不相同
					Toast.makeText(SettingActivity1.this, getResources().getString(R.string.wifi_device_name),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(SettingActivity1.this, getResources().getString(R.string.wifi_device_name),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.index_3:
			if (DeviceState.isDeviceState(this)) {
				Intent intent = new Intent(SettingActivity1.this, SettingPwdActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.index_6:
			if (DeviceState.isDeviceState(this)) {
				Intent intent = new Intent(SettingActivity1.this, ApSettingActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.index_4:
			// Throttles repeated taps, so a double tap does not send two version requests.
			if (TimerUtils.isIntervalLongEnough()) {
				devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
				device = FrameService.getCurrentDevice(devId, false);
				if (device != null && device.getDevice() != null) {
					// Clearing the flag routes the coming HTTP reply to firmwareVersion, which
					// starts the upgrade flow instead of only setting the badge.
					isNewFirmware = false;
					sendDeviceVersionReq(device.getDevice().getModel(), device.getDevice().getHwvers(), device
							.getDevice().getSoftvers());
				}
			}
			break;
		case R.id.set_telnet_btn:
			if (StringUtils.isNotEmpty(devId)) {
				// Re-reads the stored value so the toggle flips the persisted state even if the
				// field is stale.
				isTelnet = SharePreferenceDataUtil.getSharedBooleanData(this, devId + "telnet");
				if (isTelnet) {
					SharePreferenceDataUtil.setSharedBooleanData(SettingActivity1.this, devId + "telnet", false);
					telnetBtn.setBackgroundResource(R.drawable.wifi_close);
					// Turning telnet off also deletes this device's box row.
					CloudBoxDao.deleteBox(this, devId);
				} else {
					SharePreferenceDataUtil.setSharedBooleanData(SettingActivity1.this, devId + "telnet", true);
					telnetBtn.setBackgroundResource(R.drawable.wifi_open);
					if (device == null) {
						Log.i("boxlog", "---> CatogeryMusicActivity 音箱为null...");
					} else {
						Log.i("test", "音箱ip : " + device.getDevice().getIpaddr());

						ArrayList<SoundBoxState> boxs = CloudBoxDao.queryAllBox(this);
						// Inserts only when no row has this device id, so repeated toggles never
						// create duplicate rows.
						boolean haveDevice = havaDevInDB(boxs, device.getDevice().getDeviceid());

						if (!haveDevice) {
							CloudBoxDao.insertBox(this, devId, deviceName);
						}
					}
				}
			} else {
				DialogShow.dialogShow3(this, "提示", getResources().getString(R.string.not_find_device_state), null);
			}
			break;
		case R.id.index_7:
			if (DeviceState.isDeviceState(this)) {
				Intent intent = new Intent(SettingActivity1.this, TimingPlayActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.index_8:
			if (DeviceState.isDeviceState(this)) {
				Intent intent = new Intent(SettingActivity1.this, TimingCloseActivity.class);
				intent.putExtra("totalTime", totalTime);
				startActivity(intent);
			}
			break;
		case R.id.index_9:
			if (DeviceState.isDeviceState(this)) {
				final FMInputDialog fmdialog = new FMInputDialog(SettingActivity1.this);
				fmdialog.setOnDialogClickListener(new FMInputDialog.OnDialogClickListener() {

					@Override
					public void onClickConfirmListener(final String retInfo) {
						new Thread(new Runnable() {
							public void run() {
								// An empty entry falls back to 87.5.
								float fm = 87.5f;
								if (StringUtils.isNotEmpty(retInfo)) {
									fm = Float.valueOf(retInfo);
								}
								String deviceId = SharePreferenceDataUtil.getSharedStringData(SettingActivity1.this, "devid");
								// The device call blocks, so it runs on this worker thread. The
								// result reaches the UI only through codes 805 and 806.
								boolean flag = DeviceControlImpl.getInstance(deviceId).settingFm(fm);
								if (flag) {
									Message msg = new Message();
									msg.what = 805;
									mHandle.sendMessage(msg);
									fmdialog.myDismiss();
								} else {
									Message msg = new Message();
									msg.what = 806;
									mHandle.sendMessage(msg);
									fmdialog.myDismiss();
								}
							}
						}).start();
					}

					@Override
					public void onClickCancel() {
						fmdialog.myDismiss();
					}
				});
				fmdialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Re-reads the selected device on every resume, because another screen may have switched
		// devices or renamed this one.
		devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		isTelnet = SharePreferenceDataUtil.getSharedBooleanData(this, devId + "telnet");
		DeviceDisplay device = FrameService.getCurrentDevice(devId, false);
		String version = "";
		String mode = "";
		if (device != null && device.getDevice() != null) {
			deviceName = device.getDevice().getDeviceName();
			version = device.getDevice().getSoftvers();
			mode = device.getDevice().getModel();
		}

		if (StringUtils.isNotEmpty(deviceName)) {
			deviceNameTxt.setText(deviceName);
			// The extra rows in settingPart4 and their two divider lines appear only for the
			// YT-CAR model, matched case-insensitively. They stay hidden when the name is empty.
			if (StringUtils.isNotEmpty(mode) && mode.equalsIgnoreCase("YT-CAR")) {
				settingPart4.setVisibility(View.VISIBLE);
				findViewById(R.id.setting_line7).setVisibility(View.VISIBLE);
				findViewById(R.id.setting_line8).setVisibility(View.VISIBLE);
			} else {
				settingPart4.setVisibility(View.GONE);
				findViewById(R.id.setting_line7).setVisibility(View.GONE);
				findViewById(R.id.setting_line8).setVisibility(View.GONE);
			}

		} else {
			settingPart4.setVisibility(View.GONE);
			findViewById(R.id.setting_line7).setVisibility(View.GONE);
			findViewById(R.id.setting_line8).setVisibility(View.GONE);
		}

		if (device != null) {
			// Setting the flag makes this request badge-only: its reply goes to isNewFirm and
			// never opens an upgrade screen.
			isNewFirmware = true;
			sendDeviceVersionReq(device.getDevice().getModel(), device.getDevice().getHwvers(), device.getDevice()
					.getSoftvers());
		}

		// The version comes from the device record and not from the server, and is empty when no
		// device is found.
		firmwareVersion.setText(version);
		firmwareVersion.setVisibility(View.VISIBLE);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Matches the two registerReceiver calls in LoadFram. Unregistering a receiver that was
		// never registered would throw.
		unregisterReceiver(cutdownReceiver);
		unregisterReceiver(deviceofflineReceiver);
		super.onDestroy();
	}

	/**
	 * Does a linear scan by device id and returns true on the first match. An empty list gives
	 * false.
	 */
	public boolean havaDevInDB(ArrayList<SoundBoxState> boxs, String id) {
		for (SoundBoxState d : boxs) {
			if (d.getDeviceid().equals(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Plays the same exit animation as the top bar's back button, then still passes the key to
		// the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			SettingActivity1.this.finish();
			overridePendingTransition(0, R.anim.new_push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 请求是否有新固件 **/
	public void sendDeviceVersionReq(String mode, String hardNo, String softNo) {
		// Posts model, hardware version and software version to the update path. The reply tells
		// whether a newer firmware url exists.
		String url = HttpClentLinkNet.getInstants().getUpdateDevicePath();
		AjaxParams params = new AjaxParams();
		/** 型号 */
		params.put("boxModel", mode);
		/** 硬件版本 */
		params.put("hardNo", hardNo);
		/** 软件版本 */
		params.put("softNo", softNo);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack() {
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			// isNewFirmware is read when the reply arrives, not when the request was sent, so a
			// later request can change where an earlier reply goes.
			public void onSuccess(Object t) {
				String str = "";
				if (t != null) {
					str = String.valueOf(t);
				}
				if (isNewFirmware) {
					JsonResult<UpdateItem> updateDev = AboutMeParseUtil.getFirmwareVersion(str);
					isNewFirm(updateDev);
				} else {
					JsonResult<UpdateItem> updateDev = AboutMeParseUtil.getFirmwareVersion(str);
					firmwareVersion(updateDev);
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("AboutMeActivity", "获取固件信息失败！");
				// Shows the failure toast for both the badge check and the manual check.
				Toast.makeText(SettingActivity1.this, "获取固件信息失败，请重试！", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * Stores the url and softNo for the handler intents, then continues only if DeviceState
	 * reports the device as usable.
	 */
	private void firmwareVersion(JsonResult<UpdateItem> updateDev) {
		hardUpdateUrl = updateDev.getRetMap().get("url");
		softNo = updateDev.getRetMap().get("softNo");
		if (DeviceState.isDeviceState(this)) {
			updateFirmware(hardUpdateUrl);
		}
	}

	private void updateFirmware(final String url) {
		// An empty url means the server has no newer firmware, so the user sees "已是最新版本" and no
		// state check runs.
		if (StringUtils.isNotEmpty(url)) {
			if (!DialogUtils.isShowWaitDialog()) {
				DialogUtils.showWaitDialog(SettingActivity1.this, "加载中...", -1L);
			}
			getFirmwareState();
		} else {
			Toast.makeText(SettingActivity1.this, "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isCurrentConnWifi() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = "";
		if (wifiInfo != null) {
			ssid = wifiInfo.getSSID();
		}
		return ssid.startsWith("YT-");
	}

	/**
	 * Asks the device for its upgrade state on a worker thread, because the call blocks, then
	 * posts 801 or 802 for the handler to pick the next screen.
	 */
	public void getFirmwareState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the device and devId as they were last set by onClick or onResume.
				int initState = DeviceControlImpl.getInstance(devId).checkUpgradeState_my(device.getDevice());
				// States 0, 1, 5, 6, 7 and 8 open FirmwareActivity. Any other value is saved in
				// stateFlag and opens FirmwareStateActivity.
				if (initState == 1 || initState == 0 || initState == 5 || initState == 6 || initState == 7
						|| initState == 8) {
					Message msg = new Message();
					msg.what = 801;
					mHandle.sendMessage(msg);
				} else {
					stateFlag = "" + initState;
					Message msg = new Message();
					msg.what = 802;
					mHandle.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Handles the badge-only reply. A non-empty url shows the new-firmware badge in place of the
	 * version text, and the url is broadcast either way.
	 */
	public void isNewFirm(JsonResult<UpdateItem> updateDev) {
		hardUpdateUrl = updateDev.getRetMap().get("url");
		softNo = updateDev.getRetMap().get("softNo");
		if (StringUtils.isNotEmpty(hardUpdateUrl)) {
			setFirmwareNew.setVisibility(View.VISIBLE);
			firmwareVersion.setVisibility(View.GONE);
		} else {
			setFirmwareNew.setVisibility(View.INVISIBLE);
			firmwareVersion.setVisibility(View.VISIBLE);
		}
		sendDeviceIntent(hardUpdateUrl);
	}

	/**
	 * Broadcasts the url on "android.device.state" so other components learn about the update. An
	 * empty or null url is sent as it is.
	 */
	private void sendDeviceIntent(String url) {
		Intent infoIntent = new Intent("android.device.state");
		infoIntent.putExtra("firmwareUrl", url);
		sendBroadcast(infoIntent);
	}

	private String wifiname = null;
	private String devicename = null;

	/**
	 * Listens for "android.cutdowntime.info". It updates the countdown only for the device
	 * currently stored as "devid", and does the view work through mHandle.
	 */
	private class CutDownTimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			timeDeviceId = intent.getStringExtra("deviceId");
			if (timeDeviceId.equals(SharePreferenceDataUtil.getSharedStringData(SettingActivity1.this,
					"devid"))) {
				curTime = intent.getIntExtra("curTime", 0);
				// Converts seconds to minutes, for example 1800 becomes 30. TimingCloseActivity
				// receives this value as totalTime.
				totalTime = intent.getIntExtra("totalTime", 0) / 60; // 将s转换成分钟
				mHandle.sendEmptyMessage(803);
			}
		}
	}

	/**
	 * Shows the remaining time as (mm:ss) only while both counters are positive and the broadcast
	 * device is still the current one. Otherwise it clears and hides the label.
	 */
	public void updateCloseTime() {
		if (totalTime > 0) {
			if (curTime > 0) {
				if (timeDeviceId.equals(SharePreferenceDataUtil.getSharedStringData(SettingActivity1.this,
						"devid"))) {
					closeTime.setVisibility(View.VISIBLE);
					// For example, curTime 125 gives m = 2 and s = 5, which is zero-padded to
					// "(02:05)". Minutes above 99 keep all their digits.
					int m = curTime / 60;
					int s = curTime % 60;
					String mStr = m + "";
					if (m < 10) {
						mStr = "0" + mStr;
					}
					String sStr = s + "";
					if (s < 10) {
						sStr = "0" + sStr;
					}
					String timeStr = "(" + mStr + ":" + sStr + ")";
					closeTime.setText(timeStr);
				} else {
					closeTime.setText("");
					closeTime.setVisibility(View.GONE);
				}
			} else {
				closeTime.setText("");
				closeTime.setVisibility(View.GONE);
			}
		} else {
			closeTime.setText("");
			closeTime.setVisibility(View.GONE);
		}
	}

	/**
	 * Listens for "android.offlinemsg.infos". When the device whose countdown is shown goes
	 * offline, it posts 804 to clear the timer label.
	 */
	public class DeviceOffLineReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DeviceDisplay device = (DeviceDisplay) intent.getSerializableExtra("device");
			// Only offline reports matter here. Online updates for any device are ignored.
			if (device.offLine) {
				if (timeDeviceId.equals(device.getDevice().getDeviceid())) {
					mHandle.sendEmptyMessage(804);
				}
			}
		}
	}
}
