/*
 * Holds one start-screen advertisement. The parser calls each setter, but only androidmax and
 * btime can be read back; the other fields appear only in toString.
 */
package com.dravovel.tbyt.mode;

/**
 * 启动页广告，由StartActivity.getStartAdvData逐项填入。
 * btime为生效时间，格式 yyyy-MM-dd HH:mm:ss；androidmax为下载显示的大图地址。
 */
public class StartAdvMode {
	private String id; // 广告ID
	private String title; // 标题
	private String ptime; // 发布时间
	private String androidmin; // 小图地址
	private String androidmedi; // 中图地址
	private String androidmax; // 大图地址
	private String btime; // 生效时间

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public void setAndroidmin(String androidmin) {
		this.androidmin = androidmin;
	}

	public void setAndroidmedi(String androidmedi) {
		this.androidmedi = androidmedi;
	}

	public void setAndroidmax(String androidmax) {
		this.androidmax = androidmax;
	}

	public void setBtime(String btime) {
		this.btime = btime;
	}

	public String getAndroidmax() {
		return androidmax;
	}

	/**
	 * Returned as raw text. A caller comparing it with the clock must parse the yyyy-MM-dd
	 * HH:mm:ss form itself, and gets null if setBtime was never called.
	 */
	public String getBtime() {
		return btime;
	}

	@Override
	public String toString() {
		return "StartAdvMode [id=" + id + ", title=" + title + ", ptime=" + ptime
				+ ", androidmin=" + androidmin + ", androidmedi=" + androidmedi
				+ ", androidmax=" + androidmax + ", btime=" + btime + "]";
	}

}
