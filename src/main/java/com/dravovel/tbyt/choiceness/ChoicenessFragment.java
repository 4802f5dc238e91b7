/*
 * Loads the home screen's content from the server and lets the user start playback on a remote
 * device from it. The home request fills the banner list and splits the category list: the first
 * category becomes the "hot" album section and the rest feed the category list. History loading
 * follows only after that data is shown. Each play tap records the tapped row's screen position
 * plus the album or history entry in shared fields (playFlag, playAlbum, historyMode), then hands
 * off to network calls or worker threads. Those post 103 or 104 to the handler, which runs the
 * fly-to-corner animation or shows a failure toast.
 */
package com.dravovel.tbyt.choiceness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.classifycontent.AlbumMode;
import com.dravovel.tbyt.classifycontent.BannerMode;
import com.dravovel.tbyt.classifycontent.ClassifyAdAdapter;
import com.dravovel.tbyt.classifycontent.ClassifyContentActivity;
import com.dravovel.tbyt.common.CFragment;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.jincai.MyListView;
import com.dravovel.tbyt.jincai.ScrollViewExtend;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.main1.MainActivity;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.RequestParam;
import com.dravovel.tbyt.mode.SingleSong;
import com.dravovel.tbyt.play.PlayPointsUtil;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.single.AlbumDetailsUtil;
import com.dravovel.tbyt.single.SingleActivity;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.SongJsonUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.view.CircleFlowIndicator1;
import com.dravovel.tbyt.view.ViewFlow1;
import com.dravovel.tbyt.zhuanji.ZhuanJiActivity;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class ChoicenessFragment extends CFragment {
	private MainActivity activity;

	/**
	 * Replaced by each home response that carries a banner list; loadAdData hands this same list
	 * object to the banner adapter.
	 */
	private List<BannerMode> bannerList = new ArrayList<BannerMode>();
	
	private MyListView choiceHotListView, choiceTypeListView, choiceHistoryListView;
	private TextView choiceHotTitle, choiceHotMore, choiceHistoryTitle;
	private LinearLayout loadFailLly,choiceHistoryLoadLly,choiceHistoryLoadfail;
	private RelativeLayout choiceness_history;
	/**
	 * Backs the hot adapter; hot row clicks index straight into it, so it must stay in step with
	 * what the adapter shows.
	 */
	private List<AlbumMode> hotList = new ArrayList<AlbumMode>();
	private ChoicenessHotAdapter hotAdapter;
	
	private ChoicenessTypeAdapter typeAdapter;
	/**
	 * typeAllList holds every category from the home response; typeGridList is the same list
	 * without its first entry, which is shown separately as the hot section.
	 */
	private List<ChoicenessTypeMode> typeAllList = new ArrayList<ChoicenessTypeMode>();
	private List<ChoicenessTypeMode> typeGridList = new ArrayList<ChoicenessTypeMode>();
	
	private List<ChoicenessHistoryMode> historyList = new ArrayList<ChoicenessHistoryMode>();
	private ChoicenessHistoryAdapter historyAdapter;
	/** 动画开始位置 */
	private int startX;
	/**
	 * Set by every play callback from the tapped view's on-screen location before playback is
	 * requested, and read later by message 103 as the animation's start offset.
	 */
	private int startY;
	/** 动画结束位置 */
	private int endX;
	/**
	 * Fixed in onCreateView from the screen width, e.g. a 1080-pixel-wide display gives endX 1030
	 * and endY 20.
	 */
	private int endY;
	private ImageView dj_play;
	private DisplayMetrics dm;
	/** 0-热门推荐  1-历史播放 */
	private int playFlag = -1;
	/** 热门专辑*/
	private AlbumMode playAlbum = null;
	/** 历史播放*/
	private ChoicenessHistoryMode historyMode = null;

	/** 滑动图活动 */
	private ViewFlow1 vflow;
	
	private View view;
	private RelativeLayout choicenessDataContianer;
	
	private ScrollViewExtend scrollview;
	
	private int moveY;
	
	/**
	 * The first category of the last non-empty home response; loadHotData and its "more" click
	 * read it.
	 */
	private ChoicenessTypeMode choicenessHot;
	
	private ChoicenessData choicenessData;
	
	/**
	 * Filled with the heights computed by the three height methods, one per list.
	 */
	private int hotListHeight=0;
	private int typeListHeight = 0;
	private int historyListHeight = 0;
	
	/** 101-首页数据加载完成 102-历史数据加载完成 103-播放成功 104-播放失败 */
	private Handler mHandler = new Handler() {
		// Messages arrive from HTTP callbacks and worker threads. They are handled on the Looper
		// the Handler was bound to when the fragment was created, which is why view changes for
		// network and device results are done here and not in the threads.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// The banner, hot and category sections are built first; the history request
				// starts only afterwards, so history never loads before the home data.
				loadAdData();
				loadHotData();
				loadChoiceTypeData();
				choicenessDataContianer.setVisibility(View.VISIBLE);
				loadFailLly.setVisibility(View.INVISIBLE);
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				getChoicenessHistoryData();
				if (scrollview != null) {
					scrollview.smoothScrollTo(0, 0);
				}
				// Gives focus to the banner view, so the scroll view starts at the banner rather
				// than jumping to a focused list further down.
				vflow.setFocusable(true);
				vflow.setFocusableInTouchMode(true);
				vflow.requestFocus();
				break;
			case 102:
				loadHistoryData();
				break;
			case 103:
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				// Animates the icon from the tapped row's offset toward the top-right, using the
				// start values stored by the last play callback.
				startAnimation(dj_play, startX, startY, endX, endY, 1000L);
				break;
			case 104:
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
	
	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be MainActivity; any other host throws ClassCastException
		// here. The stored activity is the context for every dialog, request and intent below.
		this.activity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_choiceness, null);
		activity.setShow();
		choiceHotTitle = (TextView)view.findViewById(R.id.choiceness_hot_title);
		choiceHotMore = (TextView)view.findViewById(R.id.choiceness_more);
		choiceHotListView = (MyListView)view.findViewById(R.id.choiceness_hot_list);
		choiceTypeListView = (MyListView)view.findViewById(R.id.choiceness_type_list);
		choiceHistoryTitle = (TextView)view.findViewById(R.id.choiceness_history_title);
		choiceHistoryLoadLly = (LinearLayout)view.findViewById(R.id.choiceness_history_load_lly);
		choiceHistoryLoadfail = (LinearLayout)view.findViewById(R.id.choice_history_load_fail_lly);
		choiceHistoryListView = (MyListView)view.findViewById(R.id.choiceness_history_list);
		scrollview = (ScrollViewExtend)view.findViewById(R.id.choiceness_data_container);
		choiceness_history = (RelativeLayout)view.findViewById(R.id.choiceness_history);
		// The history container starts hidden.
		choiceness_history.setVisibility(View.GONE);
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The end point is worked out once per view creation from the current display metrics.
		endX = dm.widthPixels - 50;
		endY = 20;
		dj_play = (ImageView) view.findViewById(R.id.classify_play);
		choicenessDataContianer = (RelativeLayout)view.findViewById(R.id.choiceness_data_contianer);
		loadFailLly = (LinearLayout)view.findViewById(R.id.choiceness_load_fail_lly);
		// Tapping the failure layout repeats the whole home request.
		loadFailLly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getChoicenessData();
			}
		});
		// Loading begins as soon as the view is built; the result arrives asynchronously through
		// the callback below.
		getChoicenessData();
		return view;
	}
	
	private void getChoicenessData(){
		// Showing the dialog only when none is up keeps a retry tap from opening a second one.
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(activity, "加载中", -1);
		}
		String url = HttpClentLinkNet.getInstants().getChoicenessDataUrl();
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			public void onSuccess(Object t) {
				LogUtils.i("------首页-------" + t);
				String str = String.valueOf(t);
				// An empty response string changes nothing: no lists, views or dialog state are
				// touched.
				if (StringUtils.isNotEmpty(str)) {
					choicenessData = ChoisenessDataUtil.getChoicenessData(str);
					
					// A parse result of null, or one without a list, leaves the previous contents
					// in place, so a retry after an earlier success still sees the old entries.
					if(choicenessData != null && choicenessData.getBannerList()!=null){
						bannerList.clear();
						bannerList.addAll(choicenessData.getBannerList());
					}
					
					if(choicenessData != null && choicenessData.getChoicenessList() !=null){
						typeAllList.clear();
						typeAllList.addAll(choicenessData.getChoicenessList());
					}
					
					// For example, five categories give choicenessHot = entry 0 and typeGridList =
					// entries 1 to 4; a single category leaves the grid list empty.
					if(typeAllList != null && typeAllList.size()>0){
						choicenessHot = typeAllList.get(0);
						typeGridList.clear();
						List<ChoicenessTypeMode> tempList = new ArrayList<ChoicenessTypeMode>();
						tempList.clear();
						tempList.addAll(typeAllList);
						tempList.remove(0);
						typeGridList.addAll(tempList);
						
						// Building the views is handed to the handler as message 101 instead of
						// being done inside the callback.
						Message msg = new Message();
						msg.what = 101;
						mHandler.sendMessage(msg);
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
					} else {
						// No categories at all is treated like a failed request: content hidden,
						// retry layout shown.
						choicenessDataContianer.setVisibility(View.INVISIBLE);
						loadFailLly.setVisibility(View.VISIBLE);
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
					}
				}
				super.onSuccess(t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// INVISIBLE keeps the content container's space in the layout while the retry
				// layout is shown.
				choicenessDataContianer.setVisibility(View.INVISIBLE);
				loadFailLly.setVisibility(View.VISIBLE);
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	/**
	 * 获取历史播放数据
	 */
	private void getChoicenessHistoryData(){
		// Puts the history section into its loading state before the request, including on retries
		// from the failure layout.
		choiceHistoryListView.setVisibility(View.GONE);
		choiceHistoryLoadLly.setVisibility(View.VISIBLE);
		choiceHistoryLoadfail.setVisibility(View.GONE);
		String devid = SharePreferenceDataUtil.getSharedStringData(activity, "devid");
		String url = HttpClentLinkNet.getInstants().getHotAlbum(devid);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			public void onSuccess(Object t) {
				LogUtils.i("------1-------" + t);
				String str = String.valueOf(t);
				// Message 102 is sent even when parsing returns null; loadHistoryData then shows
				// the failure layout if the list is still empty.
				if (StringUtils.isNotEmpty(str)) {
					List<ChoicenessHistoryMode> choicenessData = ChoisenessDataUtil.getChoicenessHistory(str);
					if(choicenessData != null){
						historyList.clear();
						historyList.addAll(choicenessData);
					}
					Message msg = new Message();
					msg.what = 102;
					mHandler.sendMessage(msg);
				}
				super.onSuccess(t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed history request sends no message, so the section keeps showing its
				// loading layout.
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	/**
	 * 初始化广告
	 */
	private void loadAdData(){
		// The banner count is read from the current list and used as both the side buffer and the
		// multiplier for the start position.
		int adNum = bannerList.size();
		vflow = (ViewFlow1) view.findViewById(R.id.choiceness_viewflow);
		CircleFlowIndicator1 flowIndicator = (CircleFlowIndicator1) view.findViewById(R.id.choiceness_viewflowindic);
		vflow.setAdapter(new ClassifyAdAdapter(activity, bannerList));
		vflow.setmSideBuffer(adNum);
		vflow.setFlowIndicator(flowIndicator);
		vflow.setTimeSpan(4500);
		// The start position is a multiple of the banner count, e.g. 3 banners start at index
		// 3000.
		vflow.setSelection(adNum * 1000);
		vflow.startAutoFlowTimer();
		
	}
	
	private void loadHotData(){
		// With no hot category, the section keeps its layout defaults and gets no listeners.
		if(choicenessHot != null){
			choiceHotTitle.setText(choicenessHot.getName());
			choiceHotMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type "1" opens the channel screen and "2" opens the album screen; any other
					// value makes the click do nothing.
					String type = choicenessHot.getType();
					//1-频道，2-专辑
					String name = choicenessHot.getScname();
					String chnnelId = choicenessHot.getChanneled();
					if("1".equals(type)){
						//频道
						Intent intent = new Intent(activity, ClassifyContentActivity.class);
						intent.putExtra("classifyTitle", name);
						intent.putExtra("channelId", chnnelId);
						startActivity(intent);
					} else if("2".equals(type)){
						//专辑
						Intent intent = new Intent(activity, ZhuanJiActivity.class);
						intent.putExtra("fromtab", true);
						intent.putExtra("atypeId", chnnelId);
						intent.putExtra("firstin", true);
						intent.putExtra("titleName", name);
						intent.putExtra("providerType", "");
						intent.putExtra("providerCode", "-2");
						intent.putExtra("providerLogo", "");
						intent.putExtra("noshare", true);
						startActivity(intent);
					}
				}
			});
			hotList.clear();
			hotList.addAll(choicenessHot.getAlbumlist());
			hotAdapter = new ChoicenessHotAdapter(activity, hotList);
			choiceHotListView.setAdapter(hotAdapter);
			hotAdapter.notifyDataSetChanged();
			// The list is given its full content height, because it sits inside a scroll view.
			setHotListViewHeightBasedOnChildren(choiceHotListView);
			hotAdapter.setZhuanJiPlay(new ChoicenessHotAdapter.IZhuanJiPaly(){
				@Override
				public void play(AlbumMode album,View view) {
					// The start point is offset from the tapped view, e.g. a view at (200, 900)
					// gives startX 300 and startY 770.
					int [] location =new int[2];
					view.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					startX = x + 100;
					startY = y - 130;
					// Playback is requested only when DeviceState.isDeviceState returns true;
					// otherwise the tap only updates the start coordinates.
					if (DeviceState.isDeviceState(activity)) {
						playFlag = 0;
						playAlbum = album;
						playAlbumOrSong();
					}
				}
			});
			choiceHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Opening an album also overwrites playAlbum, which play code started later
					// reads.
					playAlbum = hotList.get(pos);
					Intent intent = new Intent(activity, SingleActivity.class);
					intent.putExtra("zjId", playAlbum.getAlbumId());
					intent.putExtra("zjName", playAlbum.getAlbumName());
					intent.putExtra("zjPic", "");
					intent.putExtra("providerCode", playAlbum.getProviderId());
					intent.putExtra("titleName", "");
					intent.putExtra("providerType", "");
					intent.putExtra("providerName",playAlbum.getProviderName());
					intent.putExtra("providerLogo", "-2");
					intent.putExtra("clumnId", playAlbum.getColumnId());
					intent.putExtra("isTab", true);
					intent.putExtra("isTime", playAlbum.getIsTime());
					activity.startActivity(intent);
				}
			});
		}
	}
	
	private void loadChoiceTypeData(){
		// Scrolls back to the top before the category list is rebuilt, so a reload does not keep
		// an old offset.
		scrollview.scrollTo(0, 0);
		typeAdapter = new ChoicenessTypeAdapter(activity, typeGridList);
		choiceTypeListView.setAdapter(typeAdapter);
		typeAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(choiceTypeListView);
		// Shares the play path with the hot list: it sets playFlag 0 and the album, then calls
		// playAlbumOrSong.
		typeAdapter.setZhuanJiPlay(new ChoicenessTypeAdapter.MZhuanJiPaly() {
			@Override
			public void play(AlbumMode album,View view) {
				int [] location =new int[2];
				view.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				startX = x + 100;
				startY = y - 130;
				if (DeviceState.isDeviceState(activity)) {
					playFlag = 0;
					playAlbum = album;
					playAlbumOrSong();
				}
			}
		});
	}
	/**
	 * 根据子项计算分类列表高度
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(MyListView listView) {
		// 获取ListView对应的Adapter
		ChoicenessTypeAdapter listAdapter = (ChoicenessTypeAdapter) listView.getAdapter();
		// Without an adapter the list keeps its existing height.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// 获取ListView的每一个子项
			View listItem = listAdapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports the height it
			// wants with no width limit.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Content height plus one divider between each pair of rows, e.g. 3 rows of 120 and a
		// divider of 2 give 364; an empty adapter gives minus one divider height.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		listView.setCurheight(params.height);
		typeListHeight = params.height;
	}
	
	private void loadHistoryData(){
		// The title is set on every load, whatever the outcome.
		choiceHistoryTitle.setText("大家都在听");
		if(historyList != null && historyList.size()>0){
			historyAdapter = new ChoicenessHistoryAdapter(activity, historyList);
			choiceHistoryListView.setAdapter(historyAdapter);
			historyAdapter.notifyDataSetChanged();
			setHistoryListViewHeight(choiceHistoryListView);
			// History plays use playFlag 1, so playAlbumOrSong reads historyMode instead of
			// playAlbum.
			historyAdapter.setZhuanJiPlay(new ChoicenessHistoryAdapter.HZhuanJiPaly() {
				@Override
				public void play(ChoicenessHistoryMode history,View view) {
					int [] location =new int[2];
					view.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					startX = x + 100;
					startY = y - 130;
					if (DeviceState.isDeviceState(activity)) {
						playFlag = 1;
						historyMode = history;
						playAlbumOrSong();
					}
				}
			});
			choiceHistoryListView.setVisibility(View.VISIBLE);
			choiceHistoryLoadLly.setVisibility(View.GONE);
			choiceHistoryLoadfail.setVisibility(View.GONE);
			choiceHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Clicking a history row leaves the playAlbum field unchanged.
					ChoicenessHistoryMode history = historyList.get(position);
					Intent intent = new Intent(activity, SingleActivity.class);
					// The column id is sent both as zjId and as clumnId.
					intent.putExtra("zjId", history.getColumnId());
					intent.putExtra("zjName", "");
					intent.putExtra("zjPic", "");
					intent.putExtra("providerCode", history.getProviderCode());
					intent.putExtra("titleName", "");
					intent.putExtra("providerType", "");
					intent.putExtra("providerLogo", "-2");
					intent.putExtra("clumnId", history.getColumnId());
					intent.putExtra("isTab", true);
					activity.startActivity(intent);
				}
			});
		}else{
			// An empty list shows the failure layout, which acts as the retry button.
			choiceHistoryListView.setVisibility(View.GONE);
			choiceHistoryLoadLly.setVisibility(View.GONE);
			choiceHistoryLoadfail.setVisibility(View.VISIBLE);
		}
		// The retry listener is attached in both branches, so the failure layout always repeats
		// the history request.
		choiceHistoryLoadfail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getChoicenessHistoryData();
			}
		});
	}
	/**
	 * 根据子项计算热门专辑列表高度
	 * @param listView
	 */
	public void setHotListViewHeightBasedOnChildren(MyListView listView) {
		// 获取ListView对应的Adapter
		ChoicenessHotAdapter listAdapter = (ChoicenessHotAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// 获取ListView的每一个子项
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// Same sum as the category list, with the result kept in hotListHeight.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setCurheight(params.height);
		hotListHeight = params.height;
	}
	/**
	 * 根据子项计算历史播放列表高度
	 * @param listView
	 */
	public void setHistoryListViewHeight(MyListView listView) {
		// 获取ListView对应的Adapter
		ChoicenessHistoryAdapter listAdapter = (ChoicenessHistoryAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// 获取ListView的每一个子项
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Same sum again, kept in historyListHeight.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		listView.setCurheight(params.height);
		historyListHeight = params.height;
	}
	/** 播放专辑或者歌曲 */
	private void playAlbumOrSong() {
		// Returns early when the entry for the current flag is missing: playAlbum for flag 0,
		// historyMode for flag 1.
		if (playFlag == 0 ? playAlbum == null : playFlag == 1 ? historyMode == null : false) {
			return;
		}
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(activity, "加载中...", -1);
		}
		// For hot albums, an isTime value of "1" uses the timed-album request; every other value
		// fetches album details.
		if (playFlag == 0) {
			if("1".equals(playAlbum.getIsTime())){
				//播放定时专辑
				getAlbumTime();
			} else {
				getZhuanJiXQ();
			}
		} else if (playFlag == 1) {
			if (historyMode == null)
				return;
			// A channel id of "-1" plays through album details. Any other non-empty id asks the
			// device to play the subscription directly. An empty id does nothing further after the
			// wait dialog is shown.
			String channelId = historyMode.getChannelId();
			if (StringUtils.isNotEmpty(channelId)) {
				if ("-1".equals(channelId)) {
					getZhuanJiXQ();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The device call runs off the handler's thread. Its boolean result
							// becomes 103 or 104, with the history entry's index and play time
							// converted by StringToInt.
							if (DeviceControlImpl.getInstance(SharePreferenceDataUtil.getSharedStringData(activity, "devid")).playDingyueSpecial(historyMode.getChannelId(), StringToInt(historyMode.getNindex()), StringToInt(historyMode.getPlayTime()))) {
								Message msg = new Message();
								msg.what = 103;
								mHandler.sendMessage(msg);
								// Play points are reported only after a successful start while a
								// user is logged in.
								if (Constants.isLogin && Constants.userMode != null) {
									PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), historyMode.getColumnId(), "0" );
								}
							} else {
								Message msg = new Message();
								msg.what = 104;
								mHandler.sendMessage(msg);
							}

						}
					}).start();
				}

			}

		}
	}
	
	private int getCurentPage(int curIndex) {
		int curpage = 0;
		// Both branches do integer division by 20, e.g. 0 gives 0, 39 gives 1 and 40 gives 2.
		if (curIndex % 20 == 0) {
			curpage = curIndex / 20;
		} else {
			curpage = curIndex / 20;
		}
		return curpage;
	}
	
	private int StringToInt(String str) {
		int ret = 0;
		// Null or empty gives 0; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if (StringUtils.isNotEmpty(str)) {
			ret = Integer.valueOf(str);
		}
		return ret;
	}
	
	public void getZhuanJiXQ() {
		String deviceId = SharePreferenceDataUtil.getSharedStringData(activity, "devid");
		RequestParam rp = new RequestParam();
		// The request fields come from the album for flag 0 or the history entry for flag 1; the
		// device id is added only when one is stored.
		if(playFlag == 0){
			rp.setPid(playAlbum.getAlbumId());
			rp.setProviderCode(playAlbum.getProviderId());
			// The page index is always getCurentPage(0), so the request asks for page 0.
			int pageIndex = getCurentPage(0);
			rp.setPageIndex(pageIndex+"");
			if(StringUtils.isNotEmpty(deviceId)){
				rp.setDevId(deviceId);
			}
		}else if(playFlag == 1){
			rp.setPid(historyMode.getColumnId());
			rp.setProviderCode(historyMode.getProviderCode());
			int pageIndex = getCurentPage(0);
			rp.setPageIndex(pageIndex + "");
			if(StringUtils.isNotEmpty(deviceId)){
				rp.setDevId(deviceId);
			}
		}
		AlbumDetailsUtil albumUtil = new AlbumDetailsUtil();
		albumUtil.setAlbumdetails(new AlbumDetailsUtil.AlbumDetails() {
			@Override
			public void setAlbumDetails(JsonResult<SingleSong> jsonList,
					boolean isSuccess) {
				if (isSuccess) {
					List<SingleSong> songlist = jsonList.getList();
					// The total track count comes from the response's retMap and is passed along
					// unchanged as a string.
					String songCount = jsonList.getRetMap().get("count");
					int pressIndex = 0;
					if(playFlag == 0){
						pressIndex = 0;
					}else if(playFlag == 1){
						pressIndex = StringToInt(historyMode.getNindex());
					}
					String songJson = SongJsonUtil.getFiveSongJson(songlist,
							pressIndex);
					// The play index is 1-based when there is no stored position, e.g. nindex ""
					// gives pressIndex 0 and index 1, while "7" gives 7.
					int index = 1;
					if (pressIndex != 0) {
						index = pressIndex;
					}					
					playNoDingYue(songJson, songCount, index);
				} else {
					// A failed details request is reported like a failed device play.
					mHandler.sendEmptyMessage(104);
				}
			}
		});
		albumUtil.getAbumDetails(rp);
	}
	
	private void playNoDingYue(final String songsJson, final String songCount,
			final int index) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The device lookup and play call run on a new thread. They read playFlag,
				// playAlbum and historyMode when the thread runs, not when it was started.
				String deviceId = SharePreferenceDataUtil.getSharedStringData(activity, "devid");
				DeviceDisplay curDeviceInfo = FrameService.getCurrentDevice(deviceId,false);
				boolean suc = false;
				// With no current device, suc stays false and 104 is sent.
				if (null != curDeviceInfo) {
					if(playFlag == 0){//直接播放
						// The single-argument URLEncoder.encode uses the platform default
						// encoding.
						String preName = URLEncoder.encode(playAlbum.getProviderName());
						String columnName = URLEncoder.encode(playAlbum.getAlbumName());
						// Hot-album play passes the computed index and a start time of 0.
						suc = DeviceControlImpl.getInstance(curDeviceInfo.getDevice().getDeviceid()).playSpecial(playAlbum.getProviderId(), preName, playAlbum.getAlbumId(), columnName, songsJson, index, 0,
								songCount);
						if (suc && Constants.isLogin && Constants.userMode != null) {
							PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), playAlbum.getAlbumId(), "0" );
						}
					}else if(playFlag == 1){//跳转播放
						String preName = URLEncoder.encode(historyMode.getProviderName());
						String columnName = URLEncoder.encode(historyMode.getColumnName());
						// History play passes the entry's own nindex and playTime instead of the
						// index argument, so it resumes the stored position.
						suc = DeviceControlImpl.getInstance(curDeviceInfo.getDevice().getDeviceid()).playSpecial(historyMode.getProviderCode(), preName, historyMode.getColumnId(), columnName, songsJson, StringToInt(historyMode.getNindex()), StringToInt(historyMode.getPlayTime()), songCount);
						if (suc && Constants.isLogin && Constants.userMode != null) {
							PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), historyMode.getColumnId(), historyMode.getProviderCode() );
						}
					}
				}
				
				// Exactly one of 103 or 104 is posted per run.
				if (suc) {
					Message msg = new Message();
					msg.what = 103;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 104;
					mHandler.sendMessage(msg);
				}
			}
			
		}).start();
	}
	
	/** 开始动画 */
	public void startAnimation(View view, int startX, int startY, int endX, int endY, long duration) {
		// Passing false lets each translation keep its own interpolator instead of sharing one.
		AnimationSet set = new AnimationSet(false);
		// The four-float constructor measures values in pixels relative to the view's own
		// position, not absolute screen coordinates.
		TranslateAnimation translateAnimationX = new TranslateAnimation(startX, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, startY, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		// X moves at a steady rate while Y accelerates, so the icon follows a curved path over the
		// same duration.
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(duration);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The icon is visible only while the animation runs.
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
	/**
	 * 播放定时专辑
	 */
	private void getAlbumTime(){
		String deviceId = SharePreferenceDataUtil.getSharedStringData(activity, "devid");
		// Without a stored device id no request is made, and the wait dialog shown earlier stays
		// up.
		if(!StringUtils.isEmpty(deviceId)){
			String url = HttpClentLinkNet.getInstants().getAlbumTimePlay(playAlbum.getColumnId(), playAlbum.getAlbumId(), deviceId);
			HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack() {
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}
				public void onSuccess(Object t) {		
					LogUtils.i("------2-------"+t);
					// A null response sends no message.
					if (t != null) {
						String json = t.toString();
						Gson gson = new Gson();
						Type type = new TypeToken<AlbumTimeMode>() {
						}.getType();
						AlbumTimeMode jsonBean = gson.fromJson(json, type);
						// The response is parsed into AlbumTimeMode; the song list and subscribe
						// flag drive the branch below.
						List<SingleSong> songlist = jsonBean.getSongList();
						String isSub = jsonBean.getIsSubscribe();
						// "0" plays the returned song list on the device. Any other value hands
						// the subscribe id and song index to playDingyueSpecial on a worker thread,
						// whose outcome comes back as 103/104.
						if("0".equals(isSub)){
							//完整播放
							String songCount = jsonBean.getCount();
							// The song index defaults to 0 when missing. The song JSON is built
							// from that raw value, and only the play index is then raised to 1,
							// e.g. "" gives JSON from 0 and play index 1, while "4" stays 4.
							String idxStr = jsonBean.getSongIndex();
							int index = 0;
							if(StringUtils.isNotEmpty(idxStr)){
								index = Integer.valueOf(idxStr);
							}
							String songJson = SongJsonUtil.getFiveSongJson(songlist, index);
							if(index == 0){
								index = index + 1;
							}
							playNoDingYue(songJson, songCount, index);
						} else {
							//定阅
							String deviceId = SharePreferenceDataUtil.getSharedStringData(activity, "devid");
							new Thread(new Runnable() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(DeviceControlImpl.getInstance(deviceId).playDingyueSpecial(jsonBean.getSubscribeId(),
											StringToInt(jsonBean.getSongIndex()), 0) ? 103 : 104);
								}
							}).start();
						}
					} 					
				}
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A request failure is reported through message 104, like a failed play.
					mHandler.sendEmptyMessage(104);
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
	}
}
