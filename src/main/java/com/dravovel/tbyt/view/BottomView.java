/*
 * Inflates a four-button bar into itself and sends each button's click to the one BottomCallBack
 * that the page sets. setFlag only shows or hides the search button.
 */
package com.dravovel.tbyt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dravovel.tbyt.R;

/**
 * 页面底部的操作栏：返回、首页、分享、搜索四个按钮，点击通过 BottomCallBack 回调给页面。
 */
public class BottomView extends LinearLayout {
	/**
	 * Stays null until setCallback is called; clicks before then do nothing.
	 */
	private BottomCallBack callback = null;
	/** -1：不显示搜索按钮（页面没有搜索功能）；其它值四个按钮都显示 */
	private int flag = 0;
	private View backImg;
	private View homeImg;
	private View shareImg;
	private View searchImg;

	public BottomView(Context ct, AttributeSet attrs) {
		super(ct, attrs);
		LayoutInflater inflater = (LayoutInflater) ct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 将bottom_view.xml布局文件转换为View对象
		inflater.inflate(R.layout.bottom_view, this);

		// The lookups run after inflate has attached the layout to this LinearLayout. The layout
		// must define all four ids, or the setOnClickListener calls below throw
		// NullPointerException.
		backImg = findViewById(R.id.back_img);
		homeImg = findViewById(R.id.home_img);
		shareImg = findViewById(R.id.share_img);
		searchImg = findViewById(R.id.search_img);

		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener reads callback at click time, so a callback set after construction
				// still receives clicks.
				if (callback != null) {
					callback.onBackClick();
				}
			}
		});
		homeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onHomeClick();
				}
			}
		});
		shareImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onShareClick();
				}
			}
		});
		searchImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSearchClick();
				}
			}
		});
	}

	/**
	 * 设置底部栏样式：-1 隐藏搜索按钮，其它值显示全部按钮
	 */
	public void setFlag(int flag) {
		this.flag = flag;
		if (flag == -1) {
			// GONE removes the button from the layout so the other buttons take its space; any
			// other flag value brings it back.
			searchImg.setVisibility(View.GONE);
		} else {
			searchImg.setVisibility(View.VISIBLE);
		}
	}

	public void setCallback(BottomCallBack callback) {
		this.callback = callback;
	}

	/**
	 * Implemented by the host page. All four methods are called on the UI thread from the click
	 * listeners above.
	 */
	public interface BottomCallBack {
		void onShareClick();// 分享

		void onHomeClick();// 首页

		void onBackClick();// 返回

		void onSearchClick();// 搜索
	}
}
