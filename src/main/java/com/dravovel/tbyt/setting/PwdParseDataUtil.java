/*
 * Reads rt and des from a password-service JSON reply into a map, adding each key only when
 * present and returning an empty map on empty or malformed input.
 */
package com.dravovel.tbyt.setting;

import com.dravovel.tbyt.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 解析设备密码(activation)相关接口的返回数据
 */
public class PwdParseDataUtil {

	/**
	 * 解析 /activation/message、/activation/empty 的返回。
	 * 返回格式：{"rt":"1","des":"..."}，rt、des放入map。
	 * 从不返回null：空串或解析失败时返回空map(get("rt")为null，调用处按失败处理)。
	 */
	public static HashMap<String, String> paraseActivationResult(String json) {
		HashMap<String, String> valueMap = new HashMap<String, String>();
		if (StringUtils.isEmpty(json)) {
			return valueMap;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing rt leaves the key absent, so callers that compare
			// "1".equals(map.get("rt")) treat the reply as a failure.
			if (jsonObject.has("rt")) {
				valueMap.put("rt", jsonObject.getString("rt"));
			}
			if (jsonObject.has("des")) {
				valueMap.put("des", jsonObject.getString("des"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valueMap;
	}
}
