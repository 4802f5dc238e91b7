/*
 * Keeps the running Application in a static field as the app-wide context, initialises the push
 * library on every launch, and hands out a fixed numeric id for each page name.
 */
package com.dravovel.tbyt;

import java.util.HashMap;
import java.util.Map;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

/**
 * @ClassName: CntCenteApp
 * @Description: 应用程序入口，保存全局上下文(提示等用)，启动推送，并给每个页面一个固定的活动id
 */
public class CntCenteApp extends Application {
	/**
	 * Set in onCreate, so it is null until the Application has been created.
	 */
	private static CntCenteApp instance;
	/** 页面名称 → 活动id（105 留给上拉的设备列表） */
	private final Map<String, Integer> activityIds = new HashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 每次启动都初始化推送(关闭推送由设置里的 stopPush 决定)
		JPushInterface.init(this);
	}

	/** 全局上下文 */
	public static CntCenteApp getApplication() {
		return instance;
	}

	/** 获取页面的活动id，同一名称总是同一个值 */
	public synchronized int getActivityId(String activityName) {
		Integer id = activityIds.get(activityName);
		if (id == null) {
			// Ids are handed out in first-request order from 106 upward (first name 106, second
			// 107); entries are never removed, so a name's id stays fixed for the process, and
			// synchronized stops two callers getting the same id.
			id = 106 + activityIds.size();
			activityIds.put(activityName, id);
		}
		return id;
	}
}
