/*
 * Shows a content page for one fixed channel, with a banner carousel and a list of columns whose
 * albums can be sent to a playback device. onCreateView starts an HTTP request whose success
 * callback refills bannerList and classifyList and posts message 101 to mHandler, which builds the
 * carousel, the list adapter and the list height. When an album is played, getZhuanJiXQ fetches
 * its song details and playNoDingYue sends the play command from a new thread. That thread posts
 * 102 or 103 back to mHandler to close the wait dialog and animate the play icon or show a toast.
 * Touch events from the scroll view record startX/startY, the start point of that animation.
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

/**
 * Registered with the scroll view as its touch handler, so touches in the page update the fields
 * read by the play animation.
 */
public class ClassifyContentFragment extends CFragment implements
		ScrollViewExtend.TTListViewHandleEvent {
	protected SlidingMenu side_drawer;
	private LinearLayout news_main;
	private ScrollViewExtend scrollview;
	private MyListView classifyListView;
	private View view;// 视图
	private Activity activity;
	private int adNum;
	private LinearLayout linearlayout_images_slide;
	private DisplayMetrics dm;
	private ClassifyContentAdapter classifyAdapter;
	private AlbumMode playAlbum;
	/**
	 * Filled by the HTTP callback and read by loadAdData when message 101 is handled.
	 */
	private List<BannerMode> bannerList = new ArrayList<BannerMode>();// 广告栏

	private ClassifyContentData classifyData = null;// 分类内容
	private TextView classifyTitle;// 分类标题
	private String classifyTitleStr = "精品教学";// 分类标题内容
	private String channelId = "";

	private List<ColumnMode> classifyList = new ArrayList<ColumnMode>();

	@Override
	public void onAttach(Activity activity) {
		// Kept for inflation, display metrics, dialogs, toasts and shared-preference reads, all of
		// which use this reference rather than getActivity().
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = LayoutInflater.from(activity).inflate(
				R.layout.classify_content_fragment, container, false);

		// 初始化
		isFirst = true;
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// End offsets of the play-icon animation: on a 1080px-wide display endX is 1030, with endY
		// fixed at 20.
		endX = dm.widthPixels - 50;
		endY = 20;
		dj_play = (ImageView) view.findViewById(R.id.cca_sdj_play);
		// The dimension is converted to pixels and truncated by the int cast.
		interval = (int) getResources().getDimension(R.dimen.tt_interval);
		classifyTitle = (TextView) view
				.findViewById(R.id.classify_content_title);
		classifyTitle.setText(classifyTitleStr);
		scrollview = (ScrollViewExtend) view
				.findViewById(R.id.classify_content_scrollview);
		scrollview.setLVHE(this);
		classifyListView = (MyListView) view
				.findViewById(R.id.classify_content_listview);

		// The list stays empty until the response arrives and message 101 is handled.
		getClassifyData();
		return view;

	}

	private void loadAdData() {
		// Zero banners hides the whole slide container; otherwise the carousel is set up.
		adNum = bannerList.size();
		// 显示广告栏
		linearlayout_images_slide = (LinearLayout) view
				.findViewById(R.id.linearlayout_images_slide);

		news_main = (LinearLayout) this.view.findViewById(R.id.news_main);

		if (adNum == 0) {
			linearlayout_images_slide.setVisibility(View.GONE);
		} else {
			ViewFlow vflow = (ViewFlow) view.findViewById(R.id.classify_ad);
			CircleFlowIndicator flowIndicator = (CircleFlowIndicator) view
					.findViewById(R.id.classify_cfi);
			vflow.setAdapter(new ClassifyAdAdapter(activity,
					bannerList));
			vflow.setmSideBuffer(adNum); // 广告数目
			vflow.setFlowIndicator(flowIndicator);
			vflow.setTimeSpan(4500);
			// The start position is a multiple of the banner count, e.g. 3 banners give 3000.
			vflow.setSelection(adNum * 1000); // 设置初始位置
			vflow.startAutoFlowTimer(); // 启动自动播放
		}
		
	}

	private void getClassifyData() {
		// This local variable shadows the channelId field, so the request always uses this value.
		String channelId = "100006";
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
						String str = String.valueOf(t);
						
						// An empty response leaves both lists unchanged and posts no message.
						if (StringUtils.isNotEmpty(str)) {
							classifyData = ClassifyContentUtil
									.getClassifyData(str);
							// Clearing before addAll makes a repeated response replace the lists
							// rather than append to them.
							bannerList.clear();
							bannerList.addAll(classifyData.getBannerList());
							
							classifyList.clear();
							classifyList.addAll(classifyData.getColumns());
							
							// View updates are left to mHandler's case 101 rather than done in
							// this callback.
							Message msg = new Message();
							msg.what = 101;
							mHandler.sendMessage(msg);
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * Sums the measured height of every row, each built fresh with getView, and adds one divider
	 * between each pair of rows. For example, 3 rows of 120px with a 2px divider give 360 + 2*2 =
	 * 364. The result is passed to setCurheight.
	 */
	public void setListViewHeightBasedOnChildren(MyListView listView) {

		ClassifyContentAdapter listAdapter = (ClassifyContentAdapter) listView
				.getAdapter();
		if (listAdapter == null) {

			// pre-condition

			return;

		}

		int totalHeight = 0;

		int len = listAdapter.getCount();

		for (int i = 0; i < len; i++) {

			View listItem = listAdapter.getView(i, null, listView);

			// A MeasureSpec of 0 means UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0);

			totalHeight += listItem.getMeasuredHeight();

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		// 给MyListView设置完整的高度
		listView.setCurheight(params.height);

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * all three message codes are handled there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101:
				// Scrolls back to the top before the list and banners are rebuilt.
				scrollview.smoothScrollTo(0, 0);
				loadAdData();
				classifyAdapter = new ClassifyContentAdapter(activity, classifyList,
						"", "", "");
				classifyListView.setAdapter(classifyAdapter);
				classifyAdapter.notifyDataSetChanged();

				classifyAdapter
						.setPlayZhuanJi(new ClassifyContentAdapter.IZhuanJiPlay() {

							@Override
							public void play(AlbumMode album,
									View target) {
								// Plays only when DeviceState allows it. The album is stored in
								// playAlbum because getZhuanJiXQ and playNoDingYue read it from
								// there.
								if (DeviceState.isDeviceState(activity)) {
									playAlbum = album;
									playAlbum();
								}
							}
						});
				// Runs after setAdapter so the height is computed from the new adapter's rows.
				setListViewHeightBasedOnChildren(classifyListView);

				break;

			/** 播放成功 **/
			case 102:
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				// The icon flies from the last ACTION_DOWN point to the corner offsets set in
				// onCreateView.
				startAnimation(dj_play, startX, startY, endX, endY, 1000);
				// Play points are requested only for a logged-in user with a user record.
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
				Toast.makeText(activity, "播放失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/** 播放方法 **/
	private void playAlbum() {
		// Avoids stacking a second dialog; cases 102 and 103 dismiss it.
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(activity, "加载中...", -1);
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
		int page = 0;

		// Both branches give curIndex / 20, so 0 maps to page 0 and 45 maps to page 2.
		page = curIndex % 20 == 0 ? curIndex / 20 : curIndex / 20;

		return page;
	}

	/** 获取专辑详情并播放 **/
	public void getZhuanJiXQ() {
		String deviceId = SharePreferenceDataUtil
				.getSharedStringData(activity, "devid");
		RequestParam rp = new RequestParam();
		rp.setPid(playAlbum.getAlbumId());
		rp.setProviderCode(playAlbum.getProviderId());

		// Always page 0 here, because the index passed is 0.
		int pageIndex = getCurentPage(0);

		rp.setPageIndex(pageIndex + "");
		// The device id is added only when one is stored under "devid".
		if (StringUtils.isNotEmpty(deviceId)) {
			rp.setDevId(deviceId);
		}

		AlbumDetailsUtil albumUtil = new AlbumDetailsUtil();
		albumUtil
				.setAlbumdetails(new AlbumDetailsUtil.AlbumDetails() {

					@Override
					public void setAlbumDetails(JsonResult<SingleSong> jsonList,
							boolean isSuccess) {
						if (isSuccess) {
							List<SingleSong> songlist = jsonList.getList();

							// 获取专辑总数
							String songCount = jsonList.getRetMap()
									.get("count");
							// Index 0 starts the song slice at the first song of the fetched page.
							int index = 0;

							// 获取截取后的列表，得到json
							String songJson = SongJsonUtil
									.getFiveSongJson(songlist, index);

							playNoDingYue(songJson, songCount);
						} else {
							// A failed detail fetch takes the same path as a failed play command.
							mHandler.sendEmptyMessage(103);
						}
					}
				});
		// 获取专辑详情
		albumUtil.getAbumDetails(rp);

	}

	/**
	 * 播放
	 */
	private void playNoDingYue(final String songsJson, final String songCount) {
		// The device lookup and play command run on a new thread, and only the outcome is posted
		// back to mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				boolean suc = false;

				String deviceId = SharePreferenceDataUtil
						.getSharedStringData(activity, "devid");
				DeviceDisplay curDeviceInfo = FrameService.getCurrentDevice(
						deviceId, false);
				// Without a current device, suc stays false and message 103 is sent.
				if (curDeviceInfo != null) {
					// The single-argument URLEncoder.encode uses the platform default charset.
					String preName = URLEncoder
							.encode(playAlbum.getProviderName());
					String columnName = URLEncoder.encode(playAlbum
							.getAlbumName());
					suc = DeviceControlImpl.getInstance(
							curDeviceInfo.getDevice().getDeviceid()).playSpecial(
							playAlbum.getProviderId(), preName,
							playAlbum.getAlbumId(), columnName, songsJson, 0,
							0, songCount);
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

	/**
	 * startX/startY are written by handleTouchEvent, and endX/endY by onCreateView.
	 */
	private int startX, startY, endX, endY;
	private ImageView dj_play;

	/**
	 * Translates the view by the given pixel offsets from its own position, moving X linearly
	 * while Y accelerates, so the path bends. For example, from (200,600) to (1030,20) the icon
	 * moves steadily right while its rise speeds up.
	 */
	public void startAnimation(View view, int x, int y, int x1, int y1, long dur) {
		// Passing false lets each child animation keep its own interpolator instead of sharing the
		// set's.
		final AnimationSet set = new AnimationSet(false);
		TranslateAnimation translateX = new TranslateAnimation(x, x1, 0, 0);
		translateX.setInterpolator(new LinearInterpolator());
		TranslateAnimation translateY = new TranslateAnimation(0, 0, y, y1);
		translateY.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(translateY);
		set.addAnimation(translateX);
		set.setDuration(dur);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// onAnimationEnd hides the icon again.
				dj_play.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the icon when the flight finishes, so it is visible only while the
				// animation runs.
				dj_play.setVisibility(View.INVISIBLE);
			}
		});
		view.startAnimation(set);

	}

	/**
	 * True while the current gesture still counts as a tap.
	 */
	private boolean dj = false;
	private int moveY, tempStartH, interval;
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
			// A vertical drift of more than 10px from the down point cancels the tap.
			if (Math.abs(moveY - startY) > 10) {
				dj = false;
			}
		}
		// Only a gesture that never moved more than 10px vertically reaches this branch.
		if (event.getAction() == MotionEvent.ACTION_UP && dj) {
			tempStartH = startY + interval;
		}
	}
}
