/*
 * Lists the content providers available to the current box in a grid, and lets the user open one's
 * album list or have the box play a random album from it. onCreateView binds the views and
 * requests the catalogue for the stored "devid". Results fill partnerList, which the inner adapter
 * reads directly, and an empty or failed load swaps the grid for a tap-to-retry text. Each cell's
 * play button calls randomPlay, which stores the returned album id for the next request. It ends
 * in onRandomPlayResult, which closes the wait dialog and then either animates dj_play toward the
 * top-right corner or shows a toast.
 */
package com.dravovel.tbyt.partners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CFragment;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.image.ImageLoader;
import com.dravovel.tbyt.jincai.MyGridView;
import com.dravovel.tbyt.main.CatogeryDataParseUtil;
import com.dravovel.tbyt.main1.MainActivity;
import com.dravovel.tbyt.mode.CatogeryItem;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.SingleSong;
import com.dravovel.tbyt.musiclist.MusicListParseDataUtil;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.UIUtils;
import com.dravovel.tbyt.zhuanji.ZhuanJiActivity;
import com.dravovel.tbyt.zhuanji.ZhuanJiPlayUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 合作伙伴标签页（云听宝版本）：音箱可用的开放平台（/wifimusicbox/sparkling_index/{devId}）。
 * 点一个开放平台进入它栏目下的专辑列表（ZhuanJiActivity）；点播放按钮在音箱上随机播放它的一张专辑。
 */
public class PartnerFragment extends CFragment implements View.OnClickListener {
	/**
	 * Kept from onAttach because the request callbacks and the dialog calls use it as their
	 * Context.
	 */
	private Activity activity;
	private View view;
	private View scrollView;
	private MyGridView partnerGrid;
	private TextView loadFailTxt;
	private PartnerAdapter partnerAdapter;
	private List<CatogeryItem> partnerList = new ArrayList<CatogeryItem>();
	/** 上次随机播放的专辑，下次换一张 */
	private String lastRandomId = "-1";

	private ImageView dj_play;
	/**
	 * The start is the tapped play button's screen position, set in randomPlay; the end is fixed
	 * in onCreateView.
	 */
	private int startX, startY, endX, endY;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.partner_layout, container, false);
		// 本页没有广告栏，侧边菜单不必避开顶部区域
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setNoShow();
		}
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 播放动画的终点：距右边50px、距顶部20px
		endX = dm.widthPixels - 50;
		endY = 20;
		dj_play = (ImageView) view.findViewById(R.id.partner_sdj_play);
		scrollView = view.findViewById(R.id.partner_jincai_scrollview);
		partnerGrid = (MyGridView) view.findViewById(R.id.partner_grid);
		loadFailTxt = (TextView) view.findViewById(R.id.partner_load_fail_lly);
		loadFailTxt.setOnClickListener(this);

		partnerAdapter = new PartnerAdapter(activity);
		partnerGrid.setAdapter(partnerAdapter);
		partnerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes partnerList, the same list the adapter draws from, so the
				// clicked cell and the item match.
				openPartner(partnerList.get(position));
			}
		});

		getPartnerData();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.partner_load_fail_lly:
			// Tapping the failure text repeats the same catalogue request.
			getPartnerData();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求开放平台目录
	 */
	private void getPartnerData() {
		// A wait dialog that is already showing is reused rather than stacked.
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(activity, "加载中...", 10 * 1000);
		}
		String devid = SharePreferenceDataUtil.getSharedStringData(activity, "devid");
		String url = HttpClentLinkNet.getInstants().getHomePagePath(devid);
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
				// The list is cleared before refilling so a retry does not duplicate entries.
				// Items with providerType "3" are dropped, so a catalogue made only of such items
				// counts as empty and shows the failure text.
				JsonResult<CatogeryItem> jr = CatogeryDataParseUtil.getCatogeryData(String.valueOf(t));
				partnerList.clear();
				if (jr != null && jr.getList() != null) {
					for (CatogeryItem item : jr.getList()) {
						// 直播电台没有专辑，不在这里显示
						if (!"3".equals(item.getProviderType())) {
							partnerList.add(item);
						}
					}
				}
				partnerAdapter.notifyDataSetChanged();
				if (view != null) {
					if (partnerList.size() > 0) {
						scrollView.setVisibility(View.VISIBLE);
						loadFailTxt.setVisibility(View.GONE);
					} else {
						showLoadFail();
					}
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
	 * Hides the grid and shows the retry text; it does nothing if the layout was never inflated.
	 */
	private void showLoadFail() {
		if (view == null) {
			return;
		}
		scrollView.setVisibility(View.GONE);
		loadFailTxt.setVisibility(View.VISIBLE);
	}

	/**
	 * 进入开放平台栏目的专辑列表
	 */
	private void openPartner(CatogeryItem item) {
		// Opens ZhuanJiActivity with the provider's column id as "atypeId", plus its name, type,
		// code and logo; the boolean extras are fixed values.
		Intent intent = new Intent(activity, ZhuanJiActivity.class);
		intent.putExtra("fromtab", false);
		intent.putExtra("atypeId", item.getProviderColumnId());
		intent.putExtra("firstin", true);
		intent.putExtra("titleName", item.getProviderName());
		intent.putExtra("providerType", item.getProviderType());
		intent.putExtra("providerCode", item.getProviderCode());
		intent.putExtra("providerLogo", item.getProviderLogoUrl());
		intent.putExtra("noshare", false);
		startActivity(intent);
	}

	/**
	 * 随机播放开放平台的一张专辑：/wifimusicbox/random/{providerCode}/{上次的专辑}/{devId}，返回专辑详情格式
	 */
	private void randomPlay(CatogeryItem item, View v) {
		// The button's position is recorded before the device check so any later animation starts
		// where the user tapped.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		startX = location[0];
		startY = location[1];
		// No request is made when DeviceState.isDeviceState returns false.
		if (!DeviceState.isDeviceState(activity)) {
			return;
		}
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(activity, "加载中...", -1);
		}
		String devid = SharePreferenceDataUtil.getSharedStringData(activity, "devid");
		// The previous album id goes into the path, and the first request of this fragment sends
		// "-1".
		String url = HttpClentLinkNet.getInstants().getRandomZhuanjiPath(item.getProviderCode(), lastRandomId, devid);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				JsonResult<SingleSong> jr = MusicListParseDataUtil.getRandomZhuanji(String.valueOf(t));
				// A play needs rt "1" and at least one song. The response's columnId then becomes
				// lastRandomId, and playSongs gets the whole result starting at 0, 0, reporting
				// through onPlayResult. Any other reply counts as a failure.
				if (jr.getRetMap() != null && "1".equals(jr.getRetMap().get("rt")) && jr.getList() != null
						&& jr.getList().size() > 0) {
					lastRandomId = jr.getRetMap().get("columnId");
					ZhuanJiPlayUtil.playSongs(activity, jr, 0, 0, new ZhuanJiPlayUtil.PlayCallBack() {

						@Override
						public void onPlayResult(boolean isSuccess) {
							onRandomPlayResult(isSuccess);
						}
					});
				} else {
					onRandomPlayResult(false);
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure ends the same way as a bad reply: the dialog closes and the
				// failure toast shows.
				onRandomPlayResult(false);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void onRandomPlayResult(boolean isSuccess) {
		if (DialogUtils.isShowWaitDialog()) {
			DialogUtils.dismissDialog();
		}
		// The dialog is closed before this check, so it never stays open even when the fragment's
		// view or activity is gone.
		if (view == null || activity == null) {
			return;
		}
		if (isSuccess) {
			// Animates dj_play from the tapped button to the fixed corner, with 1000 as the
			// duration argument.
			UIUtils.startAnimation(dj_play, startX, startY, endX, endY, 1000);
		} else {
			Toast.makeText(activity, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开放平台宫格适配器：图标、随机播放按钮、名称、说明
	 */
	private class PartnerAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ImageLoader imgLoader;

		public PartnerAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
			imgLoader = ImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			return partnerList.size();
		}

		@Override
		public Object getItem(int position) {
			return partnerList.get(position);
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
				convertView = layoutInflater.inflate(R.layout.partner_gridview_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.partner_img1);
				holder.play = (TextView) convertView.findViewById(R.id.partner_play);
				holder.name = (TextView) convertView.findViewById(R.id.partner_leibie1);
				holder.remark = (TextView) convertView.findViewById(R.id.partner_count1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// item is final so the play listener captures this cell's provider. The listener is
			// set again on every bind, so a recycled cell plays its current provider, not an old
			// one.
			final CatogeryItem item = partnerList.get(position);
			holder.name.setText(item.getProviderName());
			holder.remark.setText(item.getRemark());
			// The image is cleared before loading so a recycled cell does not show the previous
			// logo. The Android logo URL is preferred over the provider logo, and no load starts
			// when both are empty.
			holder.image.setImageDrawable(null);
			String logo = StringUtils.isNotEmpty(item.getAndroidLogoUrl()) ? item.getAndroidLogoUrl()
					: item.getProviderLogoUrl();
			if (StringUtils.isNotEmpty(logo)) {
				imgLoader.addTask(logo, holder.image);
			}
			holder.play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					randomPlay(item, v);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one cell's views in the convertView tag so findViewById runs only when the cell is
	 * inflated.
	 */
	private final class ViewHolder {
		public ImageView image;
		public TextView play;
		public TextView name;
		public TextView remark;
	}
}
