/*
 * Channel screen: reads a title and channel id from the intent, requests the channel's content,
 * and once it is parsed posts 101 so mHandler builds the looping banner and the column list.
 * Playing an album is a chain: the album's first page of songs is fetched, a song JSON is built,
 * and a worker thread sends it to the current device; the outcome returns as 102 (fly-in
 * animation, play points) or 103 (toast). The animation runs from the last touch-down to a point
 * near the top-right corner. playAlbum holds the album in play and is shared by the handler and
 * the worker thread.
 */
package com.dravovel.tbyt.classifycontent;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dravovel.tbyt.CntCenteApp;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.jincai.MyListView;
import com.dravovel.tbyt.jincai.ScrollViewExtend;
import com.dravovel.tbyt.main1.MainActivity;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.RequestParam;
import com.dravovel.tbyt.mode.SingleSong;
import com.dravovel.tbyt.play.PlayPointsUtil;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.single.AlbumDetailsUtil;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.SongJsonUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.UIUtils;
import com.dravovel.tbyt.view.BottomView;
import com.dravovel.tbyt.view.CircleFlowIndicator;
import com.dravovel.tbyt.view.DrawerMenuView;
import com.dravovel.tbyt.view.TopView;
import com.dravovel.tbyt.view.ViewFlow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 分类内容页：一个频道的广告栏和各栏目专辑，栏目里的专辑可直接在音箱上播放。
 * 内容与 tingbao.ClassifyContentFragment 相同，频道由调用方传入：
 * classifyTitle（标题）、channelId（频道ID）。
 */
public class ClassifyContentActivity extends CActivity implements
		ScrollViewExtend.TTListViewHandleEvent {
	protected SlidingMenu side_drawer;
	private DrawerMenuView menu;// 滑动菜单对象
	/**
	 * True until the first onResume, so the menu is built once in InitView and rebuilt only on
	 * later returns to this screen.
	 */
	private boolean isFirst = true;
	private TopView topView;
	private BottomView bottomView;
	private ScrollViewExtend scrollview;
	private MyListView classifyListView;
	/**
	 * Number of banners; it sets the ViewFlow's side buffer and the starting position.
	 */
	private int adNum;
	private LinearLayout linearlayout_images_slide;
	private DisplayMetrics dm;
	private ClassifyContentAdapter classifyAdapter;
	/**
	 * Album picked from a column's play button; getZhuanJiXQ, the worker thread and case 102 all
	 * read it, so it must be set before playAlbum() runs.
	 */
	private AlbumMode playAlbum;
	private List<BannerMode> bannerList = new ArrayList<BannerMode>();// 广告栏

	private ClassifyContentData classifyData = null;// 分类内容
	private TextView classifyTitle;// 分类标题
	private String classifyTitleStr = "";// 分类标题内容
	private String channelId = "";// 频道ID

	private List<ColumnMode> classifyList = new ArrayList<ColumnMode>();

	@Override
	protected void LoadFram() {
		setContentView(R.layout.classify_content);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 播放动画的终点：距右边50px、距顶部20px
		endX = dm.widthPixels - 50;
		endY = 20;
		dj_play = (ImageView) findViewById(R.id.cca_sdj_play);
	}

	@Override
	protected void setId() {
		// The same name always yields the same id from the Application.
		id = CntCenteApp.getApplication().getActivityId(
				"ClassifyContentActivity");
	}

	@Override
	protected void InitView() {
		Intent intent = getIntent();
		// Either extra may be absent: a null title keeps the layout's default text, and channelId
		// goes to the URL builder as it is.
		classifyTitleStr = intent.getStringExtra("classifyTitle");
		channelId = intent.getStringExtra("channelId");

		classifyTitle = (TextView) findViewById(R.id.classify_content_title);
		if (StringUtils.isNotEmpty(classifyTitleStr)) {
			classifyTitle.setText(classifyTitleStr);
		}
		scrollview = (ScrollViewExtend) findViewById(R.id.classify_content_scrollview);
		// Registers this activity with the scroll view as its touch-event handler;
		// handleTouchEvent records the animation start point.
		scrollview.setLVHE(this);
		classifyListView = (MyListView) findViewById(R.id.classify_content_listview);
		linearlayout_images_slide = (LinearLayout) findViewById(R.id.linearlayout_images_slide);

		topView = (TopView) findViewById(R.id.classify_content_top_view);
		topView.setCallBack(new TopView.TopCallBack() {

			@Override
			public void onMenueClick() {
				// The menu button does nothing if the side menu was never built.
				if (side_drawer != null) {
					if (side_drawer.isMenuShowing()) {
						side_drawer.showContent();
					} else {
						side_drawer.showMenu();
					}
				}
			}
		});
		topView.setProCode("-2");

		bottomView = (BottomView) findViewById(R.id.classify_content_bottom_view);
		bottomView.setFlag(-1);
		// 频道没有分享内容
		bottomView.findViewById(R.id.share_img).setVisibility(View.GONE);
		bottomView.setCallback(new BottomView.BottomCallBack() {

			@Override
			public void onShareClick() {
			}

			@Override
			public void onHomeClick() {
				Intent intent = new Intent(ClassifyContentActivity.this, MainActivity.class);
				// CLEAR_TOP reuses an existing MainActivity and drops the screens above it; this
				// one is finished as well.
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

		if (isFirst) {// 仅初始化一次,添加侧边栏菜单
			menu = DrawerMenuView.getInstants();
			initSlidingMenu(false);
		}

		getClassifyData();
	}

	// 初始化左侧菜单
	protected void initSlidingMenu(boolean reload) {
		side_drawer = menu.initSlidingMenu(this, reload, false);
	}

	@Override
	protected void onResume() {
		// 第一次 onResume 时 InitView 刚建好菜单，之后每次回到本页刷新菜单
		if (!isFirst) {
			initSlidingMenu(true);
		}
		isFirst = false;
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back first closes an open side menu instead of leaving the screen; the menu key is
		// swallowed because flag stays true, and every other key gets default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && side_drawer != null
				&& (side_drawer.isMenuShowing() || side_drawer.isSecondaryMenuShowing())) {
			side_drawer.showContent();
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void loadAdData() {
		adNum = bannerList.size();
		// 没有广告时隐藏广告栏
		if (adNum == 0) {
			linearlayout_images_slide.setVisibility(View.GONE);
		} else {
			linearlayout_images_slide.setVisibility(View.VISIBLE);
			ViewFlow vflow = (ViewFlow) findViewById(R.id.classify_ad);
			CircleFlowIndicator flowIndicator = (CircleFlowIndicator) findViewById(R.id.classify_cfi);
			vflow.setAdapter(new ClassifyAdAdapter(this, bannerList));
			vflow.setmSideBuffer(adNum); // 广告数目
			vflow.setFlowIndicator(flowIndicator);
			vflow.setTimeSpan(4500);
			// Starts far inside the adapter's Integer.MAX_VALUE range at a multiple of adNum, so
			// the first banner shows and the strip can move either way; with 3 banners the start
			// is 3000, and 3000 % 3 = 0.
			vflow.setSelection(adNum * 1000); // 设置初始位置
			vflow.startAutoFlowTimer(); // 启动自动播放
		}
	}

	/** 获取频道内容 **/
	private void getClassifyData() {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
		}
		String url = HttpClentLinkNet.getInstants().getClassifyContentUrl(
				channelId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url,
				new AjaxCallBack<Object>() {

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						String str = String.valueOf(t);
						// An empty body skips the update: the dialog is already gone, the old
						// content stays and no failure toast appears.
						if (StringUtils.isNotEmpty(str)) {
							classifyData = ClassifyContentUtil
									.getClassifyData(str);
							// Cleared and refilled in place, because the adapters created in case
							// 101 hold these same list objects.
							bannerList.clear();
							bannerList.addAll(classifyData.getBannerList());

							classifyList.clear();
							classifyList.addAll(classifyData.getColumns());

							// The UI rebuild is posted to mHandler, so it runs on the thread that
							// created the handler, after this callback returns.
							Message msg = new Message();
							msg.what = 101;
							mHandler.sendMessage(msg);
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						Toast.makeText(ClassifyContentActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 按各行的高度算出栏目列表的完整高度（列表放在ScrollView里）
	 */
	public void setListViewHeightBasedOnChildren(MyListView listView) {
		// Each row is built and measured with an unspecified size, the heights are summed, and
		// divider height is added between rows: three rows of 200 px with a 2 px divider give 600
		// + 2 * 2 = 604.
		ClassifyContentAdapter listAdapter = (ClassifyContentAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		int height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// 给MyListView设置完整的高度
		listView.setCurheight(height);
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101:
				// Scrolls back to the top before the content below is rebuilt.
				scrollview.smoothScrollTo(0, 0);
				loadAdData();
				// A new adapter is made on each load; its empty title, provider type and logo are
				// what openAlbum forwards to the detail page.
				classifyAdapter = new ClassifyContentAdapter(ClassifyContentActivity.this, classifyList,
						"", "", "");
				classifyListView.setAdapter(classifyAdapter);
				classifyAdapter.notifyDataSetChanged();

				classifyAdapter
						.setPlayZhuanJi(new ClassifyContentAdapter.IZhuanJiPlay() {

							@Override
							public void play(AlbumMode album,
									View target) {
								// The album is stored in playAlbum only when the device check
								// passes, because every later step of the play chain reads it from
								// there.
								if (DeviceState.isDeviceState(ClassifyContentActivity.this)) {
									playAlbum = album;
									playAlbum();
								}
							}
						});
				// Must come after setAdapter, since the height is measured from the adapter's
				// rows.
				setListViewHeightBasedOnChildren(classifyListView);
				break;

			/** 播放成功 **/
			case 102:
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				// Flies the play icon from the last touch-down point to the end point set in
				// LoadFram over 1000.
				UIUtils.startAnimation(dj_play, startX, startY, endX, endY, 1000);
				// Play points are requested only for a logged-in user with a loaded profile, for
				// the album just played.
				if (Constants.isLogin && Constants.userMode != null) {
					PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(),
							playAlbum.getAlbumId(), "0");
				}
				break;
			/** 播放失败 **/
			case 103:
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				Toast.makeText(ClassifyContentActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/** 播放方法 **/
	private void playAlbum() {
		if (!DialogUtils.isShowWaitDialog()) {
			// Cases 102 and 103 both dismiss this dialog when the play attempt ends.
			DialogUtils.showWaitDialog(this, "加载中...", -1);
		}
		getZhuanJiXQ();
	}

	/**
	 * 获取当前页
	 * 
	 * @param curIndex
	 *            当前列表Index
	 * @return
	 */
	private int getCurentPage(int curIndex) {
		// Twenty songs per page: index 0 gives page 0, and index 45 gives page 2.
		return curIndex / 20;
	}

	/** 获取专辑详情并播放 **/
	public void getZhuanJiXQ() {
		String deviceId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		RequestParam rp = new RequestParam();
		rp.setPid(playAlbum.getAlbumId());
		rp.setProviderCode(playAlbum.getProviderId());
		// Always the first page, since the index passed is 0.
		int pageIndex = getCurentPage(0);
		rp.setPageIndex(pageIndex + "");
		// Without a stored device id the request carries no device.
		if (StringUtils.isNotEmpty(deviceId)) {
			rp.setDevId(deviceId);
		}

		AlbumDetailsUtil albumUtil = new AlbumDetailsUtil();
		albumUtil.setAlbumdetails(new AlbumDetailsUtil.AlbumDetails() {

			@Override
			public void setAlbumDetails(JsonResult<SingleSong> jsonList,
					boolean isSuccess) {
				if (isSuccess) {
					List<SingleSong> songlist = jsonList.getList();
					// 获取专辑总数
					String songCount = jsonList.getRetMap().get("count");
					int index = 0;
					// 获取截取后的列表，得到json
					String songJson = SongJsonUtil.getFiveSongJson(songlist, index);
					playNoDingYue(songJson, songCount);
				} else {
					Message msg = new Message();
					msg.what = 103;
					mHandler.sendMessage(msg);
				}
			}
		});
		// 获取专辑详情
		albumUtil.getAbumDetails(rp);
	}

	/**
	 * 播放（在工作线程调用音箱，结果以102/103交给mHandler）
	 */
	private void playNoDingYue(final String songsJson, final String songCount) {
		// Device control runs on a worker thread; only its outcome crosses back through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean suc = false;
				String deviceId = SharePreferenceDataUtil.getSharedStringData(
						ClassifyContentActivity.this, "devid");
				DeviceDisplay curDeviceInfo = FrameService.getCurrentDevice(
						deviceId, false);
				// With no current device for the stored id, suc stays false and the result is
				// reported as failure (103).
				if (curDeviceInfo != null) {
					// Only the provider and album names are URL-encoded; the ids and the song JSON
					// are sent as they are.
					String preName = URLEncoder.encode(playAlbum.getProviderName());
					String columnName = URLEncoder.encode(playAlbum.getAlbumName());
					suc = DeviceControlImpl.getInstance(
							curDeviceInfo.getDevice().getDeviceid()).playSpecial(
							playAlbum.getProviderId(), preName,
							playAlbum.getAlbumId(), columnName, songsJson, 0,
							0, songCount);
				}
				Message msg = new Message();
				msg.what = suc ? 102 : 103;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Start point (last touch-down) and end point (set in LoadFram) of the play animation.
	 */
	private int startX, startY, endX, endY;
	private ImageView dj_play;

	/**
	 * 记下按下的位置，作为播放动画的起点
	 */
	@Override
	public void handleTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN updates the start point, so the animation starts where the finger first
		// touched; event.getX and getY give coordinates relative to the view that received the
		// touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = (int) event.getX();
			startY = (int) event.getY();
		}
	}
}
