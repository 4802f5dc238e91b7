/*
 * Shows a content page for one fixed channel and lets the user play an album on a connected
 * device. A GET request fills the shared banner and column lists, and a handler message then
 * builds the banner carousel and the list on mHandler's thread. Tapping play on a row checks the
 * device state, stores the album in playAlbum, shows a wait dialog, fetches the album's tracks,
 * and sends a play command from a worker thread. The outcome comes back to mHandler as message 102
 * or 103. On success an icon flies from the last touch point, which handleTouchEvent records,
 * toward the top-right corner.
 */
package com.dravovel.tbyt.tingbao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.classifycontent.AlbumMode;
import com.dravovel.tbyt.classifycontent.BannerMode;
import com.dravovel.tbyt.classifycontent.ClassifyAdAdapter;
import com.dravovel.tbyt.classifycontent.ClassifyContentAdapter;
import com.dravovel.tbyt.classifycontent.ClassifyContentData;
import com.dravovel.tbyt.classifycontent.ClassifyContentUtil;
import com.dravovel.tbyt.classifycontent.ColumnMode;
import com.dravovel.tbyt.common.CFragment;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.jincai.MyListView;
import com.dravovel.tbyt.jincai.ScrollViewExtend;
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
import com.dravovel.tbyt.view.CircleFlowIndicator;
import com.dravovel.tbyt.view.ViewFlow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class ClassifyContent2Fragment extends CFragment implements ScrollViewExtend.TTListViewHandleEvent {

	/**
	 * Kept from onAttach and used for inflation, screen metrics, dialogs, toasts and preference
	 * reads, so the fragment must be attached before onCreateView runs.
	 */
	private Activity activity;

	private View view;

	private DisplayMetrics dm;

	private LinearLayout linearlayout_images_slide, news_main;

	/**
	 * Filled by the request callback and read by loadAdData; cleared before each refill, so a
	 * newer response replaces the older banners rather than adding to them.
	 */
	private List<BannerMode> bannerList = new ArrayList<BannerMode>();
	private int adNum;

	// ------------------条目部分-----------------//

	// 分类内容数据
	private ClassifyContentData classifyData = null;
	private MyListView classifyListView;
	private ClassifyContentAdapter classifyAdapter;

	// ---------动态标题------------------//
	private String classifyTitleStr = "阅读天地";

	private TextView classifyTitle;
	private ScrollViewExtend scrollview;
	private String channelId = "";
	
	// 加载保存专辑的list
	private List<ColumnMode> classifyList = new ArrayList<ColumnMode>();

	/**
	 * Set by the adapter's play callback before playAlbum() runs, then read by getZhuanJiXQ, the
	 * worker thread in playNoDingYue and the success branch of mHandler.
	 */
	private AlbumMode playAlbum;

	protected SlidingMenu side_drawer;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = LayoutInflater.from(activity).inflate(R.layout.classify_content_fragment, container, false);
		isFirst = true;

		// 获取屏幕尺寸
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The fly animation ends 50 px in from the right edge and 20 px from the top, e.g. 1080 px
		// wide gives endX = 1030.
		endX = dm.widthPixels - 50;
		endY = 20;
		dj_play = (ImageView) view.findViewById(R.id.cca_sdj_play);

		interval = (int) getResources().getDimension(R.dimen.tt_interval);
		classifyTitle = (TextView) view.findViewById(R.id.classify_content_title);
		classifyTitle.setText(classifyTitleStr);

		scrollview = (ScrollViewExtend) view.findViewById(R.id.classify_content_scrollview);
		// The scroll view forwards its touch events to handleTouchEvent, which records where the
		// user pressed so the play animation can start there.
		scrollview.setLVHE(this);

		classifyListView = (MyListView) view.findViewById(R.id.classify_content_listview);
		// 初始化数据
		getClassifyData();

		return view;
	}

	private void loadAdData() {
		adNum = bannerList.size();
		linearlayout_images_slide = (LinearLayout) view.findViewById(R.id.linearlayout_images_slide);
		news_main = (LinearLayout) view.findViewById(R.id.news_main);
		// With no banners the whole slide area is hidden and no ViewFlow is set up.
		if (adNum == 0) {
			linearlayout_images_slide.setVisibility(View.GONE);
		} else {
			ViewFlow vflow = (ViewFlow) view.findViewById(R.id.classify_ad);
			CircleFlowIndicator flowIndicator = (CircleFlowIndicator) view.findViewById(R.id.classify_cfi);
			vflow.setAdapter(new ClassifyAdAdapter(activity, bannerList));
			// 左右增加广告缓冲
			vflow.setmSideBuffer(adNum);
			vflow.setFlowIndicator(flowIndicator);
			vflow.setTimeSpan(4500);
			// The flow starts at a large multiple of the banner count, e.g. 4 banners gives
			// position 4000, far from position 0.
			vflow.setSelection(adNum * 1000); // 设置初始位置
			vflow.startAutoFlowTimer(); // 启动自动播放
		}

	}

	/**
	 * 获取分类内容数据
	 */
	private void getClassifyData() {
		// The request is always made for channel 100009, held in this local.
		String channelId = "100009";
		String url = HttpClentLinkNet.getInstants().getClassifyContentUrl(channelId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {

				String str = String.valueOf(t);
				if (StringUtils.isNotEmpty(str)) {
					classifyData = ClassifyContentUtil.getClassifyData(str);
					bannerList.clear();
					bannerList.addAll(classifyData.getBannerList());
					classifyList.clear();
					classifyList.addAll(classifyData.getColumns());
					Message msg = new Message();
					msg.what = 101;
					mHandler.sendMessage(msg);
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});

	}

	/**
	 * Three message codes are handled: 101 means the content has loaded, and 102 and 103 are
	 * posted from playNoDingYue's worker thread for play success and failure. View changes for
	 * playback are therefore made here rather than on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// Returns to the top before the banner and list are rebuilt.
				scrollview.smoothScrollTo(0, 0);
				loadAdData();
				classifyAdapter = new ClassifyContentAdapter(activity, classifyList, "", "", "");
				classifyListView.setAdapter(classifyAdapter);
				classifyAdapter.notifyDataSetChanged();
				classifyAdapter.setPlayZhuanJi(new ClassifyContentAdapter.IZhuanJiPlay() {

					@Override
					public void play(AlbumMode album, View target) {
						// Playback starts only when the device check passes; otherwise the tap is
						// ignored and playAlbum keeps its previous value.
						if (DeviceState.isDeviceState(activity)) {
							playAlbum = album;
							playAlbum();
						}
					}

				});
				// MyListView sits inside a ScrollView, so its full height is computed from its
				// rows.
				setListViewHeightBasedOnChildren(classifyListView);
				break;
			case 102:
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				// Starts at the last touch point recorded by handleTouchEvent and ends at endX,
				// endY, over 1000 ms.
				startAnimation(dj_play, startX, startY, endX, endY, 1000);
				// Play points are requested only when the user is logged in and a user record
				// exists.
				if (Constants.isLogin) {
					if (Constants.userMode != null) {
						PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), playAlbum.getAlbumId(), "0");
					}
				}
				break;
			case 103:
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				Toast.makeText(activity, "播放失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 计算高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(MyListView listView) {
		// 获取ListView对应的Adapter
		ClassifyContentAdapter listAdapter = (ClassifyContentAdapter) listView.getAdapter();
		// Builds every row through the adapter and sums their measured heights plus the dividers
		// between rows.
		if (listAdapter != null) {

			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Passing 0 for both specs is MeasureSpec.UNSPECIFIED, so each row reports its
				// natural size.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// There is one divider fewer than there are rows, e.g. 3 rows of 100 px with a 2 px
			// divider give 300 + 2 × 2 = 304.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setCurheight(params.height);

			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
		}
	}

	// 开始播放
	private void playAlbum() {
		// The dialog is shown only if none is already up; it is dismissed by message 102 or 103.
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(activity, "加载中...", -1);
		}
		getZhuanJiXQ();
	}

	/**
	 * 按每页20条计算页码
	 */
	private int getCurentPage(int curIndex) {
		// Converts an item index to a 20-per-page page number, e.g. 0 gives 0 and 45 gives 2.
		return curIndex % 20 == 0 ? curIndex / 20 : curIndex / 20;
	}

	/**
	 * 获取专辑内曲目信息
	 */
	public void getZhuanJiXQ() {
		// The device id is read from preferences and added to the request only when it is
		// non-empty.
		String deviceId = SharePreferenceDataUtil.getSharedStringData(activity, "devid");
		RequestParam rp = new RequestParam();
		rp.setPid(playAlbum.getAlbumId());
		rp.setProviderCode(playAlbum.getProviderId());
		// Index 0 always gives the first page.
		int pageIndex = getCurentPage(0);
		rp.setPageIndex(pageIndex + "");
		if (StringUtils.isNotEmpty(deviceId)) {
			rp.setDevId(deviceId);
		}
		AlbumDetailsUtil albumUtil = new AlbumDetailsUtil();
		albumUtil.setAlbumdetails(new AlbumDetailsUtil.AlbumDetails() {

			@Override
			public void setAlbumDetails(JsonResult<SingleSong> jsonList, boolean success) {

				// On success the track JSON starts at index 0 and the total comes from the "count"
				// entry of the result map. A failed lookup posts 103 without attempting playback.
				if (success) {
					List<SingleSong> songlist = jsonList.getList();
					String songCount = jsonList.getRetMap().get("count");
					String songJson = SongJsonUtil.getFiveSongJson(songlist, 0);
					playNoDingYue(songJson, songCount);
				} else {
					mHandler.sendEmptyMessage(103);
				}
			}

		});
		albumUtil.getAbumDetails(rp);
	}

	// 未订阅直接播放
	private void playNoDingYue(final String songsJson, final String songCount) {
		// The device command runs on a new thread, and the result is passed back only through
		// mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String deviceId = SharePreferenceDataUtil.getSharedStringData(activity, "devid");
				DeviceDisplay curDeviceInfo = FrameService.getCurrentDevice(deviceId, false);
				boolean suc = false;
				// With no current device, suc stays false and 103 is posted.
				if (curDeviceInfo != null) {
					// URLEncoder编码提供者名称和专辑名称
					String preName = URLEncoder.encode(playAlbum.getProviderName());
					String columnName = URLEncoder.encode(playAlbum.getAlbumName());
					suc = DeviceControlImpl.getInstance(curDeviceInfo.getDevice().getDeviceid()).playSpecial(playAlbum.getProviderId(), preName, playAlbum.getAlbumId(),
							columnName, songsJson, 0, 0, songCount);
				}
				if (suc) {
					Message msg = new Message();
					msg.what = 102;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 103;
					mHandler.sendMessage(msg);
				}
			}

		}).start();
	}

	// 播放时候动画
	public void startAnimation(final View view, int startX, int startY, int endX, int endY, long duration) {
		// Passing false lets each child keep its own interpolator: X moves linearly while Y
		// accelerates, which gives a curved path. The duration set on the set applies to both.
		AnimationSet set = new AnimationSet(false);

		// TranslateAnimation values are pixel offsets from the view's laid-out position, not
		// screen coordinates.
		TranslateAnimation translateAnimationX = new TranslateAnimation(startX, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, startY, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());

		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);

		set.setDuration(duration);
		// The listener shows and hides dj_play, the view that mHandler passes in.
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				dj_play.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dj_play.setVisibility(View.INVISIBLE);
			}
		});

		view.startAnimation(set);
	}

	private ImageView dj_play;

	/**
	 * Set on touch down and used as the horizontal start of the play animation.
	 */
	private int startX;

	private boolean isFirst;

	@Override
	public void handleTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dj = true;
			startX = (int) event.getX();
			startY = (int) event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveY = (int) event.getY();
			if (Math.abs(moveY - startY) > 10) {
				dj = false;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (dj) {
				tempStartH = startY + interval;
			}
		}
	}

	/**
	 * Y of the last touch down, used as the vertical start of the play animation.
	 */
	private int startY;

	private int tempStartH;

	private int endX;

	private int endY;

	/**
	 * Read from the tt_interval dimension in onCreateView.
	 */
	private int interval;

	/**
	 * True from touch down until vertical movement exceeds 10 px.
	 */
	private boolean dj;

	private int moveY;

}
