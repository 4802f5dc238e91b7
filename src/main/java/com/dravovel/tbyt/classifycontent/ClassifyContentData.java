package com.dravovel.tbyt.classifycontent;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类内容页数据：广告栏加栏目列表。两个列表总不为null。
 */
public class ClassifyContentData {
	private List<BannerMode> bannerList = new ArrayList<BannerMode>();
	private List<ColumnMode> columns = new ArrayList<ColumnMode>();

	public List<BannerMode> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<BannerMode> bannerList) {
		this.bannerList = bannerList;
	}

	public List<ColumnMode> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnMode> columns) {
		this.columns = columns;
	}

}
