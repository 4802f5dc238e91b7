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

	public PingDaoDMAdapter(Context context, List<PingDaoItem> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.pingdaoList = list;
	}

	@Override
	public int getCount() {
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
			convertView = layoutInflater.inflate(R.layout.pingdao_dm_item, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.dm_pingdao_name);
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
