/*
 * Fetches one page of an album's songs with a POST built from a RequestParam, parses the reply
 * into a JsonResult of SingleSong and hands it to the AlbumDetails listener. A network failure
 * gives the listener null and false. Any reply, even an empty or malformed one, gives a non-null
 * JsonResult whose retMap and list may be unset; the flag is true only when the parse finished
 * with rt "1".
 */
package com.dravovel.tbyt.single;

import android.util.Log;

import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.RequestParam;
import com.dravovel.tbyt.mode.SingleSong;
import com.dravovel.tbyt.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求专辑详情(一页歌曲)。每次请求new一个实例；结果在UI线程通过AlbumDetails回调返回，
 * 所以setAlbumdetails在getAbumDetails之前或之后调用都可以。
 */
public class AlbumDetailsUtil {

	private AlbumDetails albumDetails;

	public AlbumDetailsUtil() {
	}

	public void setAlbumdetails(AlbumDetails albumDetails) {
		this.albumDetails = albumDetails;
	}

	/**
	 * POST /wifimusicbox/demand/detail，参数：pid(专辑ID)、providerCode、pageIndex(从0开始，每页20首)、
	 * devId(有设备时才带)。
	 */
	public void getAbumDetails(RequestParam rp) {
		AjaxParams params = new AjaxParams();
		params.put("pid", rp.getPid());
		params.put("providerCode", rp.getProviderCode());
		params.put("pageIndex", rp.getPageIndex());
		// devId is sent only when non-empty, so requests without a device omit the key entirely.
		if (StringUtils.isNotEmpty(rp.getDevId())) {
			params.put("devId", rp.getDevId());
		}
		// Kept for the parse, which uses it as each song's providerCode when the reply has none.
		final String providerCode = rp.getProviderCode();
		String url = HttpClentLinkNet.getInstants().getOnXiangqingPath(rp);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				// A null reply becomes an empty string, which parseAlbumDetails rejects at once,
				// leaving jr without a retMap or list.
				String js = "";
				if (t != null) {
					js = String.valueOf(t);
				}
				JsonResult<SingleSong> jr = new JsonResult<SingleSong>();
				boolean isSuccess = parseAlbumDetails(js, providerCode, jr);
				// With no listener set, the parsed result is discarded.
				if (albumDetails != null) {
					albumDetails.setAlbumDetails(jr, isSuccess);
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("devlog", "专辑详情请求失败：" + strMsg);
				if (albumDetails != null) {
					albumDetails.setAlbumDetails(null, false);
				}
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 解析专辑详情。返回格式：
	 * {"rt":"1","des":"...","perPage":"20","currentPage":"0","count":"35","totalPage":"2",
	 *  "logoUrl":"封面","columnName":"专辑名","isSubscribe":"1/0/-1","subscribeId":"订阅ID(可无)",
	 *  "providerCode":"...","providerName":"...","columnId":"...",
	 *  "con":[{"id":"歌曲ID(纯数字)","index":"序号(从1起)","name":"歌名","providerName":"...","playUrl":"...","artist":"(可无)"}]}
	 * rt、des、count、logoUrl、columnName、isSubscribe、con必须有，其余可无；
	 * 顶层键都放入retMap，每首歌的picUrl取顶层logoUrl，providerCode取顶层(没有时取请求的)。
	 *
	 * @return rt为"1"且全部解析成功时为true
	 */
	private boolean parseAlbumDetails(String js, String reqProviderCode, JsonResult<SingleSong> jr) {
		if (StringUtils.isEmpty(js)) {
			return false;
		}
		try {
			JSONObject cp = new JSONObject(js);
			HashMap<String, String> retmap = new HashMap<String, String>();
			// getString throws when a required key is missing, which jumps to the catch and
			// returns false before retMap is stored.
			String rt = cp.getString("rt");
			retmap.put("rt", rt);
			retmap.put("des", cp.getString("des"));
			retmap.put("count", cp.getString("count"));
			retmap.put("logoUrl", cp.getString("logoUrl"));
			retmap.put("columnName", cp.getString("columnName"));
			retmap.put("isSubscribe", cp.getString("isSubscribe"));
			String[] optKeys = { "subscribeId", "perPage", "currentPage", "totalPage", "providerCode",
					"providerName", "columnId" };
			for (String key : optKeys) {
				if (cp.has(key)) {
					retmap.put(key, cp.getString(key));
				}
			}
			// retMap is stored before rt is checked, so a reply whose rt is not "1" still gives
			// the listener des and the other top-level values.
			jr.setRetMap(retmap);
			if (!"1".equals(rt)) {
				return false;
			}

			String picUrl = retmap.get("logoUrl");
			String proCode = retmap.get("providerCode");
			if (StringUtils.isEmpty(proCode)) {
				proCode = reqProviderCode;
			}
			ArrayList<SingleSong> songs = new ArrayList<SingleSong>();
			// A song missing id, index, name or playUrl aborts the whole page: the list is never
			// set and false is returned, though retMap is already stored.
			JSONArray cplist = cp.getJSONArray("con");
			for (int i = 0; i < cplist.length(); i++) {
				JSONObject cpitem = cplist.getJSONObject(i);
				SingleSong song = new SingleSong();
				song.setSongId(cpitem.getString("id"));
				song.setIndex(cpitem.getString("index"));
				song.setSongName(cpitem.getString("name"));
				song.setPlayUrl(cpitem.getString("playUrl"));
				// A song without its own providerName takes the top-level one, which is null when
				// the reply lacks it too.
				song.setProviderName(cpitem.optString("providerName", retmap.get("providerName")));
				song.setProviderCode(proCode);
				song.setPicUrl(picUrl);
				if (cpitem.has("artist")) {
					song.setArtist(cpitem.getString("artist"));
				}
				songs.add(song);
			}
			jr.setList(songs);
			return true;
		} catch (Exception e) {
			Log.e("devlog", "解析专辑详情错误：" + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 专辑详情回调(UI线程)
	 */
	public interface AlbumDetails {
		/**
		 * @param jsonList 歌曲列表和retMap；请求失败时为null
		 * @param isSuccess 请求成功、rt为"1"且解析成功时为true
		 */
		public void setAlbumDetails(JsonResult<SingleSong> jsonList, boolean isSuccess);
	}
}
