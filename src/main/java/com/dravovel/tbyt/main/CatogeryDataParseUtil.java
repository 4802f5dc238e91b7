/*
 * Two helpers. One parses the open-platform category list by delegating to DingyueParseDataUtil
 * and then adds rt and des. The other compares dotted version strings number by number.
 */
package com.dravovel.tbyt.main;

import com.dravovel.tbyt.dingyue.DingyueParseDataUtil;
import com.dravovel.tbyt.mode.CatogeryItem;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 解析开放平台目录，比较软件版本
 */
public class CatogeryDataParseUtil {

	/**
	 * 解析 /wifimusicbox/sparkling_index/{devId} 的返回，格式与DingyueParseDataUtil相同：
	 * {"rt":"1","des":"...","con":[{"id","name","code","type","logoUrl","columnId","isRecommend","columnType",
	 * "isFixed","remark","androidLogoMin","androidLogo","androidLogoMax","iosLogoH","androidLogoMinH",
	 * "androidLogoH","androidLogoMaxH"}]}，四个*H为十进制整数串。
	 * rt、des有则放入retMap；任一项出错时列表为空。空串返回null。
	 */
	public static JsonResult<CatogeryItem> getCatogeryData(String json) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		// 列表的解析与订阅页相同
		JsonResult<CatogeryItem> jrcato = DingyueParseDataUtil.getCatogeryList(null, json, null);
		try {
			JSONObject cp = new JSONObject(json);
			HashMap<String, String> retmap = new HashMap<String, String>();
			// optString gives an empty string when a key is missing, so both keys are always in
			// the map.
			retmap.put("rt", cp.optString("rt"));
			retmap.put("des", cp.optString("des"));
			jrcato.setRetMap(retmap);
		} catch (Exception e) {
			// A JSON parse error here is only printed, and the list parsed above is returned
			// without a retMap.
			e.printStackTrace();
		}
		return jrcato;
	}

	/**
	 * 服务器版本是否比本地版本新。版本号按"."分段逐段比较数字，如 2.3.0 < 2.3.1 < 2.10。
	 * 缺的段按0算；任一版本为空或某段不是数字时返回false(不升级)。
	 *
	 * @param localVersion 本地版本(versionName)
	 * @param serverVersion 服务器版本
	 */
	public static boolean isUpdate(String localVersion, String serverVersion) {
		if (StringUtils.isEmpty(localVersion) || StringUtils.isEmpty(serverVersion)) {
			return false;
		}
		String[] local = localVersion.trim().split("\\.");
		String[] server = serverVersion.trim().split("\\.");
		// Shorter versions are padded with 0. For 2.3 against 2.3.1 the segments compare 2=2, 3=3,
		// then 0<1, and the result is true; 1.0 against 1 are equal and give false.
		int len = Math.max(local.length, server.length);
		try {
			// Segments are parsed one at a time, so an early difference wins: local 2.x against
			// server 3.0 returns true at the first segment, while 2.x against 2.0 throws at "x"
			// and returns false.
			for (int i = 0; i < len; i++) {
				int l = i < local.length ? Integer.parseInt(local[i].trim()) : 0;
				int s = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
				if (s > l) {
					return true;
				} else if (s < l) {
					return false;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}
}
