/*
 * Shows the albums of a category or of a provider column in a grid and keeps them in albumList,
 * which the adapter, item clicks and paging all share. getZhuanJiList loads one page. The first
 * load and a pull-down ask for page 0 and replace the list, while a pull-up asks for curPage + 1
 * and appends it as long as more pages remain. Tapping an album opens SingleActivity. Tapping its
 * play button sends the album to the speaker through ZhuanJiPlayUtil and, on success, animates
 * dj_play from the button toward the top right.
 */
package com.dravovel.tbyt.zhuanji;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dravovel.tbyt.CntCenteApp;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.classifycontent.AlbumMode;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.image.ImageLoader;
import com.dravovel.tbyt.main1.MainActivity;
import com.dravovel.tbyt.single.SingleActivity;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.UIUtils;
import com.dravovel.tbyt.view.BottomView;
import com.dravovel.tbyt.view.DrawerMenuView;
import com.dravovel.tbyt.view.TopView;
import com.dravovel.tbyt.view.pullableview.PullToRefreshLayout;
import com.dravovel.tbyt.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 专辑列表页：一个分类（或开放平台栏目）下的专辑宫格，下拉刷新、上拉加载下一页。
 * 点专辑进入专辑详情，点专辑上的播放按钮在音箱上播放。
 * 调用方传：fromtab（true 为分类专辑列表，false 为开放平台栏目）、atypeId（分类ID或栏目ID）、firstin、
 * titleName（标题）、providerType、providerCode（分类时为"-2"）、providerLogo、noshare（不显示分享）。
 */
public class ZhuanJiActivity extends CActivity {
	protected SlidingMenu side_drawer;
	private DrawerMenuView menu;// 滑动菜单对象
	/**
	 * Stays true until the first onResume: InitView attaches the drawer while it is true, and
	 * every later resume rebuilds the drawer with reload set.
	 */
	private boolean isFirst = true;
	private TopView topView;
	private BottomView bottomView;
	private TextView titleTxt;
	private PullToRefreshLayout pullRefreshLayout;
	private GridView zhuanjiGrid;
	private ZhuanJiAdapter zhuanjiAdapter;
	private List<AlbumMode> albumList = new ArrayList<AlbumMode>();

	private boolean fromtab;
	private String atypeId;
	private String titleName;
	private String providerType;
	private String providerCode;
	private String providerLogo;
	private boolean noshare;

	/** 当前页（从0开始）、总页数 */
	private int curPage = 0;
	/**
	 * curPage counts from 0 and totalPage is a count, so with 3 pages the last one is page 2.
	 * totalPage starts at 1, which allows no load-more until a reply says otherwise.
	 */
	private int totalPage = 1;

	private ImageView dj_play;
	/**
	 * startX and startY are the tapped play button's screen position and are read back in
	 * onPlayResult; endX and endY are fixed in LoadFram.
	 */
	private int startX, startY, endX, endY;

	@Override
	protected void LoadFram() {
		// InitView looks up views in this layout, so it relies on LoadFram having run first.
		setContentView(R.layout.zhuanji);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 播放动画的终点：距右边50px、距顶部20px
		endX = dm.widthPixels - 50;
		endY = 20;
		dj_play = (ImageView) findViewById(R.id.zhuanji_sdj_play);
	}

	@Override
	protected void setId() {
		id = CntCenteApp.getApplication().getActivityId("ZhuanJiActivity");
	}

	@Override
	protected void InitView() {
		Intent intent = getIntent();
		// A missing fromtab gives false and the provider column path; missing string extras stay
		// null.
		fromtab = intent.getBooleanExtra("fromtab", false);
		atypeId = intent.getStringExtra("atypeId");
		titleName = intent.getStringExtra("titleName");
		providerType = intent.getStringExtra("providerType");
		providerCode = intent.getStringExtra("providerCode");
		providerLogo = intent.getStringExtra("providerLogo");
		noshare = intent.getBooleanExtra("noshare", false);

		titleTxt = (TextView) findViewById(R.id.zj_biaoti);
		if (StringUtils.isNotEmpty(titleName)) {
			titleTxt.setText(titleName);
		}

		topView = (TopView) findViewById(R.id.zhuanji_top_view);
		topView.setCallBack(new TopView.TopCallBack() {

			@Override
			public void onMenueClick() {
				if (side_drawer != null) {
					if (side_drawer.isMenuShowing()) {
						side_drawer.showContent();
					} else {
						side_drawer.showMenu();
					}
				}
			}
		});
		topView.setProCode(fromtab ? "-2" : providerCode);

		bottomView = (BottomView) findViewById(R.id.zhuanji_bottom_view);
		bottomView.setFlag(-1);
		if (noshare) {
			bottomView.findViewById(R.id.share_img).setVisibility(View.GONE);
		}
		bottomView.setCallback(new BottomView.BottomCallBack() {

			@Override
			public void onShareClick() {
				// 分享开放平台栏目
				Intent intent = new Intent(ZhuanJiActivity.this, WXEntryActivity.class);
				intent.putExtra("sendtype", 2);
				intent.putExtra("providercode", providerCode);
				intent.putExtra("pid", atypeId);
				intent.putExtra("providerName", titleName);
				intent.putExtra("wxshare", titleName);
				startActivity(intent);
			}

			@Override
			public void onHomeClick() {
				Intent intent = new Intent(ZhuanJiActivity.this, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity and closes the screens above it;
				// finish also closes this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			public void onBackClick() {
				finish();
			}

			@Override
			public void onSearchClick() {
			}
		});

		zhuanjiGrid = (GridView) findViewById(R.id.zhuanji_grid);
		zhuanjiAdapter = new ZhuanJiAdapter(this);
		zhuanjiGrid.setAdapter(zhuanjiAdapter);
		zhuanjiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// albumList is indexed directly, so it must stay in step with what the adapter
				// shows; both read the same list.
				openAlbum(albumList.get(position));
			}
		});

		pullRefreshLayout = (PullToRefreshLayout) findViewById(R.id.zhuanji_pull_refresh_grid);
		pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				getZhuanJiList(0, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// e.g. with totalPage 3, curPage 1 fetches page 2, and curPage 2 stops here with a
				// toast.
				if (curPage + 1 < totalPage) {
					getZhuanJiList(curPage + 1, pullToRefreshLayout);
				} else {
					// Finishing with 0 closes the pull-up as done instead of leaving it spinning.
					pullToRefreshLayout.refreshFinish(0);
					Toast.makeText(ZhuanJiActivity.this, "没有更多专辑了", Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (isFirst) {// 仅初始化一次,添加侧边栏菜单
			menu = DrawerMenuView.getInstants();
			initSlidingMenu(false);
		}

		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
		}
		// The first page is loaded with no layout, so only the wait dialog and the toasts report
		// its result.
		getZhuanJiList(0, null);
	}

	// 初始化左侧菜单
	protected void initSlidingMenu(boolean reload) {
		side_drawer = menu.initSlidingMenu(this, reload, false);
	}

	@Override
	protected void onResume() {
		if (!isFirst) {// 非第一次加载，刷新滑动菜单
			initSlidingMenu(true);
		}
		isFirst = false;
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// flag starts true, so a back press that closes an open drawer is consumed, and the MENU
		// key is always consumed without reaching super. Every other key, including back with the
		// drawer closed, gets the default handling.
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && side_drawer != null
				&& (side_drawer.isMenuShowing() || side_drawer.isSecondaryMenuShowing())) {
			side_drawer.showContent();
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 请求一页专辑。分类：/classification/channelAlbumDetail/list/{atypeId}/{page}；
	 * 开放平台栏目：/wifimusicbox/demand/list/{providerCode}/{atypeId}/{page}。
	 * 返回 {"rt","des","perPage","currentPage","count","totalPage","con":[AlbumMode]}
	 * 
	 * @param page
	 *            页（从0开始），0 时替换列表，否则追加
	 * @param layout
	 *            下拉/上拉时的刷新布局，结束时通知它；首次加载为null
	 */
	private void getZhuanJiList(final int page, final PullToRefreshLayout layout) {
		String url;
		if (fromtab) {
			url = HttpClentLinkNet.getInstants().getClassifyZhuanjiList(atypeId, page + "");
		} else {
			url = HttpClentLinkNet.getInstants().getZhuanJiPath(providerCode, atypeId, page + "");
		}
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				// Every response closes the wait dialog, whether it answers the first load or a
				// later pull.
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				boolean suc = false;
				try {
					JSONObject cp = new JSONObject(String.valueOf(t));
					// Only rt "1" counts as success. Any other rt, a missing key or malformed json
					// leaves suc false, which shows the failure toast and finishes the pull layout
					// with 1.
					if ("1".equals(cp.getString("rt"))) {
						List<AlbumMode> albums = new Gson().fromJson(cp.getJSONArray("con").toString(),
								new TypeToken<List<AlbumMode>>() {
								}.getType());
						// Page 0 replaces the list and any other page is appended; e.g. 20 albums
						// on screen plus a page 1 with 20 more gives 40.
						if (page == 0) {
							albumList.clear();
						}
						if (albums != null) {
							albumList.addAll(albums);
						}
						// curPage moves only on success, so a failed load-more asks for the same
						// next page on the next pull.
						curPage = page;
						// A reply without totalPage keeps the last known count.
						if (StringUtils.isNotEmpty(cp.optString("totalPage"))) {
							totalPage = Integer.valueOf(cp.getString("totalPage"));
						}
						zhuanjiAdapter.notifyDataSetChanged();
						suc = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (layout != null) {
					layout.refreshFinish(suc ? 0 : 1);
				}
				if (!suc) {
					Toast.makeText(ZhuanJiActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				if (layout != null) {
					layout.refreshFinish(1);
				}
				Toast.makeText(ZhuanJiActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 进入专辑详情
	 */
	private void openAlbum(AlbumMode album) {
		Intent intent = new Intent(this, SingleActivity.class);
		// The album's own provider id goes out as providerCode, while titleName, providerType and
		// providerLogo come from this screen's extras.
		intent.putExtra("zjId", album.getAlbumId());
		intent.putExtra("zjName", album.getAlbumName());
		intent.putExtra("zjPic", album.getLogo());
		intent.putExtra("providerCode", album.getProviderId());
		intent.putExtra("titleName", titleName);
		intent.putExtra("providerType", providerType);
		intent.putExtra("providerName", album.getProviderName());
		intent.putExtra("providerLogo", providerLogo);
		intent.putExtra("clumnId", album.getColumnId());
		intent.putExtra("isTab", fromtab);
		intent.putExtra("isTime", album.getIsTime());
		startActivity(intent);
	}

	/**
	 * 在音箱上从头播放专辑
	 */
	private void playAlbum(AlbumMode album, View view) {
		// The animation's start point is taken from the tapped button before anything else, so
		// onPlayResult can read it from the fields later.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		startX = location[0];
		startY = location[1];
		// Nothing happens, not even the wait dialog, when DeviceState.isDeviceState returns false.
		if (!DeviceState.isDeviceState(this)) {
			return;
		}
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", -1);
		}
		// index 0 and playTime 0 make ZhuanJiPlayUtil fetch the first page and play from the first
		// song at its start.
		ZhuanJiPlayUtil.playAlbum(this, album.getProviderId(), album.getAlbumId(), 0, 0,
				new ZhuanJiPlayUtil.PlayCallBack() {

					@Override
					public void onPlayResult(boolean isSuccess) {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						if (isSuccess) {
							UIUtils.startAnimation(dj_play, startX, startY, endX, endY, 1000);
						} else {
							Toast.makeText(ZhuanJiActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 专辑宫格适配器：封面、播放按钮、专辑名、开放平台名
	 */
	private class ZhuanJiAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ImageLoader imgLoader;

		public ZhuanJiAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
			imgLoader = ImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			// The adapter holds no data of its own: count, items and rows all read the activity's
			// albumList, so calling notifyDataSetChanged after changing that list is what
			// refreshes the grid.
			return albumList.size();
		}

		@Override
		public Object getItem(int position) {
			return albumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The ids are the positions, so they change when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated, and its views cached in a ViewHolder tag, only when no recycled
			// view is offered; recycled rows reuse the cached lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.zhuanji_gridview_item1, null);
				holder.image = (ImageView) convertView.findViewById(R.id.zhuanji_img1);
				holder.play = (TextView) convertView.findViewById(R.id.zhuanji_play);
				holder.name = (TextView) convertView.findViewById(R.id.zhuanji_leibie1);
				holder.provider = (TextView) convertView.findViewById(R.id.zhuanji_count1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AlbumMode album = albumList.get(position);
			holder.name.setText(album.getAlbumName());
			holder.provider.setText(album.getProviderName());
			// Clearing the image keeps a recycled row from showing the previous album's cover
			// while the new logo loads, or at all when the album has no logo.
			holder.image.setImageDrawable(null);
			if (StringUtils.isNotEmpty(album.getLogo())) {
				imgLoader.addTask(album.getLogo(), holder.image);
			}
			// A new listener on every bind captures this position's album, so a recycled play
			// button never plays the album it showed before.
			holder.play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playAlbum(album, v);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's four views and is stored as the row's tag by getView.
	 */
	private final class ViewHolder {
		public ImageView image;
		public TextView play;
		public TextView name;
		public TextView provider;
	}
}
