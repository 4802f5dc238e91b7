/*
 * Loads the smart-key album list of the speaker stored under "devid" with a GET and parses rt and
 * con into smartList. It then shows either the list or a failure text that can be tapped to retry.
 * smartList is one shared instance that the inner SmartAdapter reads directly, so it is cleared
 * and refilled in place before notifyDataSetChanged. Tapping an album, when DeviceState allows,
 * asks ZhuanJiPlayUtil to play it; on success dj_play is animated from the point where the finger
 * went down to near the top-right corner. The touch listener records that point on ACTION_DOWN,
 * which comes before the item click it belongs to.
 */
package com.dravovel.tbyt.smart;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.dravovel.tbyt.CntCenteApp;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.classifycontent.AlbumMode;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.image.ImageLoader;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.UIUtils;
import com.dravovel.tbyt.view.SettingTopView;
import com.dravovel.tbyt.zhuanji.ZhuanJiPlayUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 智能推荐：当前音箱智能键的专辑列表（/smartKey/plist/{deviceId}，con 为 AlbumMode）。
 * 点一张专辑即在音箱上从头播放。
 */
public class SmartRecommendActivity extends CActivity {
	private SettingTopView topView;
	private ListView smartListView;
	private View smartListRly;
	private TextView loadFailTxt;
	private SmartAdapter smartAdapter;
	private List<AlbumMode> smartList = new ArrayList<AlbumMode>();

	private ImageView dj_play;
	/**
	 * startX and startY hold the last touch-down point inside the list; endX and endY are fixed
	 * once in LoadFram.
	 */
	private int startX, startY, endX, endY;

	@Override
	protected void LoadFram() {
		setContentView(R.layout.smart_recommend_activity);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 播放动画的终点：距右边50px、距顶部20px
		endX = dm.widthPixels - 50;
		endY = 20;
		dj_play = (ImageView) findViewById(R.id.smart_dj_play);
	}

	@Override
	protected void setId() {
		id = CntCenteApp.getApplication().getActivityId("SmartRecommendActivity");
	}

	@Override
	protected void InitView() {
		topView = (SettingTopView) findViewById(R.id.smart_top_view);
		topView.setTitleStr(getString(R.string.smart_title));
		topView.setRefreshFlag(1002);
		topView.setCallBack(new SettingTopView.SetCallBack() {

			@Override
			public void onBackClick() {
				finish();
			}

			@Override
			public void onRefresh() {
				getSmartData();
			}
		});
		smartListRly = findViewById(R.id.smart_list_rly);
		smartListView = (ListView) findViewById(R.id.smart_list);
		loadFailTxt = (TextView) findViewById(R.id.load_fail_lly);
		loadFailTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSmartData();
			}
		});
		// Installed before the first load; it starts empty and is filled through
		// notifyDataSetChanged.
		smartAdapter = new SmartAdapter(this);
		smartListView.setAdapter(smartAdapter);
		smartListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 记下按下的位置，作为播放动画的起点
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startX = (int) event.getX();
					startY = (int) event.getY();
				}
				// Returning false leaves the event to the ListView, so scrolling and item clicks
				// still work.
				return false;
			}
		});
		smartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Nothing is played when the DeviceState check fails; position indexes smartList
				// directly.
				if (DeviceState.isDeviceState(SmartRecommendActivity.this)) {
					playAlbum(smartList.get(position));
				}
			}
		});

		getSmartData();
	}

	/**
	 * 请求音箱的智能推荐专辑
	 */
	private void getSmartData() {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
		}
		String devid = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		String url = HttpClentLinkNet.getInstants().getSmartUrl(devid);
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
				// suc becomes true only when rt is "1" and con was parsed without an exception.
				boolean suc = false;
				try {
					JSONObject cp = new JSONObject(String.valueOf(t));
					if ("1".equals(cp.getString("rt"))) {
						List<AlbumMode> albums = new Gson().fromJson(cp.getJSONArray("con").toString(),
								new TypeToken<List<AlbumMode>>() {
								}.getType());
						// Cleared and refilled in place because the adapter holds no copy; a null
						// Gson result leaves the list empty.
						smartList.clear();
						if (albums != null) {
							smartList.addAll(albums);
						}
						smartAdapter.notifyDataSetChanged();
						suc = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// There are three outcomes: albums show the list, rt "1" with an empty con shows
				// 暂无推荐, and a bad rt or a parse error shows load_fail_str. For example, rt "0"
				// gives the failure text even if con has items, and the old smartList is left as
				// it was.
				if (suc && smartList.size() > 0) {
					smartListRly.setVisibility(View.VISIBLE);
					loadFailTxt.setVisibility(View.GONE);
				} else {
					smartListRly.setVisibility(View.GONE);
					loadFailTxt.setVisibility(View.VISIBLE);
					if (suc) {
						loadFailTxt.setText("暂无推荐");
					} else {
						loadFailTxt.setText(R.string.load_fail_str);
					}
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				// A network failure hides the list even if an earlier load filled it.
				smartListRly.setVisibility(View.GONE);
				loadFailTxt.setVisibility(View.VISIBLE);
				loadFailTxt.setText(R.string.load_fail_str);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 在音箱上从头播放专辑
	 */
	private void playAlbum(AlbumMode album) {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", -1);
		}
		ZhuanJiPlayUtil.playAlbum(this, album.getProviderId(), album.getAlbumId(), 0, 0,
				new ZhuanJiPlayUtil.PlayCallBack() {

					@Override
					public void onPlayResult(boolean isSuccess) {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						if (isSuccess) {
							// dj_play moves from the recorded touch-down point to the corner
							// computed in LoadFram.
							UIUtils.startAnimation(dj_play, startX, startY, endX, endY, 1000);
						} else {
							Toast.makeText(SmartRecommendActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 智能推荐适配器：专辑封面、专辑名
	 */
	private class SmartAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ImageLoader imgLoader;

		public SmartAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
			imgLoader = ImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			// Reads the outer smartList on every call, so once notified it shows the latest
			// contents.
			return smartList.size();
		}

		@Override
		public Object getItem(int position) {
			return smartList.get(position);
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
				convertView = layoutInflater.inflate(R.layout.smart_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.smart_zj_icon);
				holder.name = (TextView) convertView.findViewById(R.id.smart_zhuanji_name_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AlbumMode album = smartList.get(position);
			holder.name.setText(album.getAlbumName());
			// Cleared first so a recycled row does not keep the previous album's cover while the
			// new one loads; an album without a logo stays blank.
			holder.icon.setImageDrawable(null);
			if (StringUtils.isNotEmpty(album.getLogo())) {
				imgLoader.addTask(album.getLogo(), holder.icon);
			}
			return convertView;
		}
	}

	/**
	 * Holder for SmartAdapter rows, kept in each row's tag.
	 */
	private final class ViewHolder {
		public ImageView icon;
		public TextView name;
	}
}
