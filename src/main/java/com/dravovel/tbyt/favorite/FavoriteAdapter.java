package com.dravovel.tbyt.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.image.ImageLoader;
import com.dravovel.tbyt.util.StringUtils;

import java.util.List;

/**
 * 我的收藏列表适配器。
 * 普通模式：行右侧的操作按钮回调 onClickOperation(pos)，点行本身由列表的 OnItemClickListener 处理；
 * 批量管理模式（selectMany）：左侧显示选择框，点选择框回调 onClickSelcetSong(pos)，长按行由列表拖动排序。
 * 列表按引用持有，调用方改动/重排同一个列表后 notifyDataSetChanged 即可。
 */
public class FavoriteAdapter extends BaseAdapter implements FavoriteDragListView.DropListener {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<FavoriteMode> favoriteList;
	private ImageLoader imgLoader;
	/** 是否批量管理（多选）模式 */
	private boolean selectMany = false;
	private FavoriteOnClick favoriteClick;

	public FavoriteAdapter(Context context, List<FavoriteMode> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.favoriteList = list;
		this.imgLoader = ImageLoader.getInstance(context);
	}

	/** 拖动排序放下：把 from 行移到 to 处（同一个列表，确定时按新顺序提交） */
	@Override
	public void drop(int from, int to) {
		FavoriteMode item = favoriteList.remove(from);
		favoriteList.add(to, item);
		notifyDataSetChanged();
	}

	public boolean isSelectMany() {
		return selectMany;
	}

	public void setSelectMany(boolean selectMany) {
		this.selectMany = selectMany;
	}

	public void setFavoriteClick(FavoriteOnClick favoriteClick) {
		this.favoriteClick = favoriteClick;
	}

	@Override
	public int getCount() {
		return favoriteList == null ? 0 : favoriteList.size();
	}

	@Override
	public Object getItem(int position) {
		return favoriteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.favorite_song_item, null);
			viewHolder.selectLly = (LinearLayout) convertView
					.findViewById(R.id.favorite_select_lly);
			viewHolder.selectImg = (ImageView) convertView
					.findViewById(R.id.favorite_select_img);
			viewHolder.albumIcon = (ImageView) convertView
					.findViewById(R.id.favorite_album_icon);
			viewHolder.operationBtn = (TextView) convertView
					.findViewById(R.id.favorite_item_operation_btn);
			viewHolder.songName = (TextView) convertView
					.findViewById(R.id.favorite_item_song_name_txt);
			viewHolder.albumName = (TextView) convertView
					.findViewById(R.id.favorite_item_album_name_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FavoriteMode favorite = favoriteList.get(position);
		viewHolder.songName.setText(favorite.getSongName());
		viewHolder.albumName.setText(favorite.getAlbumName());
		// 正在播放的歌曲高亮
		if (favorite.isPlaying()) {
			viewHolder.songName.setTextColor(0xFFEA5504);
		} else {
			viewHolder.songName.setTextColor(0xFF333333);
		}
		viewHolder.albumIcon.setImageResource(R.drawable.default_play);
		if (StringUtils.isNotEmpty(favorite.getLogo())) {
			imgLoader.addTask(favorite.getLogo(), viewHolder.albumIcon);
		}

		if (selectMany) {
			// 批量管理：显示选择框，隐藏操作按钮
			viewHolder.selectLly.setVisibility(View.VISIBLE);
			viewHolder.operationBtn.setVisibility(View.GONE);
			if (favorite.isSelect()) {
				viewHolder.selectImg.setBackgroundResource(R.drawable.check_select);
			} else {
				viewHolder.selectImg.setBackgroundResource(R.drawable.check_noselect);
			}
		} else {
			viewHolder.selectLly.setVisibility(View.GONE);
			viewHolder.operationBtn.setVisibility(View.VISIBLE);
		}

		viewHolder.selectLly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favoriteClick != null) {
					favoriteClick.onClickSelcetSong(position);
				}
			}
		});
		viewHolder.operationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favoriteClick != null) {
					favoriteClick.onClickOperation(position);
				}
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		public LinearLayout selectLly;
		public ImageView selectImg;
		public ImageView albumIcon;
		public TextView operationBtn;
		public TextView songName;
		public TextView albumName;
	}

	/**
	 * 收藏行内点击回调
	 */
	public interface FavoriteOnClick {
		/** 批量管理时点选择框，pos 为列表下标 */
		public void onClickSelcetSong(int pos);

		/** 点操作按钮（查看专辑/取消收藏），pos 为列表下标 */
		public void onClickOperation(int pos);
	}
}
