/*
 * Runs in the background to track cloud-box devices on the local network, keep their state and
 * playback details in shared static lists, and rebroadcast changes as intents for the screens.
 * Callbacks registered on DeviceInfoListener feed retDeviceState into addSoundStateInList and
 * retDeviceInfo into addSoundInfoInList and handleDeviceInfo. For the device whose id is stored
 * under "devid" in shared preferences, handleDeviceInfo resolves live content through sendZhiBo or
 * on-demand content through getPlayBackInfo. CompareCoudBoxThread marks devices offline and
 * broadcasts the selected device every 3 seconds. The static broadcast helpers rely on fsInstants,
 * which is only set once onCreate has run.
 */
package com.dravovel.tbyt.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.hzlh.cloudbox.deviceinfo.DeviceInfoListener;
import com.hzlh.cloudbox.model.PlaybackInfo;
import com.hzlh.cloudbox.model.SoundBoxInfo;
import com.hzlh.cloudbox.model.SoundBoxState;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.ZhiBo;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.zhibo.ZhiBoXJMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameService extends Service{
	private static final String TAG = "FrameService";
	/**存储所有设备信息*/
	public static List<DeviceDisplay> deviceList = Collections.synchronizedList(new ArrayList<DeviceDisplay>());
	private DeviceInfoListener device;
	private DeviceInfoListener.MDeviceListener devListener;
	private WifiManager.MulticastLock multicastLock;
	/**存储SoundBoxState之外的数据*/
	public static ArrayList<SoundBoxInfo> playInfoList = new ArrayList<SoundBoxInfo>();
	/**
	 * Set in OnStartApp and read by the static sendDeviceIntent and sendDeviceListIntent to reach
	 * an application context.
	 */
	public static FrameService fsInstants = null;
	/**
	 * Stays null until getPlayBackInfo's worker thread stores a result, so readers on other
	 * threads may still see null.
	 */
	private PlaybackInfo pbi = null;
	private String devid;
	private String receiveUrl;
	/**
	 * Last URL that details were requested for; it is compared with receiveUrl so a repeated
	 * report does not refetch.
	 */
	private String curUrl;
	private JsonResult<String> jrcato;
	private ZhiBo zhiBo;
	/**
	 * Stays true after a failed live-detail request; while true, handleDeviceInfo refetches even
	 * when the URL has not changed.
	 */
	private boolean sendZhiBo;
	private boolean sendDianBo;
	private ZhiBoDingYueReceiver zhiboDyReceiver;
	private String sName;
	private boolean firstOnline = true;
	/**
	 * Starts empty, so the first reported state always counts as a change and triggers
	 * sendPlayState.
	 */
	private String currentPlayState = "";
	private String playType;
	private CompareCoudBoxThread compareThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		OnStartApp();
	}
	
	/**
	 * 第一次启动App的时候执行的代码  
	 */
	protected void OnStartApp(){
		// Must be assigned before startTimer starts the compare thread, because that thread's
		// broadcasts go through fsInstants.
		fsInstants = this;
		allowMulticast();
		startTimer();
		//注册直播订阅广播接收者
		zhiboDyReceiver = new ZhiBoDingYueReceiver();
		IntentFilter zhiboFilter = new IntentFilter("android.playmsg.zhibo");
		// From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED limits this receiver to
		// broadcasts sent by this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(zhiboDyReceiver, zhiboFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(zhiboDyReceiver, zhiboFilter);
		}
	}
	
	/**
	 * 启动周期性查询
	 */
	public void startTimer(){
		device = new DeviceInfoListener(this);
		devListener = new DeviceInfoListener.MDeviceListener(){
			
			@Override
			public void retDeviceInfo(SoundBoxInfo info) {	
				// Refreshes lastTimes so the compare thread keeps the device online; only devices
				// already in deviceList, which are added from retDeviceState, are touched.
				for(int i=0;i<deviceList.size();i++)
				{
					if(deviceList.get(i).getDevice().getDeviceid().equals(info.getDeviceid())){
						deviceList.get(i).getDevice().setLastTimes(System.currentTimeMillis());
					}
				}
				addSoundInfoInList(info);
				handleDeviceInfo(info);
				// Unlike handleDeviceInfo, the countdown broadcast goes out for every reporting
				// device, not only the selected one.
				sendCutDownIntent(info);
			}
			
			@Override
			public void retDeviceState(SoundBoxState state) {
				// A state report proves the device is reachable, so it is always stored as online.
				addSoundStateInList(state, false);//将数据存入list集合，供其他地方使用
			}
		};
		device.setListener(devListener);
		compareThread = new CompareCoudBoxThread();
		// The thread stops only when onDestroy interrupts it during its sleep.
		compareThread.start();//不停的延迟比对当前接入设备是否在线，直到服务销毁
	}
	
	/**
	 * 全局设备信息
	 * @param sbInfo
	 */
	public void handleDeviceInfo(SoundBoxInfo sbInfo) {
		// Re-read on every report so that a device chosen elsewhere takes effect at once; reports
		// from any other device are ignored.
		devid = SharePreferenceDataUtil.getSharedStringData(FrameService.this, "devid");
		if(sbInfo!=null&&sbInfo.getDeviceid()!=null && sbInfo.getDeviceid().equals(this.devid)){
			// Broadcasts only on transitions, for example from "PLAYING" to "PAUSED", not on every
			// report.
			if(!currentPlayState.equals(sbInfo.getState())){
				currentPlayState = sbInfo.getState();
				sendPlayState(sbInfo);
			}
			receiveUrl = sbInfo.getCurrUrl();
			if(!StringUtils.isEmpty(sbInfo.getCurrUrl())){
				String cId = sbInfo.getColumnId();
				// Column id "-1" marks live content, and the stored "type" becomes "3"; any other
				// column id means on-demand content and switches a stored "3" to "2".
				if("-1".equals(cId)){
					this.pbi = null;
					playType = SharePreferenceDataUtil.getSharedStringData(this, "type");
					if(!"3".equals(playType)){
						SharePreferenceDataUtil.setSharedStringData(this, "type", "3");
					}
					if(!StringUtils.isEmpty(receiveUrl)){
						// When a previous fetch failed, it retries with the same URL; otherwise it
						// fetches only when the URL changed. A non-null result from
						// ZhiBoXJMode.getXjZhiBo is used without any HTTP request, while sendZhiBo
						// performs its request on the calling thread.
						if(sendZhiBo){
							curUrl = receiveUrl;
							ZhiBo zb = ZhiBoXJMode.getXjZhiBo(curUrl);
							if(zb==null){
								sendZhiBo(curUrl, devid);
							}else{
								zhiBo = zb;
							}
						}else{
							if(!receiveUrl.equals(curUrl)){
								curUrl = receiveUrl;
								ZhiBo zb = ZhiBoXJMode.getXjZhiBo(curUrl);
								if(zb==null){
									sendZhiBo(curUrl, devid);
								}else{
									zhiBo = zb;
								}
							}
						}
					}
					// Sends whatever zhiBo currently holds, which is still the previous value if
					// the fetch just failed.
					sendJrcatoIntent();//发送给直播当前播放地址
				}else if(!"-1".equals(cId)){
					jrcato = null;
					playType = SharePreferenceDataUtil.getSharedStringData(this, "type");
					if("3".equals(playType)){
						SharePreferenceDataUtil.setSharedStringData(this, "type", "2");
					}
					// On-demand details are requested only for a device that is known and online;
					// otherwise pbi keeps its old value.
					DeviceDisplay dev = getCurrentDevice(devid, false);
					if(!StringUtils.isEmpty(receiveUrl)){
						if(sendDianBo){
							curUrl = receiveUrl;
							if(dev != null && !dev.isOffLine()){
								getPlayBackInfo();
							}
						}else{
							if(!receiveUrl.equals(curUrl)){
								curUrl = receiveUrl;
								if(dev != null && !dev.isOffLine()){
									getPlayBackInfo();
								}
							}
						}
					}
					// getPlayBackInfo works asynchronously, so this broadcast usually carries the
					// previous pbi, and the new one goes out on a later report.
					sendPbiIntent();//发送给点播当前播放地址
				}
				sendInfoIntent(sbInfo);//发送给首页当前播放地址
				// Both branches raise sendDianBo whenever pbi is null; because the live branch
				// clears pbi, switching back to on-demand always fetches again even if the URL is
				// unchanged.
				if("-1".equals(cId)){
					if(this.pbi==null){
						sendDianBo = true;
					}
				}else{
					if(this.pbi==null){
						sendDianBo = true;
					}
				}
				//发送给首页当前播放按钮状态
				Intent toActivityIntent = new Intent("android.update.playpause");
				String stat;
				// The play button state is encoded as "2" for PLAYING and "1" for every other
				// state, including null.
				if("PLAYING".equals(sbInfo.getState())){
					stat = "2";
				}else{
					stat="1";
				}
				toActivityIntent.putExtra("state", stat);
				toActivityIntent.putExtra("columnId", sbInfo.getColumnId());
				toActivityIntent.putExtra("pCode", sbInfo.getProviderCode());
				this.sendBroadcast(toActivityIntent);
			}
		}
	}

	/**
	 * 休眠状态数据
	 * @param info
	 */
	public void handleDeviceState(SoundBoxState info) {
	}
	
	/**
	 * 获取点播内容
	 */
	private void getPlayBackInfo(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Gives up when the listener has no device list; sendDianBo then stays true, so
				// the next report retries.
				if(DeviceInfoListener.getDeviceList()==null)return;
				String devId = SharePreferenceDataUtil.getSharedStringData(
						FrameService.this,
						"devid");
				if(StringUtils.isNotEmpty(devId)){
					// Runs off the main thread; sendDianBo is cleared only when a result actually
					// arrives.
					pbi = DeviceControlImpl.getInstance(devId).getPlaybackInfo();
					if(pbi!=null){
						sendDianBo = false;
					}
				}
			}
		}).start();
	}
	
	@Override
	public void onDestroy() {
		// Stops discovery callbacks, the compare thread and the receiver before dropping the
		// multicast lock taken in allowMulticast.
		device.closeAll();
		compareThread.interrupt();
		this.unregisterReceiver(zhiboDyReceiver);
		multicastLock.release();
		super.onDestroy();
	}
	
	private void allowMulticast() {
        WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        // Android Wi-Fi drops multicast packets unless a multicast lock is held; this one is held
        // from creation until onDestroy releases it.
        multicastLock = wm.createMulticastLock("multicast.test");
        multicastLock.acquire();
    }
	
	/**
	 * 点播播放数据广播
	 */
	private void sendPbiIntent(){
		Intent infoIntent = new Intent("android.playmsg.pbi");
		infoIntent.putExtra("pbi", this.pbi);
		this.getApplicationContext().sendBroadcast(infoIntent);
	}
	
	/**
	 * 直播播放数据广播
	 */
	private void sendJrcatoIntent(){
		Intent infoIntent = new Intent("android.playmsg.jrcato");
		infoIntent.putExtra("jrcato", this.zhiBo);
		this.getApplicationContext().sendBroadcast(infoIntent);
	}
	
	/**
	 * 首页播放信息广播
	 */
	private void sendInfoIntent(SoundBoxInfo sbInfo){
		Intent infoIntent = new Intent("android.playmsg.info");
		infoIntent.putExtra("info", sbInfo);
		this.getApplicationContext().sendBroadcast(infoIntent);
	}
	
	/**
	 * 发送倒计时广播
	 * @param soundbox
	 */
	private void sendCutDownIntent(SoundBoxInfo soundbox){
		int curTime = 0;
		// Missing or empty values become 0; Integer.valueOf throws NumberFormatException on
		// non-numeric text.
		if(StringUtils.isNotEmpty(soundbox.getRemainingTime())){
			curTime = Integer.valueOf(soundbox.getRemainingTime());
		}
		int totalTime = 0;
		if(StringUtils.isNotEmpty(soundbox.getPowerOffTime())){
			totalTime = Integer.valueOf(soundbox.getPowerOffTime());
		}
		Intent infoIntent = new Intent("android.cutdowntime.info");
		infoIntent.putExtra("curTime", curTime);
		infoIntent.putExtra("totalTime", totalTime);
		infoIntent.putExtra("deviceId", soundbox.getDeviceid());
		this.sendBroadcast(infoIntent);
	}
	
	/**
	 * 发送云盒播放状态
	 * @param sbInfo
	 */
	private void sendPlayState(SoundBoxInfo sbInfo){
		// The intent carries no extras and only signals that the selected device's play state
		// changed.
		Intent infoIntent = new Intent("cloundbox.play.state");
		this.getApplicationContext().sendBroadcast(infoIntent);
	}
	
	/**
	 * 线程每3秒运行一次，判断有多少设备离线/在线
	 */
	private class CompareCoudBoxThread extends Thread{
		@Override
		public void run() {
			while (true) {
				try {
					// Sleeping before each pass means an interrupt from onDestroy ends the loop
					// through the catch below.
					sleep(3000);
				} catch (InterruptedException e) {
					return;
				}
				long curTimes = System.currentTimeMillis();
				if(deviceList.size()>0){
					for(int i=0;i<deviceList.size();i++){
						// A device that has not reported for more than 5000 ms is offline: last
						// update at 10000 and check at 16000 gives 6000, so offline; a check at
						// 14000 gives 4000, so online.
						if(curTimes-deviceList.get(i).getDevice().getLastTimes()>5000){//5000ms 离线
							deviceList.get(i).setOffLine(true);
						}else {
							deviceList.get(i).setOffLine(false);
						}
						String devid = SharePreferenceDataUtil.getSharedStringData(FrameService.this, "devid");
						if(StringUtils.isNotEmpty(devid)){//存在播放设备时，存储devid
							if(deviceList.get(i).getDevice()!=null){
								// The selected device is rebroadcast on every pass, and its own id
								// is written back to preferences.
								if(devid.equals(deviceList.get(i).getDevice().getDeviceid())){
									SharePreferenceDataUtil.setSharedStringData(FrameService.this, "devid", deviceList.get(i).getDevice().getDeviceid());
									sendDeviceIntent(deviceList.get(i));
								}
							}
						}else{
							// With no device selected, getCurrentDevice returns the first online
							// entry, or else index 0; storing its id makes later passes take the
							// branch above.
							DeviceDisplay device = getCurrentDevice(devid, false);
							if(device != null && StringUtils.isNotEmpty(device.getDevice().getDeviceid())){
								SharePreferenceDataUtil.setSharedStringData(FrameService.this, "devid", device.getDevice().getDeviceid());
								sendDeviceIntent(device);
							}
						}
					}
					// Sent on every pass while the list is non-empty, whether or not anything
					// changed.
					sendDeviceListIntent();
				}
			}
		}
		
	}
	
	/**
	 * 添加播放信息集合
	 * @param sbInfo
	 */
	private void addSoundInfoInList(SoundBoxInfo sbInfo){
		int index = -1;
		if(playInfoList.size()>0){
			for(int i=0;i<playInfoList.size();i++){
				// If several entries share an id, the last match is replaced.
				if(playInfoList.get(i).getDeviceid().equals(sbInfo.getDeviceid())){
					index = i;
				}
			}
		}
		if(index==-1){
			playInfoList.add(sbInfo);
		}else{
			playInfoList.remove(index);
			playInfoList.add(index, sbInfo);
		}
	}
	
	/**
	 * 添加设备显示集合
	 * @param sbState
	 */
	public synchronized static void addSoundStateInList(SoundBoxState sbState, boolean isOffLine){
		// Synchronized on the class, so concurrent calls from different callbacks update
		// deviceList one at a time.
		int index = -1;
		if(deviceList.size()>0){
			for(int i=0;i<deviceList.size();i++){
				if(deviceList.get(i).getDevice().getDeviceid().equals(sbState.getDeviceid())){
					index = i;
				}
			}
		}
		long lastTimes = System.currentTimeMillis();
		// Stamps the incoming state object, so a newly created DeviceDisplay starts with the
		// current time as lastTimes.
		sbState.setLastTimes(lastTimes);
		if(index==-1){
			DeviceDisplay dev = new DeviceDisplay(sbState);
			dev.setCurrent(false);
			if(isOffLine){
				dev.setOffLine(true);
			}else{
				dev.setOffLine(false);
			}
			// New devices go to the front, so getCurrentDevice's index-0 fallback picks the most
			// recently discovered device.
			deviceList.add(0, dev);
		}else{
			// Every update resets the current flag to false; an existing entry's fields are
			// overwritten from the new state.
			deviceList.get(index).setCurrent(false);
			if(isOffLine){
				deviceList.get(index).setOffLine(true);
			}else{
				deviceList.get(index).setOffLine(false);
			}
			deviceList.get(index).getDevice().setDeviceid(sbState.getDeviceid());
			deviceList.get(index).getDevice().setDeviceName(sbState.getDeviceName());
			deviceList.get(index).getDevice().setFeatures(sbState.getDeviceName());
			deviceList.get(index).getDevice().setHwvers(sbState.getHwvers());
			deviceList.get(index).getDevice().setIpaddr(sbState.getIpaddr());
			deviceList.get(index).getDevice().setLastTimes(System.currentTimeMillis());
			deviceList.get(index).getDevice().setModel(sbState.getModel());
			deviceList.get(index).getDevice().setPort(sbState.getPort());
			deviceList.get(index).getDevice().setProtovers(sbState.getProtovers());
			deviceList.get(index).getDevice().setSoftvers(sbState.getSoftvers());
			deviceList.get(index).getDevice().setWifi(sbState.getWifi());
		}
	}
	
	/**
	 * 发送当前设备信息广播
	 * @param info
	 */
	private static void sendDeviceIntent(DeviceDisplay info){
		Intent infoIntent = new Intent("android.offlinemsg.infos");
		infoIntent.putExtra("device", info);
		// Requires fsInstants to have been set by OnStartApp.
		fsInstants.getApplicationContext().sendBroadcast(infoIntent);
	}
	
	/**
	 * 发送list发生改变时的提示
	 */
	private static void sendDeviceListIntent(){
		Intent infoIntent = new Intent("android.devicelist.info");
		fsInstants.getApplicationContext().sendBroadcast(infoIntent);
	}
	
	/**
	 * 获取当前在线的设备信息
	 */
	public static DeviceDisplay getCurrentDevice(String devid,boolean isfirst){
		DeviceDisplay currentDev = null;
		// With an id, returns the last entry with that id, whether online or not, or null when
		// none matches.
		if(StringUtils.isNotEmpty(devid)){
			for(int i=0;i<deviceList.size();i++){
				if(devid.equals(deviceList.get(i).getDevice().getDeviceid())){
					currentDev = deviceList.get(i);
				}
			}
			return currentDev;
		}else{
			if(deviceList!=null&&deviceList.size()>0){
				int index = -1;
				for(int i=0;i<deviceList.size();i++){
					if(!deviceList.get(i).isOffLine()){
						index = i;
						break;
					}
				}
				// No online device: falls back to the first entry, even though it is offline.
				if(index==-1){
					currentDev = deviceList.get(0);
					return currentDev;
				}else{
					currentDev = deviceList.get(index);
					return currentDev;
				}
			}else{
				return null;
			}
		}
	}
	
	public static List<DeviceDisplay> getDeviceList(){
		return deviceList;
	}
	
	/**给直播发送播放地址*/
	private void sendZhiBo(String url,String devid){
		// Raised before the request so that every failure path leaves it true; only a successful
		// parse clears it.
		this.sendZhiBo = true;
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
    	NameValuePair playUrl= new BasicNameValuePair("playUrl", url);
    	NameValuePair deviceId = new BasicNameValuePair("deviceId", devid);
        formparams.add(playUrl);
        formparams.add(deviceId);
        String ret = HttpClentLinkNet.getInstants().onLinkNet(
    			HttpClentLinkNet.getInstants().getOnWifiZhiPath(),formparams);
		// An empty reply leaves the flag raised, so the next report with the same URL retries.
		if (ret == null || StringUtils.isEmpty(ret)) {
			this.sendZhiBo = true;
			return;
		}
		Log.i("zhjh_20140822", "获取直播信息返回 :   " + ret);
		JSONObject cp;
		try {
			cp = new JSONObject(ret);
			if(cp==null){
				this.sendZhiBo = true;
				return;
			}
	    	if(cp.has("rt")){
				// Only "rt" equal to "1" counts as success; des, id and playUrl are required
				// there, and a missing one throws JSONException, which the catch turns into a
				// retry.
				if(cp.getString("rt").equals("1")){
		        	zhiBo = new ZhiBo();
			        jrcato = new JsonResult<String>();
			        HashMap<String, String> retmap = new HashMap<String, String>();
			        retmap.put("rt", cp.getString("rt"));
			        retmap.put("des", cp.getString("des"));
			        retmap.put("id", cp.getString("id"));
			        retmap.put("playUrl", cp.getString("playUrl"));
			        if(cp.has("name"))
			        	retmap.put("name", cp.getString("name"));
			        if(cp.has("providerName"))
			        	retmap.put("providerName", cp.getString("providerName"));
			        if(cp.has("logoUrl"))
			        	retmap.put("logoUrl", cp.getString("logoUrl"));
			        // When both are present, "pic" overwrites "logoUrl".
			        if(cp.has("pic")){
			        	retmap.put("logoUrl", cp.getString("pic"));
			        }
			        if(cp.has("frequency")){
			        	retmap.put("frequency", cp.getString("frequency"));
			        }
			        jrcato.setRetMap(retmap);
			        
			        // A blank providerName falls back to the bare frequency, while an absent one
			        // falls back to "FM" plus the frequency; for frequency "97.5" these give
			        // "97.5" and "FM97.5".
			        String providerName = "";
					if(cp.has("providerName")){
						providerName = cp.getString("providerName").trim();
						if(StringUtils.isEmpty(providerName)){
							if(cp.has("frequency") && StringUtils.isNotEmpty(cp.getString("frequency").trim())){
								providerName = cp.getString("frequency").trim();
							}else{
								providerName = "";
							}
						}
					}else{
						if(cp.has("frequency") && StringUtils.isNotEmpty(cp.getString("frequency").trim())){
							providerName = "FM"+cp.getString("frequency").trim();
						}
					}
					
					String isSub = "";
					if(cp.has("isSubscribe") && StringUtils.isNotEmpty(cp.getString("isSubscribe").trim())){
						isSub = cp.getString("isSubscribe").trim();
					}
					String subId = "";
					if(cp.has("subscribeId") && StringUtils.isNotEmpty(cp.getString("subscribeId").trim())){
						subId = cp.getString("subscribeId").trim();
					}
					String proCode = "";
					if(cp.has("provideCode") && StringUtils.isNotEmpty(cp.getString("provideCode").trim())){
						proCode = cp.getString("provideCode").trim();
					}
					// The name is null when the reply has no "name" key.
					zhiBo.setName(retmap.get("name"));
					zhiBo.setProviderName(providerName);
					zhiBo.setLogoUrl(retmap.get("logoUrl"));
					zhiBo.setIsSubscribe(isSub);
					zhiBo.setSubscribeId(subId);
					zhiBo.setProviderCode(proCode);
					zhiBo.setPlayUrl(cp.getString("playUrl"));
					this.sendZhiBo = false;
				}else{
					this.sendZhiBo = true;
				}
	    	}else{
	    		this.sendZhiBo = true;
	    	}
		} catch (JSONException e) {
			this.sendZhiBo = true;
			e.printStackTrace();
		}
	}
	
	private class ZhiBoDingYueReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The request runs on a new thread because sendZhiBo performs blocking network I/O,
			// which must not happen in onReceive on the main thread.
			final String deviceId = intent.getStringExtra("deviceId");
			final String playUrl = intent.getStringExtra("playUrl");
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendZhiBo(playUrl, deviceId);
				}
			}).start();
		}
	}
}
