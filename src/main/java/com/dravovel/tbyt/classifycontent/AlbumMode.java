/*
 * Read-only album record that Gson fills from a column's album list: ids, names, provider, cover
 * and the timed-album flag, all strings named exactly like their JSON keys. It is serializable and
 * has only getters, so its values come from deserialization alone.
 */
package com.dravovel.tbyt.classifycontent;

import java.io.Serializable;

/**
 * 专辑，由Gson从albumDetailList映射，字段名即json键。
 * providerId即开放平台编号(providerCode)；isTime为"1"时是定时专辑。
 */
public class AlbumMode implements Serializable {

	private static final long serialVersionUID = 1L;
	private String albumId; // 专辑ID
	private String albumName; // 专辑名称
	/**
	 * Both adapters pass this value on as the providerCode extra when they open the album detail
	 * page.
	 */
	private String providerId; // 开放平台编号
	private String providerName; // 开放平台名称
	private String logo; // 封面地址
	private String columnId; // 栏目ID
	private String isTime; // 是否定时专辑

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

	public String getLogo() {
		return logo;
	}

	public String getColumnId() {
		return columnId;
	}

	public String getIsTime() {
		return isTime;
	}

}
