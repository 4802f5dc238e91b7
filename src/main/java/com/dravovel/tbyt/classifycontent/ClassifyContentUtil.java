package com.dravovel.tbyt.classifycontent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravovel.tbyt.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 解析分类内容页(/classification/channelIndex/{channelId})的数据
 */
public class ClassifyContentUtil {

	/**
	 * 返回格式与精选页相同：
	 * {"rt":"1","des":"...","bannerList":[BannerMode],"con":[{"name","type","scname","channelId","albumDetailList":[AlbumMode]}]}
	 * bannerList由Gson映射为BannerMode，con由Gson映射为ColumnMode。
	 * 从不返回null，两个列表也不为null：空串、rt不为"1"或解析失败时为空列表。
	 */
	public static ClassifyContentData getClassifyData(String json) {
		ClassifyContentData classifyData = new ClassifyContentData();
		if (StringUtils.isEmpty(json)) {
			return classifyData;
		}
		try {
			JSONObject cp = new JSONObject(json);
			if ("1".equals(cp.optString("rt"))) {
				Gson gson = new Gson();
				if (cp.has("bannerList")) {
					List<BannerMode> bannerList = gson.fromJson(cp.getJSONArray("bannerList").toString(),
							new TypeToken<List<BannerMode>>() {
							}.getType());
					if (bannerList != null) {
						classifyData.setBannerList(bannerList);
					}
				}
				if (cp.has("con")) {
					List<ColumnMode> columns = gson.fromJson(cp.getJSONArray("con").toString(),
							new TypeToken<List<ColumnMode>>() {
							}.getType());
					if (columns != null) {
						classifyData.setColumns(columns);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return classifyData;
	}
}
