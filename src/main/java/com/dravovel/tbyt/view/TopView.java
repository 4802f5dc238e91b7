/*
 * Header bar that inflates top_view and shows the current device's name with an online, offline or
 * telnet marker, a play icon that spins while the device reports PLAYING, and a red dot when a
 * firmware or app update is pending. Status changes are queued as mHandler messages 101 to 105 and
 * applied to the views there. Three broadcast receivers, registered on attach and unregistered on
 * detach, refresh the status, the red dot and the animation. The shared `device` field is re-read
 * from FrameService by the saved "devid" in several places, so whichever path ran last decides
 * what it holds.
 */
package com.dravovel.tbyt.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hzlh.cloudbox.deviceinfo.DeviceInfoListener;
import com.hzlh.cloudbox.model.SoundBoxInfo;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.device.DeviceListActivity;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.UpdateItem;
import com.dravovel.tbyt.play.PlayMainActivity;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.setting.AboutMeParseUtil;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.TimerUtils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TopView extends LinearLayout {
	private Context cxt;
	private TopCallBack callback = null;
	/**
	 * Starts at -1; 105 is the pulled-up mode, which hides the menu, play and red-dot views and
	 * makes a device tap close the activity instead of opening the device list.
	 */
	private int flag = -1;
	private ImageView menueImg;
	private ImageView playImg;
	private LinearLayout playDiskLly;
	private LinearLayout deviceLly;
	private TextView devNameTxt;
	private ImageView offlineImg;
	/**
	 * Read from the preference key deviceid + "telnet"; for an offline device it selects message
	 * 103 instead of 102.
	 */
	private boolean isTelnet = false;
	/**
	 * Overwritten by the constructor, the play click, both device receivers and startOrStopAnim,
	 * so handler cases read whatever value was stored last.
	 */
	private DeviceDisplay device = null;
	private DeviceOffLineReceiver deviceReceiver = null;
	private DeviceUpdateStateReceiver devUpdateStateReceiver = null;	
	private PlayStateReceiver playStateReceiver = null;
	private Animation operatingAnim;
	private ImageView firmwareRedDot;
	/**
	 * Empty until a version response supplies a "url"; a non-empty value is what makes
	 * isShowRedDot show the firmware dot.
	 */
	private String hardUpdateUrl = "";
	/**
	 * Forwarded as the "proCode" extra when the device list is opened.
	 */
	private String proCode;
	public TopView(final Context ct, AttributeSet attrs) {
		super(ct, attrs);
		cxt = ct;
		
		LayoutInflater inflater = (LayoutInflater) ct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.top_view, this);
		
		menueImg = (ImageView) findViewById(R.id.menue_img);
		menueImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requires setCallBack to have been called before the menu icon is tapped.
				callback.onMenueClick();
			}
		});
		playImg = (ImageView) findViewById(R.id.play_img);
		playDiskLly = (LinearLayout) findViewById(R.id.play_disk_lly_1);
		playDiskLly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				String deviceId = SharePreferenceDataUtil.getSharedStringData(cxt, "devid");
				// Looks the device up fresh on each tap, so the extras reflect the current play
				// info rather than the state at construction.
				device = FrameService.getCurrentDevice(deviceId, false);
				String zjId = "";
				String providerCode = "";
				SoundBoxInfo playInfo = null;
				if (device != null) {
					playInfo = DeviceInfoListener.getCurrentPlayInfo(deviceId);
					if (playInfo != null) {
						zjId = playInfo.getColumnId();
						providerCode = playInfo.getProviderCode();
					}
				}
				Intent intent = new Intent(cxt, PlayMainActivity.class);
				intent.putExtra("zjId", zjId);
				intent.putExtra("pCode", providerCode);
				// Example: with no device, playInfo stays null, so zjId and pCode are "" and
				// isNull is true; a device reporting NO_MEDIA_PRESENT also gives isNull true.
				if (playInfo == null || "ERROR".equals(playInfo.getState()) || "NO_MEDIA_PRESENT".equals(playInfo.getState())) {
					intent.putExtra("isNull", true);
				} else {
					intent.putExtra("isNull", false);
				}
				cxt.startActivity(intent);
				((Activity)cxt).overridePendingTransition(R.anim.new_push_right_in, R.anim.new_push_left_out);				
			}
		});
	
		deviceLly = (LinearLayout) findViewById(R.id.device_name_lly);
		devNameTxt = (TextView) findViewById(R.id.device_name_txt);
		deviceLly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click acts only when TimerUtils.isIntervalLongEnough() returns true. Both
				// branches cast cxt to Activity, so this view has to be inflated in an Activity.
				if (TimerUtils.isIntervalLongEnough()) {
					// In pulled-up mode the tap closes the current screen with an upward slide;
					// otherwise it opens DeviceListActivity sliding in from below.
					if (flag == 105) {
						stopAnim();
						((Activity) cxt).finish();
						((Activity) cxt).overridePendingTransition(
								0, R.anim.new_push_up_out);		
					} else {
						stopAnim();
						Intent intent = new Intent(cxt, DeviceListActivity.class);
						intent.putExtra("proCode", proCode);
						cxt.startActivity(intent);
						((Activity) cxt).overridePendingTransition(
								R.anim.new_push_up_in, 0);		
					}		
				}	
			}
		});
		offlineImg = (ImageView) findViewById(R.id.offline_img);
		// Chooses the initial status: online gives 101, offline with telnet gives 103, and offline
		// otherwise gives 102. The message is queued, so it is handled after the constructor
		// returns and the views are found.
		device = FrameService.getCurrentDevice(SharePreferenceDataUtil.getSharedStringData(cxt, "devid"), true);
		if (device != null) {
			isTelnet = SharePreferenceDataUtil.getSharedBooleanData(cxt, device.getDevice().getDeviceid() + "telnet");
			if (device.isOffLine()){
				if (isTelnet) {
					Message msg = new Message();
					msg.what = 103;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 102;
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 101;
				mHandler.sendMessage(msg);
			}
		}
		// Must be found before isShowRedDot runs just below, since that method sets its
		// visibility.
		firmwareRedDot = (ImageView) findViewById(R.id.firmware_red_dot);
		// With a device, the server reply sets hardUpdateUrl and then refreshes the dot; without
		// one, hardUpdateUrl is still empty here, so only the "isnewmsg" preference can show the
		// dot.
		if (device != null) {
			sendDeviceVersionReq(device.getDevice().getModel(), device.getDevice().getHwvers(), device.getDevice().getSoftvers());
		} else {
			isShowRedDot();
		}
		// 加载动画
		operatingAnim = AnimationUtils.loadAnimation(ct, R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		// A 3000 ms rotation with a linear interpolator, so the icon spins at constant speed.
		operatingAnim.setDuration(3000);
		operatingAnim.setInterpolator(lin);
		startOrStopAnim();
		// Broadcasts "cloundbox.play.devchange" with no extras each time a TopView is built.
		sendDevChange();
	}
	public void setCallBack(TopCallBack callback) {
		this.callback = callback;
	}
	private void sendDevChange() {
		Intent infoIntent = new Intent("cloundbox.play.devchange");
		cxt.sendBroadcast(infoIntent);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg){
			switch (msg.what) {
			case 104:
				if (device.getDevice() != null) {
					if (flag == 105) {
						deviceLly.setBackgroundResource(R.drawable.top_pull_up_style);
					} else {
						deviceLly.setBackgroundResource(R.drawable.top_pull_down_style);
					}
					offlineImg.setVisibility(View.GONE);
					devNameTxt.setText(device.getDevice().getDeviceName());
					devNameTxt.setTextColor(cxt.getResources().getColor(R.color.c_7d7d7d));
				}
				break;
			// Hides the menu, play icon, play disk and red dot and stops the spin; a later setFlag
			// with another value does not make these visible again.
			case 105:
				deviceLly.setBackgroundResource(R.drawable.top_pull_up_style);
				menueImg.setVisibility(View.INVISIBLE);
				stopAnim();
				playImg.setVisibility(View.GONE);
				playDiskLly.setVisibility(View.GONE);
				firmwareRedDot.setVisibility(View.INVISIBLE);
				break;
			case 101:
				if (device != null && device.getDevice() != null) {
					if (flag == 105) {
						deviceLly.setBackgroundResource(R.drawable.top_pull_up_style);
					} else {
						deviceLly.setBackgroundResource(R.drawable.top_pull_down_style);
					}
					offlineImg.setVisibility(View.VISIBLE);
					offlineImg.setBackgroundResource(R.drawable.pull_down_online);
					devNameTxt.setText(cxt.getResources().getString(R.string.online_txt) + device.getDevice().getDeviceName());
					devNameTxt.setTextColor(cxt.getResources().getColor(R.color.black));
				}
				break;
			case 102:
				if (device != null) {
					if (flag == 105) {
						deviceLly.setBackgroundResource(R.drawable.top_pull_up_style);
					} else {
						deviceLly.setBackgroundResource(R.drawable.top_pull_down_style);
					}
					offlineImg.setVisibility(View.VISIBLE);
					offlineImg.setBackgroundResource(R.drawable.pull_down_offline);
					devNameTxt.setText(cxt.getResources().getString(
							R.string.offline_txt)
							+ device.getDevice().getDeviceName());
					devNameTxt.setTextColor(cxt.getResources().getColor(R.color.black));
				}
				break;
			case 103:
				if (device != null && device.getDevice() != null) {
					if (flag == 105) {
						deviceLly.setBackgroundResource(R.drawable.top_pull_up_style);
					} else {
						deviceLly.setBackgroundResource(R.drawable.top_pull_down_style);
					}
					offlineImg.setVisibility(View.VISIBLE);
					offlineImg.setBackgroundResource(R.drawable.pull_down_telnet);
					devNameTxt.setText(cxt.getResources().getString(R.string.telnet_txt) + device.getDevice().getDeviceName());
					devNameTxt.setTextColor(cxt.getResources().getColor(R.color.black));
				}
				break;
			}
		};
	};
	// 设备上线广播
	private class DeviceOffLineReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "device" extra sets the field to null and sends no message.
			// startOrStopAnim then replaces the broadcast copy with the FrameService lookup.
			device = (DeviceDisplay) intent.getSerializableExtra("device");
			if (device != null) {
				isTelnet = SharePreferenceDataUtil.getSharedBooleanData(context, device.getDevice().getDeviceid() + "telnet");
				Message msg = new Message();
				if (device.offLine == true) {
					if (isTelnet) {
						msg.what = 103;
					} else {
						msg.what = 102;
					}
				} else {
					msg.what = 101;
				}
				mHandler.sendMessage(msg);
				startOrStopAnim();
			}
		}
	};
	/**
	 * 根据固件信息 和新版本软件 是否提示升级固件红点
	 */
	private class DeviceUpdateStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the device and repeats the version request, so the dot follows the current
			// device's model, hardware and software versions.
			device = FrameService.getCurrentDevice(SharePreferenceDataUtil.getSharedStringData(cxt, "devid"), true);
			if (device != null) {
				sendDeviceVersionReq(device.getDevice().getModel(), device.getDevice().getHwvers(), device.getDevice().getSoftvers());
			} else {
				isShowRedDot();
			}
		}
	}
	/**
	 * 根据播放状态 启动或者是停止播放动画
	 */
	private class PlayStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			startOrStopAnim();
		}
	}
	/**
	 * Each receiver is registered only while its field is null, so repeated calls do not register
	 * twice; unregistering clears the fields, letting a later attach register again.
	 */
	public void registerReceiverTopView() {
		if (deviceReceiver == null) {
			deviceReceiver = new DeviceOffLineReceiver();
			IntentFilter infoFilter = new IntentFilter();
			infoFilter.addAction("android.offlinemsg.infos");
			registerAppReceiver(deviceReceiver, infoFilter);
		}
		if (devUpdateStateReceiver == null) {
			devUpdateStateReceiver = new DeviceUpdateStateReceiver();
			IntentFilter infoFilter = new IntentFilter();
			infoFilter.addAction("android.device.state");
			registerAppReceiver(devUpdateStateReceiver, infoFilter);
		}
		if (playStateReceiver == null) {
			playStateReceiver = new PlayStateReceiver();
			IntentFilter infoFilter = new IntentFilter();
			infoFilter.addAction("cloundbox.play.state");
			registerAppReceiver(playStateReceiver, infoFilter);
		}
	}
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 an export flag is required; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out of these receivers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			cxt.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			cxt.registerReceiver(receiver, filter);
		}
	}
	public void unregisterReceiverTopView() {
		if (deviceReceiver != null) {
			cxt.unregisterReceiver(deviceReceiver);
			deviceReceiver = null;
		}
		if (devUpdateStateReceiver != null) {
			cxt.unregisterReceiver(devUpdateStateReceiver);
			devUpdateStateReceiver = null;
		}
		if (playStateReceiver != null) {
			cxt.unregisterReceiver(playStateReceiver);
			playStateReceiver = null;
		}
	}
	public interface TopCallBack {
		public void onMenueClick();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startOrStopAnim();
		registerReceiverTopView();
		if (device != null) {
			sendDeviceVersionReq(device.getDevice().getModel(), device.getDevice().getHwvers(), device.getDevice().getSoftvers());
		} else {
			isShowRedDot();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		// Receivers are removed before the superclass detaches, so no broadcast updates this view
		// after it leaves the window.
		unregisterReceiverTopView();
		super.onDetachedFromWindow();
	}
	public int getFlag() {
		return flag;
	}
	/**
	 * Only 105 triggers a handler message; any other value changes later background and red-dot
	 * choices only.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
		if (flag == 105) {// 界面上拉
			Message msg = new Message();
			msg.what = 105;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Posts boxModel, hardNo and softNo to the update path; on success the reply text, or "" when
	 * it is null, is parsed by AboutMeParseUtil and passed to firmwareVersion.
	 */
	public void sendDeviceVersionReq(String mode, String hardNo, String softNo) {
		String url = HttpClentLinkNet.getInstants().getUpdateDevicePath();
		AjaxParams params = new AjaxParams();
		params.put("boxModel", mode);
		params.put("hardNo", hardNo);
		params.put("softNo", softNo);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}
				@Override
				public void onSuccess(Object t) {
					String str = "";
					if (t != null) {
						str = String.valueOf(t);
					}
					JsonResult<UpdateItem> updateDev = AboutMeParseUtil.getFirmwareVersion(str);
					firmwareVersion(updateDev);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On failure hardUpdateUrl keeps its previous value and the red dot is not
					// refreshed.
					Log.i("AboutMeActivity", "获取固件信息失败！");
					super.onFailure(t, errorNo, strMsg);
				}
			});
	}
	private void firmwareVersion(JsonResult<UpdateItem> updateDev) {
		// Takes the "url" entry of the parsed result map and then re-evaluates the dot.
		hardUpdateUrl = updateDev.getRetMap().get("url");
		isShowRedDot();
	}
	/**
	 * 根据硬件 软件是否木有升级， 还有就是否有新的软件版本信息有升级提示 等
	 */
	public void isShowRedDot() {
		// The dot shows when hardUpdateUrl is non-empty or "isnewmsg" is true, except in pulled-up
		// mode. Example: url "" and isnewmsg false give INVISIBLE; url set and flag 105 also give
		// INVISIBLE.
		boolean isNewMsg = SharePreferenceDataUtil.getSharedBooleanData(cxt, "isnewmsg");
		if (StringUtils.isNotEmpty(hardUpdateUrl)) {// 硬件需要升级
			if (flag == 105) {
				firmwareRedDot.setVisibility(View.INVISIBLE);
			} else {
				firmwareRedDot.setVisibility(View.VISIBLE);
			}
		} else if (isNewMsg) {// 软件更新 软件有显示下载 按钮提示
			if (flag == 105) {
				firmwareRedDot.setVisibility(View.INVISIBLE);
			} else {
				firmwareRedDot.setVisibility(View.VISIBLE);
			}
		} else {
			firmwareRedDot.setVisibility(View.INVISIBLE);
		}
	}
	public String getProCode() {
		return proCode;
	}
	public void setProCode(String proCode) {
		this.proCode = proCode;
	}
	private void startAnim() {
		if (operatingAnim != null && playImg != null) {
			// If the animation has run before, it is cleared and started again, so the spin
			// restarts from the beginning.
			if (operatingAnim.hasStarted()) {
				playImg.clearAnimation();
				playImg.startAnimation(operatingAnim);
			} else {
				playImg.startAnimation(operatingAnim);
			}
		}
	}
	private void stopAnim() {
		if (operatingAnim != null && playImg != null) {
			// Clears only when the animation has started, so a stop before any start leaves the
			// icon untouched.
			if (operatingAnim.hasStarted()) {
				playImg.clearAnimation();
			}
		}
	}
	private void startOrStopAnim() {
		// Refreshes the shared device before deciding, which also overwrites any value a receiver
		// just stored.
		device = FrameService.getCurrentDevice(SharePreferenceDataUtil.getSharedStringData(cxt, "devid"), false);		
		SoundBoxInfo soundbox = DeviceInfoListener.getCurrentPlayInfo(SharePreferenceDataUtil.getSharedStringData(cxt, "devid"));
		// With no play info nothing changes. Only an online device in state PLAYING spins; for
		// example, an offline device reporting PLAYING stops the spin.
		if (soundbox != null) {
			if (device != null && !device.isOffLine()) {// 在线
				if ("PLAYING".equals(soundbox.getState())) {
					startAnim();
				} else {
					stopAnim();
				}
			} else {
				stopAnim();
			}
		}
	}
}
