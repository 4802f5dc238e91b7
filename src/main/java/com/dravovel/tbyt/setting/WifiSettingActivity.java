/*
 * Lets the user pick a nearby Wi-Fi network and send its name and password to the speaker stored
 * under "devid". startScan asks WifiAdmin to scan and posts message 1000 one second later. That
 * message rebuilds scanResults, resets the selection and installs a fresh SetWifiAdapter. The
 * connect button checks the input, marks the row with 102 and calls settingWifi on a worker
 * thread, which posts 1001 or 1002 back to mark the row 101 or 103 and clear isSetting. While
 * isSetting is true, scans, row taps and further sends are all ignored.
 */
package com.dravovel.tbyt.setting;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.device.DeviceListView;
import com.dravovel.tbyt.fast_connect.SetWifiAdapter;
import com.dravovel.tbyt.fast_connect.WifiAdmin;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.view.SettingTopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：给当前音箱设置家里的Wi-Fi
 * 手机连着音箱的热点时进入：扫描附近的Wi-Fi，选一个、输入密码，发给音箱，
 * 列表里选中的一行显示连接中、成功或失败
 */
public class WifiSettingActivity extends CActivity implements View.OnClickListener {
	private SettingTopView topView;
	private WifiAdmin mWifiAdmin;
	private SetWifiAdapter setWifiAdapter;
	private DeviceListView wifiListview;
	/**
	 * Replaced rather than cleared on each scan result, and it keeps only entries with a non-empty
	 * SSID, so its indices match the rows of the current adapter.
	 */
	private List<ScanResult> scanResults = new ArrayList<ScanResult>();
	private TextView ssidNameTxt;
	private EditText ssidPassEdt;
	private Button startConnect;
	/** 列表中选中的Wi-Fi位置，-1为未选 */
	private int selectIndex = -1;
	/** 是否正在给音箱设置 */
	private boolean isSetting = false;

	@Override
	protected void LoadFram() {
		setContentView(R.layout.wifiset_activity);

		topView = (SettingTopView) findViewById(R.id.wifiset_top);
		topView.setTitleStr(getResources().getString(R.string.set_wifi));
		topView.setRefreshFlag(1002);
		topView.setCallBack(new SettingTopView.SetCallBack() {

			@Override
			public void onRefresh() {
				startScan();
			}

			@Override
			public void onBackClick() {
				finish();
				overridePendingTransition(0, R.anim.new_push_right_out);
			}
		});

		wifiListview = (DeviceListView) findViewById(R.id.wifi_list);
		wifiListview.setonRefreshListener(new DeviceListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				startScan();
				// Closes the pull header at once; the list itself is only replaced when message
				// 1000 is handled a second later.
				wifiListview.onRefreshComplete();
			}
		});
		wifiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 列表头是下拉刷新的头部，位置要减去
				int pos = position - wifiListview.getHeaderViewsCount();
				// Taps on the header, past the end of the list, or during a send are ignored; with
				// one header row, tapping the first network gives position 1 and pos 0.
				if (isSetting || pos < 0 || pos >= scanResults.size()) {
					return;
				}
				selectIndex = pos;
				ssidNameTxt.setText(scanResults.get(pos).SSID);
				ssidPassEdt.setText("");
			}
		});

		ssidNameTxt = (TextView) findViewById(R.id.ssid_name);
		ssidPassEdt = (EditText) findViewById(R.id.ssid_pass);
		startConnect = (Button) findViewById(R.id.start_connect);
		startConnect.setOnClickListener(this);

		// startScan, called from InitView, relies on this WifiAdmin and the views above, so
		// LoadFram has to run first.
		mWifiAdmin = new WifiAdmin(WifiSettingActivity.this);
	}

	@Override
	protected void setId() {

	}

	@Override
	protected void InitView() {
		startScan();
	}

	/** 扫描附近的Wi-Fi，1秒后取结果 */
	private void startScan() {
		if (isSetting) {
			return;
		}
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(WifiSettingActivity.this, "加载中");
		}
		mWifiAdmin.startScan();
		// The results are read when message 1000 is handled a second later, and that same step
		// dismisses the wait dialog.
		handler.sendEmptyMessageDelayed(1000, 1000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				List<ScanResult> list = mWifiAdmin.getWifiList();
				scanResults = new ArrayList<ScanResult>();
				if (list != null) {
					for (ScanResult sr : list) {
						if (sr != null && StringUtils.isNotEmpty(sr.SSID)) {
							scanResults.add(sr);
						}
					}
				}
				// The old index would point into the replaced list, so the selection and the shown
				// SSID are reset.
				selectIndex = -1;
				ssidNameTxt.setText("");
				setWifiAdapter = new SetWifiAdapter(WifiSettingActivity.this, scanResults);
				wifiListview.setAdapter(setWifiAdapter);
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				break;
			case 1001:
				// 设置成功
				isSetting = false;
				// arg1 holds the row index captured when the send started; it still matches the
				// list because scans and row taps are blocked while isSetting is true.
				setWifiAdapter.setSelect(msg.arg1, 101);
				setWifiAdapter.notifyDataSetChanged();
				Toast.makeText(WifiSettingActivity.this, "设置成功！音箱将连接到" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 1002:
				// 设置失败
				isSetting = false;
				setWifiAdapter.setSelect(msg.arg1, 103);
				setWifiAdapter.notifyDataSetChanged();
				Toast.makeText(WifiSettingActivity.this, "设置失败！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_connect:
			if (isSetting) {
				break;
			}
			final String ssidName = ssidNameTxt.getText().toString();
			final String ssidPass = ssidPassEdt.getText().toString();
			if (selectIndex < 0 || StringUtils.isEmpty(ssidName)) {
				Toast.makeText(WifiSettingActivity.this, "Wifi名称不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}
			// 只有不加密的Wi-Fi可以不输密码
			boolean isOpen = "[ESS]".equalsIgnoreCase(scanResults.get(selectIndex).capabilities);
			// The password may be empty only when capabilities is exactly "[ESS]", ignoring case;
			// a string carrying any security flag such as WPA needs one.
			if (!isOpen && StringUtils.isEmpty(ssidPass)) {
				Toast.makeText(WifiSettingActivity.this, "Wifi密码不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}
			isSetting = true;
			// Captured as final for the worker thread, which reports it back in arg1.
			final int index = selectIndex;
			setWifiAdapter.setSelect(index, 102);
			setWifiAdapter.notifyDataSetChanged();
			final String deviceId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
			new Thread(new Runnable() {
				public void run() {
					// Runs off the main thread; the result goes back through the handler so the
					// adapter and Toast calls happen on the main thread.
					boolean flag = DeviceControlImpl.getInstance(deviceId).settingWifi(ssidName, ssidPass);
					Message msg = new Message();
					msg.what = flag ? 1001 : 1002;
					msg.arg1 = index;
					msg.obj = ssidName;
					handler.sendMessage(msg);
				}
			}).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending delayed scan message so its handler does not rebuild the list after the
		// activity is gone.
		handler.removeMessages(1000);
		super.onDestroy();
	}
}
