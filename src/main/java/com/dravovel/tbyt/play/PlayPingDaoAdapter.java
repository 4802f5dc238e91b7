/*
 * Shows the subscription list on the play screen by reusing PingDaoDMAdapter's binding with the
 * play_pingdao_item row layout and its pingdao_name view.
 */
package com.dravovel.tbyt.play;

import android.content.Context;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.mode.PingDaoItem;
import com.dravovel.tbyt.pingdao.PingDaoDMAdapter;

import java.util.List;

/**
 * 播放页“订阅列表”适配器，每行显示一个已订阅频道（专辑/电台）的名称。
 * 点击由列表的 OnItemClickListener 处理。与侧滑菜单的 PingDaoDMAdapter 相同，只是行布局不同。
 */
public class PlayPingDaoAdapter extends PingDaoDMAdapter {

	public PlayPingDaoAdapter(Context context, List<PingDaoItem> list) {
		super(context, list, R.layout.play_pingdao_item, R.id.pingdao_name);
	}
}
