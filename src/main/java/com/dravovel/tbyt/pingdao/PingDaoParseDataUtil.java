/*
 * Turns the server's subscription-list JSON into a JsonResult that holds the rt/des status map and
 * a list of PingDaoItem. A single static method does the work. Any missing key or malformed entry
 * is caught inside, so callers never see an exception.
 */
package com.dravovel.tbyt.pingdao;

import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.PingDaoItem;
import com.dravovel.tbyt.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析设备的订阅频道列表
 */
public class PingDaoParseDataUtil {

	/**
	 * 解析 /subscribe/list/{deviceId} 的返回，与PlayMainActivity.parsePingDao相同：
	 * {"rt":"1","des":"...","con":[{"id","deviceId","providerCode","columnId","columnName","index","playUrl","playTime","isLast"}]}
	 * con的每项这9个键都必须有；任一项出错时列表为空。
	 *
	 * @param json 返回的json
	 * @param maxCount 最多取的条数，-1 表示全部
	 * @return 从不返回null，列表也不为null
	 */
	public static JsonResult<PingDaoItem> getPingDaoData(String json, int maxCount) {
		JsonResult<PingDaoItem> result = new JsonResult<PingDaoItem>();
		// Empty input returns the fresh JsonResult with no retMap and no list set.
		if (StringUtils.isEmpty(json)) {
			return result;
		}
		try {
			JSONObject object = new JSONObject(json);
			HashMap<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("rt", object.getString("rt"));
			valueMap.put("des", object.getString("des"));
			// The status map is stored before the items are parsed, so a later failure in con
			// still leaves rt and des readable.
			result.setRetMap(valueMap);
			ArrayList<PingDaoItem> pdList = new ArrayList<PingDaoItem>();
			JSONArray pds = object.getJSONArray("con");
			for (int i = 0; i < pds.length(); i++) {
				// A negative maxCount means no limit. For example, maxCount 2 with five entries
				// adds items 0 and 1 and then stops at i = 2. maxCount 0 adds nothing.
				if (maxCount >= 0 && pdList.size() >= maxCount) {
					break;
				}
				JSONObject pdItem = pds.getJSONObject(i);
				PingDaoItem item = new PingDaoItem();
				item.setPdId(pdItem.getString("id"));
				item.setDeviceId(pdItem.getString("deviceId"));
				item.setProviderCode(pdItem.getString("providerCode"));
				item.setColumnId(pdItem.getString("columnId"));
				item.setColumnName(pdItem.getString("columnName"));
				item.setSongIndex(pdItem.getString("index"));
				item.setPlayUrl(pdItem.getString("playUrl"));
				item.setPlayTime(pdItem.getString("playTime"));
				item.setIsLast(pdItem.getString("isLast"));
				pdList.add(item);
			}
			// This line is reached only when every entry parsed. Otherwise the exception skips it
			// and no partial list is stored.
			result.setList(pdList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
