/*
 * Binds system messages to list rows, each showing title, creation time and content. Inflated
 * views are cached in a ViewHolder stored as the row's tag, so scrolling reuses them.
 */
package com.dravovel.tbyt.mycloudbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovel.tbyt.R;

import java.util.List;

/**
 * 系统消息列表适配器：标题、时间、内容。
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * The adapter keeps the caller's own list, not a copy. Edits to it need notifyDataSetChanged
	 * before the rows show them.
	 */
	private List<MessagePo> messageList;

	public MessageAdapter(Context context, List<MessagePo> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.messageList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never requests a row or an item from it.
		return messageList == null ? 0 : messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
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
			// Inflated with a null parent, so the layout parameters on the row's XML root are not
			// resolved against the list.
			convertView = layoutInflater.inflate(R.layout.message_adapter, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.message_title_txt);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.message_time_txt);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.message_content_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MessagePo msg = messageList.get(position);
		viewHolder.title.setText(msg.getTitle());
		// Shows the server's createTime text as is, without any date formatting.
		viewHolder.time.setText(msg.getCreateTime());
		viewHolder.content.setText(msg.getContent());
		return convertView;
	}

	private final class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView content;
	}
}
