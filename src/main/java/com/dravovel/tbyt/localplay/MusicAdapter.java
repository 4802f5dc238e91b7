/*
 * Binds LocalMusicMode entries to music_item rows and reuses inflated rows through ViewHolder
 * tags. editFlag decides at each bind whether a row shows the play button or the selection dot
 * drawn from isDelete. After setEditFlag or a changed mark, the caller must refresh the list for
 * rows to update. The list is kept by reference, not copied, and a null list shows no rows.
 */
package com.dravovel.tbyt.localplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovel.tbyt.R;

import java.util.List;

/**
 * 本地音乐列表适配器。
 * 普通模式：每行右侧有播放按钮，点击回调 mClick(pos)，pos 为列表下标；
 * 编辑模式（editFlag）：隐藏播放按钮，左侧显示删除选择状态（isDelete）。
 */
public class MusicAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<LocalMusicMode> musicList;
	/** 是否编辑（删除）模式 */
	private boolean editFlag = false;
	private PlayClickInf playClick;

	public MusicAdapter(Context context, List<LocalMusicMode> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.musicList = list;
	}

	public boolean isEditFlag() {
		return editFlag;
	}

	public void setEditFlag(boolean editFlag) {
		// Only stores the flag; rows on screen change at their next getView.
		this.editFlag = editFlag;
	}

	public void setPlayClick(PlayClickInf playClick) {
		this.playClick = playClick;
	}

	@Override
	public int getCount() {
		return musicList == null ? 0 : musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the root's layout_width and layout_height from the XML
			// are not applied.
			convertView = layoutInflater.inflate(R.layout.music_item, null);
			viewHolder.dotImg = (ImageView) convertView
					.findViewById(R.id.local_dot_img);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.local_music_name);
			viewHolder.playBtn = (TextView) convertView
					.findViewById(R.id.local_play_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LocalMusicMode music = musicList.get(position);
		viewHolder.name.setText(music.getSongName());
		if (editFlag) {
			viewHolder.playBtn.setVisibility(View.GONE);
			viewHolder.dotImg.setVisibility(View.VISIBLE);
			if (music.isDelete()) {
				viewHolder.dotImg.setBackgroundResource(R.drawable.local_selected);
			} else {
				viewHolder.dotImg.setBackgroundResource(R.drawable.local_no_select);
			}
		} else {
			viewHolder.playBtn.setVisibility(View.VISIBLE);
			viewHolder.dotImg.setVisibility(View.GONE);
		}
		// A new listener on each bind captures this position, so a reused row reports the item it
		// now shows; the editFlag check also drops a click that arrives after the mode has
		// switched.
		viewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playClick != null && !editFlag) {
					playClick.mClick(position);
				}
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		public ImageView dotImg;
		public TextView name;
		public TextView playBtn;
	}

	/**
	 * 点击播放按钮
	 */
	public interface PlayClickInf {
		/** pos 为列表下标（不含列表头） */
		public void mClick(int pos);
	}
}
