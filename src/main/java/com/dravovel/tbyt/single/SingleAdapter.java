/*
 * Binds a list of SingleSong to single_item rows, reusing inflated views through a ViewHolder kept
 * in the view tag. Each bind redraws the playing marker, text colour and heart from the song's
 * isSelect and isFavorite flags. The adapter never changes those flags itself. A heart tap only
 * reports the position and the opposite of the current flag, so the FavoriteSong listener must
 * update the song and call notifyDataSetChanged for the heart to change.
 */
package com.dravovel.tbyt.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.mode.SingleSong;

import java.util.ArrayList;

/**
 * 专辑单曲列表适配器。
 * 正在播放的歌曲（isSelect）显示播放标记并高亮；右侧爱心表示是否已收藏，
 * 点爱心回调 onClickFavoriteSong(pos, isFavorite)：true 收藏，false 取消收藏。
 */
public class SingleAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<SingleSong> songList;
	private FavoriteSong favoriteSong;

	public SingleAdapter(Context context, ArrayList<SingleSong> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.songList = list;
	}

	public void setFavoriteSong(FavoriteSong favoriteSong) {
		this.favoriteSong = favoriteSong;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookups happen only for new rows; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.single_item, null);
			viewHolder.iconSong = (ImageView) convertView
					.findViewById(R.id.single_icon_song);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.expand_name_tv);
			viewHolder.favoriteLly = (LinearLayout) convertView
					.findViewById(R.id.singlesong_favorite_lly);
			viewHolder.favoriteImg = (ImageView) convertView
					.findViewById(R.id.singlesong_favorite_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final SingleSong song = songList.get(position);
		viewHolder.name.setText(song.getSongName());
		// 正在播放的单曲
		if (song.isSelect()) {
			// Both branches set visibility and colour because a recycled row still carries the
			// previous song's state.
			viewHolder.iconSong.setVisibility(View.VISIBLE);
			viewHolder.name.setTextColor(0xFFEA5504);
		} else {
			viewHolder.iconSong.setVisibility(View.INVISIBLE);
			viewHolder.name.setTextColor(0xFF333333);
		}
		// 收藏状态
		if (song.isFavorite()) {
			viewHolder.favoriteImg.setBackgroundResource(R.drawable.favorite_love);
		} else {
			viewHolder.favoriteImg.setBackgroundResource(R.drawable.favorite_love_no_select);
		}
		// Set on every bind so a recycled row reports its current position.
		viewHolder.favoriteLly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read from songList at click time rather than at bind time, so it
				// reflects any change the listener made to the song since the row was drawn.
				if (favoriteSong != null) {
					// 已收藏则取消收藏，未收藏则收藏
					favoriteSong.onClickFavoriteSong(position,
							!songList.get(position).isFavorite());
				}
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		public ImageView iconSong;
		public TextView name;
		public LinearLayout favoriteLly;
		public ImageView favoriteImg;
	}

	/**
	 * 收藏/取消收藏单曲
	 */
	public interface FavoriteSong {
		/**
		 * @param pos 单曲在列表中的下标
		 * @param isFavorite true 收藏，false 取消收藏
		 */
		public void onClickFavoriteSong(int pos, boolean isFavorite);
	}
}
