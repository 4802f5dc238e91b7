/*
 * playAlbum turns a song number into a page and asks AlbumDetailsUtil for that page of the album.
 * When the page arrives, it fills in a missing columnId or providerCode from the request and hands
 * the page to playSongs. playSongs makes the device call on a new thread and posts the outcome
 * through mainHandler. Both methods read the device id from the "devid" preference.
 */
package com.dravovel.tbyt.zhuanji;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.RequestParam;
import com.dravovel.tbyt.mode.SingleSong;
import com.dravovel.tbyt.play.PlayPointsUtil;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.single.AlbumDetailsUtil;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.SongJsonUtil;
import com.dravovel.tbyt.util.StringUtils;

import java.net.URLEncoder;
import java.util.List;

/**
 * 在当前音箱上播放专辑，流程与精选页相同：
 * AlbumDetailsUtil 取所选歌曲所在的一页 → SongJsonUtil 截取所选歌曲前后的歌曲 →
 * DeviceControlImpl.playSpecial（工作线程）→ 登录时 PlayPointsUtil 计播放积分。
 * 结果在UI线程通过 PlayCallBack 返回。
 */
public class ZhuanJiPlayUtil {

	/**
	 * Bound to the main looper, so runnables posted from the worker thread run on the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 播放专辑
	 * 
	 * @param providerCode
	 *            开放平台编号
	 * @param albumId
	 *            专辑ID
	 * @param index
	 *            从第几首开始（从1开始），0 表示从头播放
	 * @param playTime
	 *            从该首的第几秒开始
	 */
	public static void playAlbum(final Context cxt, final String providerCode, final String albumId,
			final int index, final int playTime, final PlayCallBack callBack) {
		String deviceId = SharePreferenceDataUtil.getSharedStringData(cxt, "devid");
		RequestParam rp = new RequestParam();
		rp.setPid(albumId);
		rp.setProviderCode(providerCode);
		rp.setPageIndex(getCurentPage(index) + "");
		// With no saved device id, the request is sent without one.
		if (StringUtils.isNotEmpty(deviceId)) {
			rp.setDevId(deviceId);
		}
		AlbumDetailsUtil albumUtil = new AlbumDetailsUtil();
		albumUtil.setAlbumdetails(new AlbumDetailsUtil.AlbumDetails() {

			@Override
			public void setAlbumDetails(JsonResult<SingleSong> jsonList, boolean isSuccess) {
				if (isSuccess && jsonList != null) {
					// 返回里没有专辑ID、开放平台编号时用请求的
					if (StringUtils.isEmpty(jsonList.getRetMap().get("columnId"))) {
						jsonList.getRetMap().put("columnId", albumId);
					}
					if (StringUtils.isEmpty(jsonList.getRetMap().get("providerCode"))) {
						jsonList.getRetMap().put("providerCode", providerCode);
					}
					playSongs(cxt, jsonList, index, playTime, callBack);
				} else if (callBack != null) {
					callBack.onPlayResult(false);
				}
			}
		});
		// 获取专辑详情
		albumUtil.getAbumDetails(rp);
	}

	/**
	 * 播放已取到的一页专辑歌曲（专辑详情格式的 JsonResult：retMap 含 count、columnName、providerCode、
	 * providerName、columnId）
	 */
	public static void playSongs(final Context cxt, final JsonResult<SingleSong> jsonList,
			final int index, final int playTime, final PlayCallBack callBack) {
		// The device call runs off the main thread, so nothing in this runnable may touch views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean suc = false;
				String deviceId = SharePreferenceDataUtil.getSharedStringData(cxt, "devid");
				DeviceDisplay curDeviceInfo = FrameService.getCurrentDevice(deviceId, false);
				List<SingleSong> songlist = jsonList.getList();
				String albumId = jsonList.getRetMap().get("columnId");
				// With no current device or no songs, suc stays false and the callback still
				// receives that false.
				if (curDeviceInfo != null && songlist != null && songlist.size() > 0) {
					String providerCode = jsonList.getRetMap().get("providerCode");
					// A provider code or name missing from retMap falls back to the first song's
					// values.
					if (StringUtils.isEmpty(providerCode)) {
						providerCode = songlist.get(0).getProviderCode();
					}
					String providerName = jsonList.getRetMap().get("providerName");
					if (StringUtils.isEmpty(providerName)) {
						providerName = songlist.get(0).getProviderName();
					}
					String songCount = jsonList.getRetMap().get("count");
					// 获取截取后的列表，得到json
					String songJson = SongJsonUtil.getFiveSongJson(songlist, index);
					// 从头播放时从第1首开始
					int idx = index > 0 ? index : 1;
					// Null names become empty strings before URL encoding, so playSpecial never
					// gets null for either name.
					String preName = URLEncoder.encode(providerName == null ? "" : providerName);
					String columnName = URLEncoder.encode(jsonList.getRetMap().get("columnName") == null ? ""
							: jsonList.getRetMap().get("columnName"));
					suc = DeviceControlImpl.getInstance(curDeviceInfo.getDevice().getDeviceid()).playSpecial(
							providerCode, preName, albumId, columnName, songJson, idx, playTime, songCount);
				}
				// Play points are counted only after a successful play, and only for a logged-in
				// user who has a userMode.
				if (suc && Constants.isLogin && Constants.userMode != null) {
					PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), albumId, "0");
				}
				// The posted runnable needs a final copy of suc.
				final boolean result = suc;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callBack != null) {
							callBack.onPlayResult(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 歌曲所在的页（每页20首，从0开始）
	 * 
	 * @param index
	 *            歌曲序号（从1开始），0 为第一页
	 */
	private static int getCurentPage(int index) {
		// e.g. index 0 and indexes 1 to 20 give page 0, 21 to 40 give page 1, and 45 gives page 2;
		// negative values also give page 0.
		if (index <= 0) {
			return 0;
		}
		return (index - 1) / 20;
	}

	/**
	 * 播放结果（UI线程）
	 */
	public interface PlayCallBack {
		void onPlayResult(boolean isSuccess);
	}
}
