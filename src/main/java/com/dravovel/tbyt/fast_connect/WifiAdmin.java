package com.dravovel.tbyt.fast_connect;

import java.util.List;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.dravovel.tbyt.log.LogUtils;

/**
 * @ClassName: WifiAdmin
 * @Description: WiFi管理: 扫描附近的WiFi并取扫描结果
 */
public class WifiAdmin {

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 开始扫描WiFi
	 */
	public void startScan() {
		if (mWifiManager == null) {
			return;
		}
		try {
			mWifiManager.startScan();
		} catch (Exception e) {
			// 缺少定位权限等情况下扫描不可用, 列表为上次的结果
			LogUtils.e(e);
		}
	}

	/**
	 * 得到最近一次扫描到的WiFi列表, 取不到时返回null
	 */
	public List<ScanResult> getWifiList() {
		if (mWifiManager == null) {
			return null;
		}
		try {
			return mWifiManager.getScanResults();
		} catch (Exception e) {
			LogUtils.e(e);
			return null;
		}
	}
}
