/*
 * A read-only version record with no setters, so only Gson reflection ever assigns these two
 * fields.
 */
package com.dravovel.tbyt.mode;

/**
 * 软件版本信息，由AboutMeParseUtil.getAboutMeData从con用Gson映射，字段名即json键。
 */
public class UpdateItem {
	private String versionNo; // 服务器上的版本号，如 2.3.0
	private String downUrl; // 安装包下载地址

	public String getVersionNo() {
		return versionNo;
	}

	public String getDownUrl() {
		return downUrl;
	}

}
