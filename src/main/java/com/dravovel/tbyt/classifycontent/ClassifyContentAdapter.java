/*
 * Column list for the channel screen: each row shows a column's name, a "more" link and a nested
 * grid of its albums. Row views are recycled through a ViewHolder that owns one AlbumGridAdapter
 * per row view, and each getView swaps that adapter's list and refreshes it. Taps go three ways: a
 * grid cell opens the album detail page, "more" opens another channel page or an album grid page
 * depending on the column type, and a cell's play button calls the host through IZhuanJiPlay.
 */
package com.dravovel.tbyt.classifycontent;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.image.ImageLoader;
import com.dravovel.tbyt.jincai.MyGridView;
import com.dravovel.tbyt.single.SingleActivity;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.zhuanji.ZhuanJiActivity;

import java.util.ArrayList;
import java.util.List;

/********************************   分类内容-栏目适配器  *********************************/
/**
 * 每行一个栏目：标题、“更多”、栏目下专辑的宫格。
 * 点专辑进入专辑详情（SingleActivity）；点专辑上的播放按钮回调 IZhuanJiPlay.play(album, 该格视图)。
 * 播放回调在点击时读取，所以 setAdapter 之后再 setPlayZhuanJi 也对已建好的行生效。
 */
public class ClassifyContentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<ColumnMode> columnList;
	/** 传给专辑详情页的标题、开放平台类型、开放平台图标 */
	private String titleName;
	private String providerType;
	private String providerLogo;
	/**
	 * May stay null; play taps are then ignored.
	 */
	private IZhuanJiPlay zhuanJiPlay;

	public ClassifyContentAdapter(Context context, List<ColumnMode> list,
			String titleName, String providerType, String providerLogo) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.columnList = list;
		this.titleName = titleName;
		this.providerType = providerType;
		this.providerLogo = providerLogo;
	}

	public void setPlayZhuanJi(IZhuanJiPlay zhuanJiPlay) {
		this.zhuanJiPlay = zhuanJiPlay;
	}

	@Override
	public int getCount() {
		// A null list shows no rows rather than throwing.
		return columnList == null ? 0 : columnList.size();
	}

	@Override
	public Object getItem(int position) {
		return columnList.get(position);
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
			convertView = layoutInflater.inflate(R.layout.classify_content_adapter, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.classify_title_msg);
			viewHolder.more = (TextView) convertView
					.findViewById(R.id.classify_con_more);
			viewHolder.gridView = (MyGridView) convertView
					.findViewById(R.id.classify_content);
			// Created once per row view and kept when the row is recycled for another column, so
			// every getView must refill it.
			viewHolder.gridAdapter = new AlbumGridAdapter();
			viewHolder.gridView.setAdapter(viewHolder.gridAdapter);
			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Reads the album through the grid's current adapter, so a recycled row opens
					// the album it shows now.
					AlbumMode album = (AlbumMode) parent.getAdapter().getItem(pos);
					openAlbum(album);
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ColumnMode column = columnList.get(position);
		viewHolder.title.setText(column.getName());
		// 只有能跳转的类型才显示“更多”
		if ("1".equals(column.getType()) || "2".equals(column.getType())) {
			viewHolder.more.setVisibility(View.VISIBLE);
		} else {
			viewHolder.more.setVisibility(View.GONE);
		}
		// Rebound on every bind so a recycled row opens the column it now shows.
		viewHolder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMore(column);
			}
		});
		List<AlbumMode> albums = column.getAlbumDetailList();
		// A column without an album list gets an empty grid, since AlbumGridAdapter.getCount reads
		// the list's size directly.
		viewHolder.gridAdapter.setAlbums(albums == null ? new ArrayList<AlbumMode>() : albums);
		viewHolder.gridAdapter.notifyDataSetChanged();
		return convertView;
	}

	/**
	 * “更多”：type "1" 进入分类内容页；type "2" 进入专辑宫格页
	 */
	private void openMore(ColumnMode column) {
		String type = column.getType();
		String name = column.getScname();
		String channelId = column.getChannelId();
		// The extra keys match what ClassifyContentActivity reads in InitView, so "more" can open
		// nested channel pages.
		if ("1".equals(type)) {
			Intent intent = new Intent(context, ClassifyContentActivity.class);
			intent.putExtra("classifyTitle", name);
			intent.putExtra("channelId", channelId);
			context.startActivity(intent);
		} else if ("2".equals(type)) {
			Intent intent = new Intent(context, ZhuanJiActivity.class);
			intent.putExtra("fromtab", true);
			intent.putExtra("atypeId", channelId);
			intent.putExtra("firstin", true);
			intent.putExtra("titleName", name);
			intent.putExtra("providerType", "");
			intent.putExtra("providerCode", "-2");
			intent.putExtra("providerLogo", "");
			intent.putExtra("noshare", true);
			context.startActivity(intent);
		}
	}

	/**
	 * 进入专辑详情
	 */
	private void openAlbum(AlbumMode album) {
		// zjPic is always empty and isTab always true, while titleName, providerType and
		// providerLogo come from the constructor.
		Intent intent = new Intent(context, SingleActivity.class);
		intent.putExtra("zjId", album.getAlbumId());
		intent.putExtra("zjName", album.getAlbumName());
		intent.putExtra("zjPic", "");
		intent.putExtra("providerCode", album.getProviderId());
		intent.putExtra("titleName", titleName);
		intent.putExtra("providerType", providerType);
		intent.putExtra("providerName", album.getProviderName());
		intent.putExtra("providerLogo", providerLogo);
		intent.putExtra("clumnId", album.getColumnId());
		intent.putExtra("isTab", true);
		intent.putExtra("isTime", album.getIsTime());
		context.startActivity(intent);
	}

	private final class ViewHolder {
		public TextView title;
		public TextView more;
		public MyGridView gridView;
		public AlbumGridAdapter gridAdapter;
	}

	/**
	 * 栏目内专辑宫格适配器
	 */
	private class AlbumGridAdapter extends BaseAdapter {
		/**
		 * Starts empty so the grid can be counted before setAlbums runs.
		 */
		private List<AlbumMode> albums = new ArrayList<AlbumMode>();
		private ImageLoader imgLoader = ImageLoader.getInstance(context);

		public void setAlbums(List<AlbumMode> albums) {
			// Keeps the given list itself rather than a copy; the caller must call
			// notifyDataSetChanged afterwards, as getView does.
			this.albums = albums;
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			if (convertView == null) {
				holder = new GridHolder();
				convertView = layoutInflater.inflate(R.layout.classify_gridview_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.classify_gridview_img);
				holder.play = (TextView) convertView
						.findViewById(R.id.classify_gridview_play);
				holder.name = (TextView) convertView
						.findViewById(R.id.classify_gridview_title);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			final AlbumMode album = albums.get(position);
			holder.name.setText(album.getAlbumName());
			// Clears a recycled cell's old cover so it does not show while the new one loads, or
			// at all when the album has no logo.
			holder.image.setImageDrawable(null);
			if (StringUtils.isNotEmpty(album.getLogo())) {
				imgLoader.addTask(album.getLogo(), holder.image);
			}
			// The cell is captured for the callback, and the play listener is rebound on each bind
			// so it always plays the album the cell now shows.
			final View curView = convertView;
			holder.play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (zhuanJiPlay != null) {
						zhuanJiPlay.play(album, curView);
					}
				}
			});
			return convertView;
		}
	}

	private final class GridHolder {
		public ImageView image;
		public TextView play;
		public TextView name;
	}

	/**
	 * 播放栏目中的专辑，view 为被点的专辑格（用于飞入动画的起点）
	 */
	public interface IZhuanJiPlay {
		public void play(AlbumMode album, View view);
	}
}
