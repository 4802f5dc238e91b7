/*
 * Binds the found speakers into list rows and turns a settings tap into an activation query. The
 * current speaker is whichever id is stored under the "devid" shared preference. Every bind reads
 * that preference, so writing it and calling notifyDataSetChanged moves the marker. The device
 * list is the caller's own object, so the caller changes it and refreshes the adapter, and the
 * adapter never edits it. A settings tap stores the id, shows a wait dialog and posts the query; a
 * reply is parsed and passed to the activity with the id, while a failed request only closes the
 * dialog.
 */
package com.dravovel.tbyt.searchdevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.setting.PwdParseDataUtil;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 一键配置搜到的新音响列表适配器。
 * 点一行：打开该音响的订阅频道（SearchDeviceActivity.jumpPinDao）；
 * 点设置图标：设为当前音响，联网查询是否设了设备密码，再交给 SearchDeviceActivity.setActivationData
 * （需要密码时弹密码框，验证通过后进入音响设置）。
 */
public class SearchDeviceAdapter extends BaseAdapter {

	private SearchDeviceActivity activity;
	private LayoutInflater layoutInflater;
	/** 按引用持有调用方的列表 */
	private List<DeviceDisplay> deviceList;

	public SearchDeviceAdapter(SearchDeviceActivity activity, List<DeviceDisplay> list) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.deviceList = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a row of it.
		return deviceList == null ? 0 : deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a new row is inflated and its views are cached in a ViewHolder tag,
		// and a recycled row reuses that tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.search_device_item, null);
			viewHolder.leftImg = (ImageView) convertView
					.findViewById(R.id.search_device_left_img);
			viewHolder.flagImg = (ImageView) convertView
					.findViewById(R.id.search_device_img_flag);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.search_device_name_tv);
			viewHolder.settingIcon = (TextView) convertView
					.findViewById(R.id.search_device_setting_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final DeviceDisplay item = deviceList.get(position);
		viewHolder.name.setText(item.getDevice().getDeviceName());
		// 当前选中的音响显示标记
		String curDevId = SharePreferenceDataUtil.getSharedStringData(activity, "devid");
		if (curDevId.equals(item.getDevice().getDeviceid())) {
			viewHolder.flagImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.flagImg.setVisibility(View.INVISIBLE);
		}
		// Both branches reset the backgrounds and the listener because a recycled row may still
		// carry another device's state; offline rows drop the listener and stop being clickable.
		if (item.isOffLine()) {
			viewHolder.leftImg.setBackgroundResource(R.drawable.dev_offline_left);
			viewHolder.settingIcon.setBackgroundResource(R.drawable.no_search_setting_icon);
			viewHolder.settingIcon.setOnClickListener(null);
			viewHolder.settingIcon.setClickable(false);
		} else {
			viewHolder.leftImg.setBackgroundResource(R.drawable.dev_online_left);
			viewHolder.settingIcon.setBackgroundResource(R.drawable.search_setting_icon);
			viewHolder.settingIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String devId = item.getDevice().getDeviceid();
					// A device without an id does nothing, and the stored current speaker is left
					// unchanged.
					if (StringUtils.isEmpty(devId)) {
						return;
					}
					SharePreferenceDataUtil.setSharedStringData(activity, "devid", devId);
					// Redraws at once so the marker moves to this row before the query result
					// arrives.
					notifyDataSetChanged();
					if (!DialogUtils.isShowWaitDialog()) {
						DialogUtils.showWaitDialog(activity, "加载中...", 10 * 1000);
					}
					getDevPwdState(devId);
				}
			});
		}
		// The row click uses the position captured at this bind; it is set again on every bind, so
		// recycled rows open the right entry.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.jumpPinDao(position);
			}
		});
		return convertView;
	}

	/**
	 * 设备密码联网查询，结果交给 SearchDeviceActivity.setActivationData
	 */
	private void getDevPwdState(final String devId) {
		String url = HttpClentLinkNet.getInstants().getActivationPath();
		AjaxParams params = new AjaxParams();
		params.put("deviceId", devId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// A null body is ignored. Otherwise the activity gets the parsed map
						// together with the id that was queried, not whatever id is stored later.
						if (t != null) {
							HashMap<String, String> obj = PwdParseDataUtil
									.paraseActivationResult(String.valueOf(t));
							activity.setActivationData(obj, devId);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
					}
				});
	}

	/**
	 * Holds the child views of one row so a recycled row does not look them up again.
	 */
	private final class ViewHolder {
		public ImageView leftImg;
		public ImageView flagImg;
		public TextView name;
		public TextView settingIcon;
	}
}
