/*
 * Shows a list of subscribed channels, one channel name per row, backed by the caller's list of
 * PingDaoItem. The public constructor uses the side-menu row layout. The protected constructor
 * lets a subclass supply a different row layout and name view while keeping the same binding
 * logic. Rows are inflated once and then reused through a ViewHolder kept in the view's tag.
 */
package com.dravovel.tbyt.pingdao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.mode.PingDaoItem;

import java.util.List;

/**
 * 侧滑菜单“我的订阅”列表适配器，每行显示一个订阅频道的名称。
 * 点击由列表的 OnItemClickListener 处理（播放该订阅）。
 */
public class PingDaoDMAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<PingDaoItem> pingdaoList;
	/** 行布局、行中显示频道名称的控件 */
	private int itemLayoutId;
	private int nameId;

	public PingDaoDMAdapter(Context context, List<PingDaoItem> list) {
		// Delegates with the side-menu layout and its name TextView so both constructors share one
		// setup path.
		this(context, list, R.layout.pingdao_dm_item, R.id.dm_pingdao_name);
	}

	/**
	 * 给每行也只显示频道名称、只是行布局不同的订阅列表（如播放页的 PlayPingDaoAdapter）
	 */
	protected PingDaoDMAdapter(Context context, List<PingDaoItem> list, int itemLayoutId, int nameId) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		// The list is kept by reference, so the caller changes the same list and then calls
		// notifyDataSetChanged to refresh the rows.
		this.pingdaoList = list;
		this.itemLayoutId = itemLayoutId;
		this.nameId = nameId;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of throwing.
		return pingdaoList == null ? 0 : pingdaoList.size();
	}

	@Override
	public Object getItem(int position) {
		return pingdaoList.get(position);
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
			// The name id is looked up only when a row is first inflated, so nameId must exist in
			// itemLayoutId or the TextView stays null.
			convertView = layoutInflater.inflate(itemLayoutId, null);
			viewHolder.name = (TextView) convertView
					.findViewById(nameId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(pingdaoList.get(position).getColumnName());
		return convertView;
	}

	private final class ViewHolder {
		public TextView name;
	}
}
