/*
 * Binds the current play queue to rows that show each song's name and marks the one song that is
 * playing. The caller sets curIndex and/or currUrl, and the next getView pass uses them. curIndex
 * takes priority, and currUrl is used only when no index is set. Rows are reused through a
 * ViewHolder stored in the tag, so every bind resets both the flag and the text color.
 */
package com.dravovel.tbyt.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.mode.SingleSong;
import com.dravovel.tbyt.util.StringUtils;

import java.util.ArrayList;

/**
 * 播放页“当前播放列表”适配器。
 * 正在播放的一行（index 等于 curIndex；未设 curIndex 时按播放地址 currUrl）显示播放标记并高亮。
 */
public class PlayBoxAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<SingleSong> songList;
	/** 当前播放歌曲的序号（SingleSong.getIndex） */
	private String curIndex = "";
	/** 当前播放歌曲的地址 */
	private String currUrl = "";

	public PlayBoxAdapter(Context context, ArrayList<SingleSong> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.songList = list;
	}

	/**
	 * This only stores the value. Visible rows change after notifyDataSetChanged or a later
	 * getView.
	 */
	public void setCurIndex(String curIndex) {
		this.curIndex = curIndex;
	}

	public void setCurrUrl(String currUrl) {
		this.currUrl = currUrl;
	}

	@Override
	public int getCount() {
		return songList == null ? 0 : songList.size();
	}

	@Override
	public Object getItem(int position) {
		return songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.play_playbox_item, null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.playbox_icon_iv);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.playbox_name_tv);
			viewHolder.flag = (ImageView) convertView.findViewById(R.id.flagicon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SingleSong song = songList.get(position);
		viewHolder.name.setText(song.getSongName());
		// Both branches set visibility and color because a recycled row may still carry the
		// highlight from a previously playing song.
		if (isPlaying(song)) {
			viewHolder.flag.setVisibility(View.VISIBLE);
			viewHolder.name.setTextColor(0xFFEA5504);
		} else {
			// INVISIBLE instead of GONE keeps the flag's space, so names stay aligned whether or
			// not a row is marked.
			viewHolder.flag.setVisibility(View.INVISIBLE);
			viewHolder.name.setTextColor(0xFFFFFFFF);
		}
		return convertView;
	}

	/**
	 * 是否为当前播放的歌曲：优先按序号比较，没有序号时按播放地址比较
	 */
	private boolean isPlaying(SingleSong song) {
		// Example: with curIndex "3", only the song whose index is "3" is highlighted, even if
		// another song has the same URL. With both fields empty, no row is marked.
		if (StringUtils.isNotEmpty(curIndex)) {
			return curIndex.equals(song.getIndex());
		}
		return StringUtils.isNotEmpty(currUrl) && currUrl.equals(song.getPlayUrl());
	}

	private final class ViewHolder {
		public ImageView icon;
		public TextView name;
		public ImageView flag;
	}
}
