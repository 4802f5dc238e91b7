/*
 * Manages the channels a box is subscribed to: it loads the list, plays a tapped channel on the
 * box, and in edit mode unsubscribes several channels or reorders them by dragging. InitView fixes
 * the target box id once, and every later request and device command uses it. pingdao backs the
 * adapter and selectList holds edit-mode picks. Each server change that succeeds is followed by a
 * channel sync sent to the box on a background thread. Playback runs in an AsyncTask that ends
 * with a toast, or with an animation plus a play-points call when logged in.
 */
package com.dravovel.tbyt.pingdao;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.hzlh.cloudbox.model.SoundBoxState;
import com.dravovel.tbyt.CntCenteApp;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.favorite.FavoriteDragListView;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.PingDaoItem;
import com.dravovel.tbyt.mode.RequestParam;
import com.dravovel.tbyt.mode.SingleSong;
import com.dravovel.tbyt.play.PlayPointsUtil;
import com.dravovel.tbyt.single.AlbumDetailsUtil;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 订阅频道：音箱订阅的频道列表。点一个频道在音箱上续播；“编辑”后可多选“取消订阅”，
 * 长按一行拖动排序。每次变更后通知音箱同步订阅。
 * 侧边菜单进入时不带参数（当前音箱）；搜索音箱页进入时带 deviceId（所选音箱的 SoundBoxState）。
 */
public class PingDaoActivity extends CActivity implements View.OnClickListener,
		FavoriteDragListView.DragListViewHandleEvent {
	private TextView backTxt;
	private TextView selectManyTxt;
	private TextView pdCancelTxt;
	private FavoriteDragListView pingdaoList;
	private TextView noSubTxt;
	private PingDaoAdapter pdAdapter;
	private List<PingDaoItem> pingdao = new ArrayList<PingDaoItem>();
	/** 编辑时选中要取消订阅的频道 */
	private List<PingDaoItem> selectList = new ArrayList<PingDaoItem>();
	/** 是否处于编辑状态 */
	private boolean isEdit = false;
	/** 频道所属音箱ID */
	private String deviceId;
	/** 正在播放的频道 */
	private PingDaoItem pdpress;

	private ImageView dj_play;
	/**
	 * The start is the last touch-down point from handleTouchEvent. The end is fixed in LoadFram,
	 * for example 670 on a 720-pixel-wide screen.
	 */
	private int startX, startY, endX, endY;

	@Override
	protected void LoadFram() {
		setContentView(R.layout.pingdao);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 播放动画的终点：距右边50px、距顶部20px
		endX = dm.widthPixels - 50;
		endY = 20;
		dj_play = (ImageView) findViewById(R.id.pd_sdj_play);
	}

	@Override
	protected void setId() {
		// id is an inherited field, filled from the application's lookup by this class name.
		id = CntCenteApp.getApplication().getActivityId("PingDaoActivity");
	}

	@Override
	protected void InitView() {
		// 搜索音箱页传来所选音箱，否则为当前音箱
		Serializable dev = getIntent().getSerializableExtra("deviceId");
		// An extra that is not a SoundBoxState, or one with an empty device id, falls back to the
		// current box stored under "devid".
		if (dev instanceof SoundBoxState && StringUtils.isNotEmpty(((SoundBoxState) dev).getDeviceid())) {
			deviceId = ((SoundBoxState) dev).getDeviceid();
		} else {
			deviceId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		}

		backTxt = (TextView) findViewById(R.id.center_back);
		selectManyTxt = (TextView) findViewById(R.id.select_many);
		pdCancelTxt = (TextView) findViewById(R.id.pdcancel);
		noSubTxt = (TextView) findViewById(R.id.no_sub);
		pingdaoList = (FavoriteDragListView) findViewById(R.id.pingdaos);
		backTxt.setOnClickListener(this);
		selectManyTxt.setOnClickListener(this);
		pdCancelTxt.setOnClickListener(this);
		noSubTxt.setOnClickListener(this);

		pdAdapter = new PingDaoAdapter(this);
		pingdaoList.setAdapter(pdAdapter);
		pingdaoList.setDlvhe(this);
		pingdaoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PingDaoItem item = pingdao.get(position);
				if (isEdit) {
					// In edit mode a tap toggles the item in selectList, matched by equals, then
					// redraws the row icons and appends the count in full-width brackets, such as
					// "（2）", to the cancel button.
					if (selectList.contains(item)) {
						selectList.remove(item);
					} else {
						selectList.add(item);
					}
					pdAdapter.notifyDataSetChanged();
					pdCancelTxt.setText(getString(R.string.pdcancel) + "（" + selectList.size() + "）");
				} else if (DeviceState.isDeviceState(PingDaoActivity.this)) {
					pdpress = item;
					playPingDao();
				}
			}
		});
		pingdaoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 编辑时长按拖动排序
				if (isEdit && pingdao.size() > 1) {
					pingdaoList.itemTouch();
					return true;
				}
				return false;
			}
		});

		getPingDaoList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.center_back:
			finish();
			break;
		case R.id.select_many:
			setEdit(!isEdit);
			break;
		case R.id.pdcancel:
			if (selectList.size() == 0) {
				Toast.makeText(this, "请选择要取消订阅的频道", Toast.LENGTH_SHORT).show();
			} else {
				if (!DialogUtils.isShowWaitDialog()) {
					DialogUtils.showWaitDialog(this, "加载中...", -1);
				}
				// A copy of selectList is passed so the sequence walks a fixed list even though
				// setEdit clears selectList at the end. It starts at position 0 with 0 successes.
				cancelPingDao(new ArrayList<PingDaoItem>(selectList), 0, 0);
			}
			break;
		case R.id.no_sub:
			getPingDaoList();
			break;
		}
	}

	/**
	 * 进入或退出编辑状态
	 */
	private void setEdit(boolean edit) {
		// Any mode change empties the selection, and the redraw switches rows between the channel
		// icon and the select icons.
		isEdit = edit;
		selectList.clear();
		if (isEdit) {
			selectManyTxt.setText(R.string.pd_finish_str);
			pdCancelTxt.setText(R.string.pdcancel);
			pdCancelTxt.setVisibility(View.VISIBLE);
		} else {
			selectManyTxt.setText(R.string.pd_edit_str);
			pdCancelTxt.setVisibility(View.GONE);
		}
		pdAdapter.notifyDataSetChanged();
	}

	/**
	 * 请求音箱的订阅频道列表
	 */
	private void getPingDaoList() {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
		}
		String url = HttpClentLinkNet.getInstants().getPingDaoPath(deviceId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				String js = "";
				if (t != null) {
					js = String.valueOf(t);
				}
				// A null reply is parsed as an empty string. The selection is cleared because the
				// old picks may no longer be in the reloaded list.
				JsonResult<PingDaoItem> qResult = PingDaoParseDataUtil.getPingDaoData(js, -1);
				pingdao.clear();
				if (qResult.getList() != null) {
					pingdao.addAll(qResult.getList());
				}
				selectList.clear();
				pdAdapter.notifyDataSetChanged();
				if (pingdao.size() > 0) {
					pingdaoList.setVisibility(View.VISIBLE);
					noSubTxt.setVisibility(View.GONE);
				} else {
					// An empty list also leaves edit mode, so the cancel button is not left
					// showing with nothing to select.
					if (isEdit) {
						setEdit(false);
					}
					pingdaoList.setVisibility(View.GONE);
					noSubTxt.setVisibility(View.VISIBLE);
					noSubTxt.setText(R.string.pd_no_sub_str);
				}
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				// On failure the list is emptied and the same no_sub text shows the load-fail
				// message; tapping it calls getPingDaoList again.
				pingdao.clear();
				pdAdapter.notifyDataSetChanged();
				pingdaoList.setVisibility(View.GONE);
				noSubTxt.setVisibility(View.VISIBLE);
				noSubTxt.setText(R.string.load_fail_str);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 依次取消订阅选中的频道，全部完成后刷新列表并通知音箱同步
	 * 
	 * @param cancelList
	 *            要取消的频道
	 * @param pos
	 *            当前取消第几个
	 * @param sucCount
	 *            已取消成功的个数
	 */
	private void cancelPingDao(final List<PingDaoItem> cancelList, final int pos, final int sucCount) {
		// Requests run one at a time because each callback recurses with pos + 1, so three items
		// make calls for 0, 1 and 2 and finish at pos 3. Success is announced only if every call
		// succeeded. For example, 2 of 3 shows the failure toast but still syncs the box because
		// sucCount > 0. Either way edit mode ends and the list reloads from the server.
		if (pos >= cancelList.size()) {
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
			if (sucCount == cancelList.size()) {
				Toast.makeText(this, "取消订阅成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "取消订阅失败", Toast.LENGTH_SHORT).show();
			}
			if (sucCount > 0) {
				DyDataSync();
			}
			setEdit(false);
			getPingDaoList();
			return;
		}
		PingDaoItem item = cancelList.get(pos);
		// The path is the cancel base followed by deviceId/providerCode/columnId.
		String url = HttpClentLinkNet.getInstants().getCancelPingDaoPath() + deviceId + "/"
				+ item.getProviderCode() + "/" + item.getColumnId();
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				// A reply counts only when rt is "1"; a network failure moves on without counting.
				cancelPingDao(cancelList, pos + 1, isRtSuccess(t) ? sucCount + 1 : sucCount);
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cancelPingDao(cancelList, pos + 1, sucCount);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 按列表现在的顺序保存频道排序：POST deviceId、ids（订阅ID，逗号分隔）
	 */
	private void sortPingDao() {
		// Joins the subscription ids in display order, such as "12,7,30".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pingdao.size(); i++) {
			if (i != 0) {
				sb.append(",");
			}
			sb.append(pingdao.get(i).getPdId());
		}
		AjaxParams params = new AjaxParams();
		params.put("deviceId", deviceId);
		params.put("ids", sb.toString());
		String url = HttpClentLinkNet.getInstants().getEditPintDaoPath();
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				// After a rejected or failed save the list reloads, so the screen shows the
				// server's order again.
				if (isRtSuccess(t)) {
					DyDataSync();
				} else {
					Toast.makeText(PingDaoActivity.this, "排序失败", Toast.LENGTH_SHORT).show();
					getPingDaoList();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(PingDaoActivity.this, "排序失败", Toast.LENGTH_SHORT).show();
				getPingDaoList();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 返回的 rt 是否为"1"
	 */
	private boolean isRtSuccess(Object t) {
		// Null, empty, non-JSON and rt-less replies all return false, because any exception is
		// caught.
		if (t == null || StringUtils.isEmpty(t.toString())) {
			return false;
		}
		try {
			JSONObject cp = new JSONObject(t.toString());
			return "1".equals(cp.getString("rt"));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 订阅变更成功后，通知设备同步
	 */
	private void DyDataSync() {
		// setChannelSync runs on a new thread, and its result is not checked.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DeviceControlImpl.getInstance(deviceId).setChannelSync();
			}
		}).start();
	}

	/**
	 * 播放频道：直播频道（columnId为"-1"）直接播放地址；专辑频道先取专辑详情，再从上次的位置续播
	 */
	private void playPingDao() {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", -1);
		}
		// Live channels (column id "-1") skip the album request and play at once.
		if ("-1".equals(pdpress.getColumnId())) {
			new PlayPingDao().execute();
			return;
		}
		RequestParam rp = new RequestParam();
		rp.setPid(pdpress.getColumnId());
		rp.setProviderCode(pdpress.getProviderCode());
		rp.setPageIndex("0");// 默认为0
		rp.setDevId(deviceId);
		AlbumDetailsUtil albumUtil = new AlbumDetailsUtil();
		albumUtil.setAlbumdetails(new AlbumDetailsUtil.AlbumDetails() {

			@Override
			public void setAlbumDetails(JsonResult<SingleSong> jsonList, boolean isSuccess) {
				// The album request acts only as a gate: jsonList is not read, and on success the
				// channel's stored position is played.
				if (isSuccess) {
					new PlayPingDao().execute();
				} else {
					if (DialogUtils.isShowWaitDialog()) {
						DialogUtils.dismissDialog();
					}
					Toast.makeText(PingDaoActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		albumUtil.getAbumDetails(rp);
	}

	/**
	 * 在音箱上播放频道
	 */
	private class PlayPingDao extends AsyncTask<Void, Void, Boolean> {
		/**
		 * pdpress is copied when the task is created, so a later tap does not change which channel
		 * this task plays or credits.
		 */
		private PingDaoItem pd = pdpress;

		@Override
		protected Boolean doInBackground(Void... params) {
			if ("-1".equals(pd.getColumnId())) {
				// Live channels play by URL; album channels play by subscription id, with song
				// index and play time converted through StringUtils.stringToInt.
				return DeviceControlImpl.getInstance(deviceId).play(pd.getPlayUrl());
			}
			return DeviceControlImpl.getInstance(deviceId).playDingyueSpecial(pd.getPdId(),
					StringUtils.stringToInt(pd.getSongIndex()), StringUtils.stringToInt(pd.getPlayTime()));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
			if (result) {
				UIUtils.startAnimation(dj_play, startX, startY, endX, endY, 1000);
				if (Constants.isLogin && Constants.userMode != null) {
					// The points call passes the subscription id for live channels and "0" for
					// album channels, and it is made only when logged in.
					if ("-1".equals(pd.getColumnId())) {
						PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), pd.getColumnId(), pd.getPdId());
					} else {
						PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), pd.getColumnId(), "0");
					}
				}
			} else {
				Toast.makeText(PingDaoActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 记下按下的位置，作为播放动画的起点
	 */
	@Override
	public void handleTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is recorded, using the event's getX and getY.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = (int) event.getX();
			startY = (int) event.getY();
		}
	}

	/**
	 * 订阅频道列表适配器：编辑时显示选中状态；拖动结束时移动频道并保存排序
	 */
	private class PingDaoAdapter extends BaseAdapter implements FavoriteDragListView.DropListener {
		private LayoutInflater layoutInflater;

		public PingDaoAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return pingdao.size();
		}

		@Override
		public Object getItem(int position) {
			return pingdao.get(position);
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
				convertView = layoutInflater.inflate(R.layout.pingdao_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.pingdao_iv);
				holder.name = (TextView) convertView.findViewById(R.id.pingdao_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PingDaoItem item = pingdao.get(position);
			holder.name.setText(item.getColumnName());
			// In edit mode each row shows a selected or unselected icon by membership in
			// selectList; otherwise it shows the channel icon.
			if (isEdit) {
				holder.icon.setImageResource(selectList.contains(item) ? R.drawable.pd_select
						: R.drawable.pd_not_select);
			} else {
				holder.icon.setImageResource(R.drawable.dy_pd);
			}
			return convertView;
		}

		@Override
		public void drop(int from, int to) {
			// Moves the item from one index to the other, so from 0 to 2 on [A,B,C] gives [B,C,A].
			// The new order is saved to the server right away.
			PingDaoItem item = pingdao.remove(from);
			pingdao.add(to, item);
			notifyDataSetChanged();
			sortPingDao();
		}
	}

	/**
	 * Caches a row's views in the convertView tag so findViewById runs only when the row is
	 * inflated.
	 */
	private final class ViewHolder {
		public ImageView icon;
		public TextView name;
	}
}
