/*
 * Lists the albums recently played on the current speaker and lets the user open or resume them.
 * InitView wires the title bar, the retry text and the list, then calls getHistoryData.
 * getHistoryData fetches and parses the history into historyList, which the inner HistoryAdapter
 * reads directly. A row tap opens the album detail screen. A row's play button calls playHistory,
 * which resumes on the speaker by one of two paths and reports to onPlayResult. onPlayResult
 * animates dj_play from the tapped button to the top-right corner on success.
 */
package com.dravovel.tbyt.playhistory;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.dravovel.tbyt.CntCenteApp;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.image.ImageLoader;
import com.dravovel.tbyt.play.PlayPointsUtil;
import com.dravovel.tbyt.single.SingleActivity;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.TimerUtils;
import com.dravovel.tbyt.util.UIUtils;
import com.dravovel.tbyt.view.SettingTopView;
import com.dravovel.tbyt.zhuanji.ZhuanJiPlayUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 播放历史：当前音箱播放过的专辑（/play/playHisAblum/{deviceId}，格式与“大家都在听”相同，
 * 另有上次播放的歌曲名 songName 和时间 lastPlayTime）。
 * 点一行进入专辑详情；点“续播”从上次停下的曲目和位置接着播放：
 * 订阅的专辑（channelId为订阅ID）用 playDingyueSpecial，其它（channelId为"-1"）取专辑详情后 playSpecial。
 */
public class PlayHisAblumActivity extends CActivity {
	private SettingTopView topView;
	private ListView historyListView;
	private View historyListRly;
	private TextView loadFailTxt;
	private HistoryAdapter historyAdapter;
	/**
	 * This list is shared with HistoryAdapter. It is cleared and refilled in place so the adapter
	 * keeps the same reference.
	 */
	private List<PlayHistoryMode> historyList = new ArrayList<PlayHistoryMode>();

	private ImageView dj_play;
	/**
	 * startX/startY are the last tapped button's screen position, and endX/endY are the fixed end
	 * point of the success animation.
	 */
	private int startX, startY, endX, endY;

	@Override
	protected void LoadFram() {
		setContentView(R.layout.play_history_activity);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 播放动画的终点：距右边50px、距顶部20px
		endX = dm.widthPixels - 50;
		endY = 20;
		dj_play = (ImageView) findViewById(R.id.history_dj_play);
	}

	@Override
	protected void setId() {
		id = CntCenteApp.getApplication().getActivityId("PlayHisAblumActivity");
	}

	@Override
	protected void InitView() {
		topView = (SettingTopView) findViewById(R.id.play_history_top_view);
		topView.setTitleStr(getString(R.string.play_history_title));
		topView.setRefreshFlag(1002);
		topView.setCallBack(new SettingTopView.SetCallBack() {

			@Override
			public void onBackClick() {
				finish();
			}

			@Override
			public void onRefresh() {
				// Refresh and tapping the failure text both simply request the history again.
				getHistoryData();
			}
		});
		historyListRly = findViewById(R.id.history_list_rly);
		historyListView = (ListView) findViewById(R.id.play_history_list);
		loadFailTxt = (TextView) findViewById(R.id.load_fail_lly);
		loadFailTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getHistoryData();
			}
		});
		historyAdapter = new HistoryAdapter(this);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes historyList directly because the adapter reads the same
				// list.
				PlayHistoryMode history = historyList.get(position);
				Intent intent = new Intent(PlayHisAblumActivity.this, SingleActivity.class);
				// 专辑ID同时作为 zjId 和 clumnId
				intent.putExtra("zjId", history.getColumnId());
				intent.putExtra("zjName", history.getColumnName());
				intent.putExtra("zjPic", history.getPic());
				intent.putExtra("providerCode", history.getProviderCode());
				intent.putExtra("titleName", "");
				intent.putExtra("providerType", "");
				intent.putExtra("providerName", history.getProviderName());
				intent.putExtra("providerLogo", "-2");
				intent.putExtra("clumnId", history.getColumnId());
				intent.putExtra("isTab", true);
				startActivity(intent);
			}
		});

		getHistoryData();
	}

	/**
	 * 请求音箱的播放历史
	 */
	private void getHistoryData() {
		if (!DialogUtils.isShowWaitDialog()) {
			// This wait dialog is given a 10 × 1000 ms timeout, while the resume path passes -1.
			DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
		}
		String devid = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		String url = HttpClentLinkNet.getInstants().getPlayHistoryUrl(devid);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				List<PlayHistoryMode> list = getHistoryList(String.valueOf(t));
				// A null list means the reply could not be parsed, which is shown as a load
				// failure. An empty list shows the list area with the "no history" text instead.
				if (list != null) {
					historyList.clear();
					historyList.addAll(list);
					historyAdapter.notifyDataSetChanged();
					historyListRly.setVisibility(View.VISIBLE);
					if (historyList.size() > 0) {
						loadFailTxt.setVisibility(View.GONE);
					} else {
						loadFailTxt.setVisibility(View.VISIBLE);
						loadFailTxt.setText("暂无播放历史");
					}
				} else {
					showLoadFail();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				showLoadFail();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 解析播放历史：{"rt":"1","des":"...","con":[PlayHistoryMode]}；rt不为"1"时为空列表，解析出错时为null
	 */
	private List<PlayHistoryMode> getHistoryList(String js) {
		List<PlayHistoryMode> list = new ArrayList<PlayHistoryMode>();
		try {
			JSONObject cp = new JSONObject(js);
			// An rt other than "1" is treated as no history, not as an error.
			if ("1".equals(cp.getString("rt"))) {
				// Gson fills PlayHistoryMode objects from the con array by field name.
				List<PlayHistoryMode> con = new Gson().fromJson(cp.getJSONArray("con").toString(),
						new TypeToken<List<PlayHistoryMode>>() {
						}.getType());
				if (con != null) {
					list.addAll(con);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null here is how onSuccess tells a parse error apart from an empty
			// history.
			list = null;
		}
		return list;
	}

	private void showLoadFail() {
		historyListRly.setVisibility(View.GONE);
		loadFailTxt.setVisibility(View.VISIBLE);
		loadFailTxt.setText(R.string.load_fail_str);
	}

	/**
	 * 续播：从上次停下的曲目和位置接着播放
	 */
	private void playHistory(final PlayHistoryMode history, View view) {
		int[] location = new int[2];
		// The position is recorded before the device check so the animation starts at the button
		// that was actually tapped.
		view.getLocationOnScreen(location);
		startX = location[0];
		startY = location[1];
		// When the device check fails, the method returns before any wait dialog is shown, so
		// there is nothing to close.
		if (!DeviceState.isDeviceState(this)) {
			return;
		}
		String channelId = history.getChannelId();
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", -1);
		}
		// A non-empty channelId other than "-1" marks a subscribed album, which resumes by
		// subscription id. Anything else resumes through the album detail path.
		if (StringUtils.isNotEmpty(channelId) && !"-1".equals(channelId)) {
			// 订阅的专辑：按订阅ID续播
			new Thread(new Runnable() {

				@Override
				public void run() {
					String devid = SharePreferenceDataUtil.getSharedStringData(PlayHisAblumActivity.this, "devid");
					// The device call runs on a new thread, and the result is handed back through
					// runOnUiThread because onPlayResult touches views.
					final boolean suc = DeviceControlImpl.getInstance(devid).playDingyueSpecial(
							history.getChannelId(), StringUtils.stringToInt(history.getNindex()),
							StringUtils.stringToInt(history.getPlayTime()));
					if (suc && Constants.isLogin && Constants.userMode != null) {
						// Points are requested only after a successful resume by a logged-in user,
						// with the column id as album and "0" as channel.
						PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), history.getColumnId(), "0");
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onPlayResult(suc);
						}
					});
				}
			}).start();
		} else {
			// Track index and play position are passed as ints, and stringToInt converts the
			// stored strings.
			ZhuanJiPlayUtil.playAlbum(this, history.getProviderCode(), history.getColumnId(),
					StringUtils.stringToInt(history.getNindex()), StringUtils.stringToInt(history.getPlayTime()),
					new ZhuanJiPlayUtil.PlayCallBack() {

						@Override
						public void onPlayResult(boolean isSuccess) {
							PlayHisAblumActivity.this.onPlayResult(isSuccess);
						}
					});
		}
	}

	private void onPlayResult(boolean isSuccess) {
		if (DialogUtils.isShowWaitDialog()) {
			DialogUtils.dismissDialog();
		}
		if (isSuccess) {
			// The success animation flies dj_play from the tapped button to (endX, endY) over 1000
			// ms.
			UIUtils.startAnimation(dj_play, startX, startY, endX, endY, 1000);
		} else {
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 播放历史适配器：封面、专辑名、上次播放到的曲目、位置，续播按钮
	 */
	private class HistoryAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ImageLoader imgLoader;

		public HistoryAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
			imgLoader = ImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			// Counts the activity's list rather than a copy, so notifyDataSetChanged must follow
			// every change to historyList.
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.play_history_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.zhuanji_icon);
				holder.playBtn = (TextView) convertView.findViewById(R.id.play_history_btn);
				holder.name = (TextView) convertView.findViewById(R.id.zhuanji_name_txt);
				holder.song = (TextView) convertView.findViewById(R.id.song_name_txt);
				holder.time = (TextView) convertView.findViewById(R.id.last_playtime_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PlayHistoryMode history = historyList.get(position);
			holder.name.setText(history.getColumnName());
			if (StringUtils.isNotEmpty(history.getSongName())) {
				holder.song.setText(history.getSongName());
			} else {
				int nindex = StringUtils.stringToInt(history.getNindex());
				// With no song name, the stored index is shown as a track number. An index of 0 or
				// less, such as one that failed to parse, shows "第1首".
				holder.song.setText("第" + (nindex > 0 ? nindex : 1) + "首");
			}
			String time = "播放到 " + TimerUtils.douToTime(StringUtils.stringToInt(history.getPlayTime()));
			if (StringUtils.isNotEmpty(history.getLastPlayTime())) {
				// When present, the last play time is put before the play position, separated by
				// two spaces.
				time = history.getLastPlayTime() + "  " + time;
			}
			holder.time.setText(time);
			// The icon is cleared first so a recycled row never shows the previous album's cover
			// while the new one loads or when there is no picture.
			holder.icon.setImageDrawable(null);
			if (StringUtils.isNotEmpty(history.getPic())) {
				imgLoader.addTask(history.getPic(), holder.icon);
			}
			// The listener is set again on every bind so it captures this row's history, not the
			// one from an earlier use of the view.
			holder.playBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playHistory(history, v);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's views for HistoryAdapter and is stored in the row's tag so findViewById runs
	 * only when the row is inflated.
	 */
	private final class ViewHolder {
		public ImageView icon;
		public TextView playBtn;
		public TextView name;
		public TextView song;
		public TextView time;
	}
}
