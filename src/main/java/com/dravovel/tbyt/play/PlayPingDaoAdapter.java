package com.dravovel.tbyt.play;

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
 * 播放页“订阅列表”适配器，每行显示一个已订阅频道（专辑/电台）的名称。
 * 点击由列表的 OnItemClickListener 处理。
 */
public class PlayPingDaoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<PingDaoItem> pingdaoList;

	public PlayPingDaoAdapter(Context context, List<PingDaoItem> list) {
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
			convertView = layoutInflater.inflate(R.layout.play_pingdao_item, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.pingdao_name);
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
