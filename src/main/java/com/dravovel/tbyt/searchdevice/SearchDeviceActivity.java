/*
 * Runs the screen that sends Wi-Fi credentials to nearby devices through the elian
 * smart-connection calls and then lists the devices that came online during the search. LoadFram
 * reads the network name and password from the launching intent, starts the search, and registers
 * a countdown receiver. startSearchDev snapshots the devices already online (message 1000), then a
 * background thread advances a 45-second progress bar and asks the handler every 3 seconds
 * (message 1001) to show only online devices missing from that snapshot. The remaining methods
 * check a device's password state on the server before opening the settings screen. onDestroy
 * stops the thread, the smart connection and the receiver.
 */
package com.dravovel.tbyt.searchdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.device.DeviceListView;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.pingdao.PingDaoActivity;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.setting.PwdParseDataUtil;
import com.dravovel.tbyt.setting.SettingActivity1;
import com.dravovel.tbyt.util.CheckPassWordUtil;
import com.dravovel.tbyt.util.CheckPassWordUtil.CheckPwdCallBack;
import com.dravovel.tbyt.util.DeviceUtil;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.view.DialogShow;
import com.dravovel.tbyt.view.ICallBack;
import com.dravovel.tbyt.view.PwdInputDialog;
import com.dravovel.tbyt.view.PwdInputDialog.OnDialogClickListener;
import com.dravovel.tbyt.view.SearchDevicesView;
import com.mediatek.elian.ElianNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchDeviceActivity extends CActivity implements
		OnClickListener {
	private SearchDevicesView searchDeviceView;
	private ImageView searchDevBackImg;
	private LinearLayout searchDevListLly;
	private LinearLayout noSearchDevListLly;
	private DeviceListView listView;
	private SearchDeviceAdapter searchAdapter;
	private ElianNative elian;
	private String ssidName; // 无线名字
	private String ssidPass; // 无线密码
	/**
	 * Static and handed to the adapter as the same instance, so the handler's clear/add calls
	 * followed by notifyDataSetChanged refresh the visible list; jumpPinDao indexes into it by row
	 * position.
	 */
	public static List<DeviceDisplay> deviceList = new ArrayList<DeviceDisplay>();
	private TextView topTitleTxt;
	private ImageView wifi_to_main;
	/**
	 * Set only by the wifi_to_main button; being static, it stays true after this activity is
	 * gone.
	 */
	public static boolean is_wifi_to_main = false;
	private String mConnectedSsid;
	private WifiManager mWifiManager;

	@Override
	protected void setId() {

	}

	@Override
	protected void InitView() {
	}

	@Override
	protected void LoadFram() {
		setContentView(R.layout.search_device_activity);
		elian = new ElianNative();
		// Both extras are read without checks, so the launching intent must carry a bundle with
		// ssidName and ssidPass.
		ssidName = this.getIntent().getExtras().getString("ssidName");
		ssidPass = this.getIntent().getExtras().getString("ssidPass");
		System.out.println(ssidName);
		searchDeviceView = (SearchDevicesView)this.findViewById(R.id.search_device_view);
		// Views, and ViewGroups especially, may skip onDraw when this flag is set; clearing it
		// lets the search animation draw its progress.
		searchDeviceView.setWillNotDraw(false);
		searchDevListLly = (LinearLayout) this
				.findViewById(R.id.search_dev_list_lly);
		listView = (DeviceListView) this
				.findViewById(R.id.search_device_list_view);
		searchAdapter = new SearchDeviceAdapter(this, deviceList);
		searchDevBackImg = (ImageView) this
				.findViewById(R.id.search_dev_back_img);
		searchDevBackImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topTitleTxt = (TextView) this.findViewById(R.id.search_dev_title);
		wifi_to_main = (ImageView) findViewById(R.id.wifi_to_main);
		wifi_to_main.setOnClickListener(this);

		listView.setAdapter(searchAdapter);
		// The center control either restarts a finished search or, through onCallBack, ends the
		// current one: the smart connection stops and one final list refresh runs.
		searchDeviceView
				.setClickStart(new SearchDevicesView.OnClickCenterStart() {
					@Override
					public void onClickeStart(boolean isStart) {
						System.out.println("onClickeStart>>>" + progress);
						// is_mt_wifi is true while a search is active, so tapping during a search
						// does not start a second progress thread.
						if (!is_mt_wifi) {
							startSearchDev();
						}
					}

					@Override
					public void onCallBack() {
						System.out.println("onCallBack>>>" + progress);
						is_mt_wifi = false;
						elian.StopSmartConnection();
						handler.sendEmptyMessage(1001);
					}
				});
		// The search starts on entry without waiting for a tap.
		startSearchDev();
		cutdownReceiver = new CutDownTimeReceiver();
		// Countdown broadcasts are received only while this activity exists; onDestroy unregisters
		// the receiver.
		IntentFilter infoFilter = new IntentFilter("android.cutdowntime.info");
		registerReceiver(cutdownReceiver, infoFilter);

	}

	private void startSearchDev() {
		// Resets the counter before the thread starts so that a restarted search runs the full 450
		// ticks again.
		progress = 0;
		is_mt_wifi = true;
		// Message 1000 takes the before-search snapshot; it runs on the main thread well before
		// the first 1001 message, which comes after 30 ticks.
		handler.sendEmptyMessage(1000);
		// The empty third argument and the null first argument are passed through unchanged; the
		// credentials come from the intent.
		elian.InitSmartConnection(null, 1, 1);
		elian.StartSmartConnection(ssidName, ssidPass, "");
		searchDeviceView.setSearching(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 450 ticks at 100 ms is about 45 seconds; a refresh every 30 ticks gives one list
				// update every 3 seconds, 15 in all. is_out ends the loop within one tick once the
				// activity is destroyed.
				while (progress < 450 && !is_out) {
					if (progress < 450) {
						progress++;
					}
					if (progress % 30 == 0) {
						handler.sendEmptyMessage(1001);
					}
					// Called from the worker thread, not the main thread;
					// SearchDevicesView.setProgress must be able to handle that.
					searchDeviceView.setProgress(progress);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private int progress = 0;

	private List<DeviceDisplay> deviceList_old = new ArrayList<DeviceDisplay>();
	private List<DeviceDisplay> tempdeviceList = new ArrayList<DeviceDisplay>();
	private String timeDeviceId = "";
	private int totalTime = 0;
	private PwdInputDialog dialog = null;
	private PwdInputDialog fdialog = null;
	private boolean is_mt_wifi = false;
	private boolean is_out = false;
	/**
	 * Runs on the main thread, so every change to the adapter's list and to view visibility
	 * happens here rather than in the progress thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// remember the devices already online before the search starts
			case 1000:
				tempdeviceList.clear();
				tempdeviceList.addAll(filterArrayList(FrameService
						.getDeviceList()));
				deviceList_old.clear();
				if (tempdeviceList.size() > 0) {
					for (int i = 0; i < tempdeviceList.size(); i++) {
						if (!tempdeviceList.get(i).isOffLine()) {
							deviceList_old.add(tempdeviceList.get(i));
						}
					}
				}
				System.out.println("搜索音响前有" + deviceList_old.size());
				break;
			// show the online devices that were not there before the search
			case 1001:
				tempdeviceList.clear();
				tempdeviceList.addAll(filterArrayList(FrameService
						.getDeviceList()));
				System.out.println("获取音响列表>>>>" + tempdeviceList.size());
				deviceList.clear();
				// With no devices online before the search there is nothing to exclude, so every
				// online device is shown. Example: baseline {A}; now A and B online, C offline, so
				// only B is listed.
				if (deviceList_old == null || deviceList_old.size() <= 0) {
					if (tempdeviceList != null && tempdeviceList.size() > 0) {
						for (int i = 0; i < tempdeviceList.size(); i++) {
							if (!tempdeviceList.get(i).isOffLine()) {
								deviceList.add(tempdeviceList.get(i));
							}
						}
					}
				} else {
					for (int i = 0; i < tempdeviceList.size(); i++) {
						if (is_new_device(tempdeviceList.get(i).getDevice()
								.getDeviceid())
								&& !tempdeviceList.get(i).isOffLine()) {
							deviceList.add(tempdeviceList.get(i));
						}
					}
				}
				// The list panel is hidden while nothing new has appeared, so the user sees either
				// results or the search animation only.
				if (deviceList != null && deviceList.size() > 0) {
					searchAdapter.notifyDataSetChanged();
					searchDevListLly.setVisibility(View.VISIBLE);
				} else {
					searchDevListLly.setVisibility(View.GONE);
				}
				break;

			}

		}

	};

	/**
	 * Linear scan of the baseline by device id; TextUtils.equals also treats two null ids as
	 * equal.
	 */
	private boolean is_new_device(String id) {
		boolean is_new = true;
		for (int j = 0; j < deviceList_old.size(); j++) {
			if (TextUtils.equals(id, deviceList_old.get(j).getDevice().getDeviceid())) {
				is_new = false;
			}
		}
		return is_new;
	}

	/**
	 * 过滤list中重复的数据
	 */
	private List<DeviceDisplay> filterArrayList(List<DeviceDisplay> templist) {
		// Removes later entries that repeat an earlier id or have an empty id, in place, stepping
		// j back and shrinking len after each removal. Example: ids [A, B, A, ""] lose the second
		// A and then the empty one, leaving [A, B]. The first entry is compared but never removed
		// itself. The list passed in is modified and returned.
		int len = templist.size();
		for (int i = 0; i < len - 1; i++) {
			DeviceDisplay temp = templist.get(i);
			for (int j = i + 1; j < len; j++) {
				if (StringUtils.isNotEmpty(templist.get(j).getDevice()
						.getDeviceid())) {
					if (templist.get(j).getDevice().getDeviceid()
							.equals(temp.getDevice().getDeviceid())) {
						templist.remove(j);
						j--;
						len--;
					}
				} else {
					templist.remove(j);
					j--;
					len--;
				}

			}
		}
		return templist;
	}

	/**
	 * getSSID wraps UTF-8 names in double quotes, so the YT- prefix is matched both with and
	 * without the leading quote.
	 */
	private boolean isCurrentConnWifi() {
		WifiManager wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		boolean flag = false;
		String prefix1 = "\"YT-";
		String prefix2 = "YT-";
		String str = "\"";
		if (wifiInfo != null) {
			String ssid = wifiInfo.getSSID();
			if (ssid != null) {
				if (ssid.startsWith(str)) {
					flag = ssid.startsWith(prefix1);
				} else {
					flag = ssid.startsWith(prefix2);
				}
			}
		}
		return flag;
	}

	/**
	 * Asks the server for the password state of devId; only a non-null success body reaches
	 * setActivationData, and failures take no further action.
	 */
	private void getDevPwdState(final String devId) {
		String url = HttpClentLinkNet.getInstants().getActivationPath();
		AjaxParams params = new AjaxParams();
		params.put("deviceId", devId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						if (t != null) {
							HashMap<String, String> obj = PwdParseDataUtil
									.paraseActivationResult(String.valueOf(t));
							setActivationData(obj, devId);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	private class CutDownTimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for any device other than the one stored under "devid" are ignored.
			timeDeviceId = intent.getStringExtra("deviceId");
			if (!timeDeviceId.equals(SharePreferenceDataUtil
					.getSharedStringData(SearchDeviceActivity.this, "devid"))) {
				return;
			}
			int totalSeconds = intent.getIntExtra("totalTime", 0);
			// Whole minutes by integer division: 125 seconds becomes 2.
			totalTime = totalSeconds / 60;
		}
	}

	private CutDownTimeReceiver cutdownReceiver;

	public void setActivationData(HashMap<String, String> valueMap, String devid) {
		String rt = valueMap.get("rt");
		// rt equal to "1" marks the device as password-protected; any other value, including a
		// missing key, clears the flag and opens settings at once.
		if ("1".equals(rt)) {
			SharePreferenceDataUtil.setSharedBooleanData(this, devid + "setpwd",
					true);
			String pwdT = SharePreferenceDataUtil.getSharedStringData(this,
					devid + "pwd");
			// With no saved password the user must type one; with a saved one it is checked
			// silently via checkPwd with isFirst false.
			if (StringUtils.isEmpty(pwdT)) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				dialog = new PwdInputDialog(this, PwdInputDialog.TYPE_INPUT_PWD);
				dialog.setOnDialogClickListener(new OnDialogClickListener() {

					@Override
					public void onClickConfirmListener(String retInfo) {
						// isFirst true tells checkPwd that this dialog is already on screen, so a
						// wrong password only switches it to its error state.
						checkPwd(SearchDeviceActivity.this, retInfo, true);
						if (!DialogUtils.isShowWaitDialog()) {
							DialogUtils.showWaitDialog(
									SearchDeviceActivity.this, "加载中...",
									10 * 1000);
						}
					}

					@Override
					public void forgetPwdClick() {
						fdialog = new PwdInputDialog(SearchDeviceActivity.this, PwdInputDialog.TYPE_FORGET_PWD);
						fdialog.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickConfirmListener(String retInfo) {
								String deviceId = DeviceUtil.getInstance(
										SearchDeviceActivity.this).getCurDeviceId();
								// The reset code is the last six characters of the current device
								// id, compared ignoring case: an id ending "a1b2c3" accepts
								// "A1B2C3". The id comes from DeviceUtil, not from devid.
								String mac = deviceId.substring(
										deviceId.length() - 6, deviceId.length());
								if (mac.equalsIgnoreCase(retInfo)) {
									closePwdCheck(deviceId);
								} else {
									fdialog.setCallBackInfo(PwdInputDialog.TYPE_FORGET_PWD);
								}
							}

							@Override
							public void forgetPwdClick() {

							}

							@Override
							public void onClickCancel() {
								fdialog.myDismiss();

							}
						});
						fdialog.show();
					}

					@Override
					public void onClickCancel() {
						dialog.myDismiss();
					}
				});
				dialog.show();
			} else {
				// No wait dialog is shown here, since the check runs without user input.
				checkPwd(this, pwdT, false);
			}
		} else {
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
			Log.i("zhjh", "2==>devid==>" + devid + "setpwd");
			SharePreferenceDataUtil.setSharedBooleanData(this, devid + "setpwd",
					false);
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity1.class);
			startActivity(intent);
			overridePendingTransition(R.anim.new_push_right_in,
					R.anim.new_push_left_out);
		}
	}

	// 取消密码验证
	private void closePwdCheck(final String devId) {
		// Sends devId to the cancel URL; only a non-null success body reaches canelPwdData.
		String url = HttpClentLinkNet.getInstants().getPwdCancelUrl();
		AjaxParams params = new AjaxParams();
		params.put("deviceId", devId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						if (t != null) {
							HashMap<String, String> obj = PwdParseDataUtil
									.paraseActivationResult(String.valueOf(t));
							canelPwdData(obj, devId);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	public void canelPwdData(HashMap<String, String> valueMap, String devid) {
		String rt = valueMap.get("rt");
		// On success the saved password and the protected flag for devid are both cleared, so
		// later checks on this phone no longer find a saved password.
		if ("1".equals(rt)) {
			if (fdialog != null) {
				fdialog.myDismiss();
			}
			SharePreferenceDataUtil.setSharedStringData(SearchDeviceActivity.this,
					devid + "pwd", "");
			SharePreferenceDataUtil.setSharedBooleanData(SearchDeviceActivity.this,
					devid + "setpwd", false);
			DialogShow.dialogShow3(SearchDeviceActivity.this, "提示",
					"成功！原密码已被重置，密码功能已关闭！", new ICallBack() {
						@Override
						public boolean OnCallBackDispath(boolean bSucceed,
								Object obj) {
							return false;
						}
					});
		} else {
			DialogShow.showMessage(SearchDeviceActivity.this, "取消密码验证失败");
		}
	}

	/**
	 * Result "1" closes the password and wait dialogs and opens settings; "3" opens settings
	 * without closing them; anything else means rejection.
	 */
	public void checkPwd(final Context cxt, String pwd, final boolean isFirst) {
		CheckPassWordUtil.getInstance(cxt, pwd).setCallback(
				new CheckPwdCallBack() {
					@Override
					public void checkPwd(String result, String pwd) {
						if ("1".equals(result)) {
							if (dialog != null) {
								dialog.dismiss();
							}
							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
							Intent intent = new Intent();
							intent.setClass(cxt, SettingActivity1.class);
							startActivity(intent);
							overridePendingTransition(
									R.anim.new_push_right_in,
									R.anim.new_push_left_out);
						} else if ("3".equals(result)) {
							Intent intent = new Intent();
							intent.setClass(cxt, SettingActivity1.class);
							startActivity(intent);
							overridePendingTransition(
									R.anim.new_push_right_in,
									R.anim.new_push_left_out);
						} else {
							// A rejected typed password reuses the existing dialog, while a
							// rejected saved password gets a new dialog built with the same
							// confirm, forgot and cancel handling as setActivationData.
							if (isFirst) {
								if (DialogUtils.isShowWaitDialog()) {
									DialogUtils.dismissDialog();
								}
								dialog.setCallBackInfo(PwdInputDialog.TYPE_INPUT_PWD);
							} else {
								dialog = new PwdInputDialog(
										SearchDeviceActivity.this, PwdInputDialog.TYPE_INPUT_PWD);
								dialog.setOnDialogClickListener(new OnDialogClickListener() {

									@Override
									public void onClickConfirmListener(
											String retInfo) {
										SearchDeviceActivity.this.checkPwd(SearchDeviceActivity.this, retInfo,
												true);
										if (!DialogUtils.isShowWaitDialog()) {
											DialogUtils.showWaitDialog(
													SearchDeviceActivity.this,
													"加载中...", 10 * 1000);
										}
									}

									@Override
									public void forgetPwdClick() {
										fdialog = new PwdInputDialog(SearchDeviceActivity.this, PwdInputDialog.TYPE_FORGET_PWD);
										fdialog.setOnDialogClickListener(new OnDialogClickListener() {

											@Override
											public void onClickConfirmListener(String retInfo) {
												String deviceId = DeviceUtil.getInstance(SearchDeviceActivity.this).getCurDeviceId();
												String mac = deviceId.substring(deviceId.length() - 6, deviceId.length());
												if (mac.equalsIgnoreCase(retInfo)) {
													closePwdCheck(deviceId);
												} else {
													fdialog.setCallBackInfo(PwdInputDialog.TYPE_FORGET_PWD);
												}
											}

											@Override
											public void forgetPwdClick() {

											}
											@Override
											public void onClickCancel() {
												fdialog.myDismiss();

											}
										});
										fdialog.show();
									}

									@Override
									public void onClickCancel() {
										dialog.myDismiss();
									}
								});
								dialog.show();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_to_main:
			// The static flag is set before the broadcast so that receivers of
			// Constants.ACTIVITY_CLOSE can already read it.
			is_wifi_to_main = true;
			Intent mIntent = new Intent(Constants.ACTIVITY_CLOSE);
			sendBroadcast(mIntent);
			finish();
			break;
		}
	}

	public void jumpPinDao(int pos) {
		Intent intent = new Intent();
		intent.setClass(SearchDeviceActivity.this, PingDaoActivity.class);
		intent.putExtra("deviceId", deviceList.get(pos).getDevice());
		// CLEAR_TOP brings an existing PingDaoActivity to the front and closes the activities
		// above it instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Stops the progress loop; the thread itself is not joined.
		is_out = true;
		elian.StopSmartConnection();
		if (cutdownReceiver != null) {
			unregisterReceiver(cutdownReceiver);
			// Nulling the field prevents a second unregister, which would throw
			// IllegalArgumentException.
			cutdownReceiver = null;
		}
		super.onDestroy();
	}
}
