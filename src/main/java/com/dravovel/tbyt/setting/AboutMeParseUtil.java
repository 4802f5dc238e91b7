/*
 * Turns server JSON replies about app and firmware updates into a JsonResult: retMap carries the
 * status fields, and for the app check the list carries the parsed update entries. Both methods
 * create the result first and fill it step by step. An empty body, malformed JSON or a Gson error
 * therefore returns an object holding whatever was set before the failure, never null.
 */
package com.dravovel.tbyt.setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.UpdateItem;
import com.dravovel.tbyt.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 解析软件版本和固件版本的返回数据
 */
public class AboutMeParseUtil {

	/**
	 * 解析软件版本(/wifimusicbox/demand/version)。
	 * 返回格式：{"rt":"1","des":"...","con":[{"versionNo":"2.3.1","downUrl":"http://..."}]}
	 * rt、des放入retMap；rt为"1"时con由Gson映射为UpdateItem列表。
	 * 从不返回null：空串或解析失败时列表为空，调用处即提示已是最新版本。
	 */
	public static JsonResult<UpdateItem> getAboutMeData(String json) {
		JsonResult<UpdateItem> result = new JsonResult<UpdateItem>();
		if (StringUtils.isEmpty(json)) {
			return result;
		}
		try {
			JSONObject cp = new JSONObject(json);
			HashMap<String, String> retmap = new HashMap<String, String>();
			retmap.put("rt", cp.optString("rt"));
			retmap.put("des", cp.optString("des"));
			result.setRetMap(retmap);
			// has("con") guards getJSONArray, which throws on a missing key. A "con" that is not
			// an array also throws and is caught, leaving retMap set but the list untouched.
			if ("1".equals(cp.optString("rt")) && cp.has("con")) {
				ArrayList<UpdateItem> list = new Gson().fromJson(cp.getJSONArray("con").toString(),
						new TypeToken<ArrayList<UpdateItem>>() {
						}.getType());
				if (list != null) {
					result.setList(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析固件版本(/wifimusicbox/box/version/)。
	 * 返回格式：{"rt":"1","des":"...","url":"固件下载地址，无新固件时为空","softNo":"新固件版本号"}
	 * rt、des、url、softNo都放入retMap(rt不为"1"时url、softNo为空串)，列表不用。
	 * 从不返回null。
	 */
	public static JsonResult<UpdateItem> getFirmwareVersion(String json) {
		JsonResult<UpdateItem> result = new JsonResult<UpdateItem>();
		if (StringUtils.isEmpty(json)) {
			return result;
		}
		try {
			JSONObject cp = new JSONObject(json);
			HashMap<String, String> retmap = new HashMap<String, String>();
			String rt = cp.optString("rt");
			retmap.put("rt", rt);
			retmap.put("des", cp.optString("des"));
			// Any rt other than "1" still writes url and softNo as empty strings. Callers
			// therefore always find both keys with non-null values.
			if ("1".equals(rt)) {
				retmap.put("url", cp.optString("url"));
				retmap.put("softNo", cp.optString("softNo"));
			} else {
				retmap.put("url", "");
				retmap.put("softNo", "");
			}
			// retMap is attached only after all four entries are written, so a caller never sees
			// it partly filled.
			result.setRetMap(retmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
