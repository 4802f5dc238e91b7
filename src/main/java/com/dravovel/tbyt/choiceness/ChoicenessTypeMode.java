/*
 * Mutable holder for one category on the featured page, filled field by field through setters
 * rather than by Gson. It carries the section title, which kind of "more" page to open, that
 * page's title, the channel or category id and the albums shown under the category.
 */
package com.dravovel.tbyt.choiceness;

import com.dravovel.tbyt.classifycontent.AlbumMode;

import java.util.List;

/**
 * 精选页的一个分类，由ChoisenessDataUtil逐项填入。
 * type "1"：更多进入分类内容页；"2"：更多进入专辑列表。channeled存放json的channelId。
 */
public class ChoicenessTypeMode {
	private String name; // 分类标题
	private String type; // 更多的类型
	private String scname; // 更多页标题
	/**
	 * Holds the JSON's channelId value despite the different spelling; the setter fills it, so the
	 * names need not match.
	 */
	private String channeled; // 频道/分类ID
	private List<AlbumMode> albumlist; // 分类下的专辑

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getScname() {
		return scname;
	}

	public void setScname(String scname) {
		this.scname = scname;
	}

	public String getChanneled() {
		return channeled;
	}

	public void setChanneled(String channeled) {
		this.channeled = channeled;
	}

	public List<AlbumMode> getAlbumlist() {
		return albumlist;
	}

	public void setAlbumlist(List<AlbumMode> albumlist) {
		this.albumlist = albumlist;
	}

}
