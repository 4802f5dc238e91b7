package com.dravovel.tbyt.classifycontent;

import java.io.Serializable;
import java.util.List;

/**
 * 分类内容页的一个栏目，由Gson从con映射，字段名即json键(与精选页con相同)。
 * type "1"：更多进入分类内容页；"2"：更多进入专辑列表，channelId为其id。
 */
public class ColumnMode implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name; // 栏目标题
	private String type; // 更多的类型
	private String scname; // 更多页标题
	private String channelId; // 频道/分类ID
	private List<AlbumMode> albumDetailList; // 栏目下的专辑

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getScname() {
		return scname;
	}

	public String getChannelId() {
		return channelId;
	}

	public List<AlbumMode> getAlbumDetailList() {
		return albumDetailList;
	}

}
