/*
 * Read-only banner entry that Gson fills: a title and image plus either album fields, used when
 * type is "1", or a url, used when type is "2". All fields are strings named like their JSON keys.
 */
package com.dravovel.tbyt.classifycontent;

import java.io.Serializable;

/**
 * 广告栏条目，由Gson从bannerList映射，字段名即json键。
 * type "1"：点击进入专辑(albumId等同AlbumMode)；type "2"：点击打开网页url。
 */
public class BannerMode implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title; // 标题
	private String logo; // 图片地址
	private String type; // 点击类型 1专辑 2网页
	private String albumId; // 专辑ID
	private String albumName; // 专辑名称
	private String providerId; // 开放平台编号
	private String providerName; // 开放平台名称
	private String columnId; // 栏目ID
	private String isTime; // 是否定时专辑
	/**
	 * Read only for type "2" banners; an empty or missing url makes the tap do nothing.
	 */
	private String url; // 网页地址

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public String getType() {
		return type;
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getProviderName() {
		return providerName;
	}

	public String getColumnId() {
		return columnId;
	}

	public String getIsTime() {
		return isTime;
	}

	public String getUrl() {
		return url;
	}

}
