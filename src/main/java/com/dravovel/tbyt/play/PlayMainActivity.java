/*
 * Shows and controls playback on a remote playback device. A three-page pager holds the song list,
 * the player and the subscription list, and each control sends a DeviceControlImpl command from an
 * AsyncTask or a thread. Four broadcasts registered in LoadFram and released in onDestroy carry
 * speaker status, playback info, live item info and offline notices back into the views. Commands
 * set pending markers (playFlag, volumeFlag, songSeekFlag, playIndexFlag); the broadcast handlers
 * clear them and close the matching wait dialog only when the device reports the expected value.
 * Pages of 20 songs come from AlbumDetailsUtil, and mHandler message 804 re-highlights the playing
 * song after each change.
 */
package com.dravovel.tbyt.play;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.hzlh.cloudbox.deviceinfo.DeviceInfoListener;
import com.hzlh.cloudbox.model.PlaybackInfo;
import com.hzlh.cloudbox.model.SoundBoxInfo;
import com.dravovel.tbyt.CntCenteApp;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.comment.CommentAndScoreActivity;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.loadimg.ImageLoader2;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.PingDaoItem;
import com.dravovel.tbyt.mode.PlayListMsg;
import com.dravovel.tbyt.mode.RequestParam;
import com.dravovel.tbyt.mode.SingleSong;
import com.dravovel.tbyt.mode.ZhiBo;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.single.AlbumDetailsUtil;
import com.dravovel.tbyt.single.AlbumDetailsUtil.AlbumDetails;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.ICallBack;
import com.dravovel.tbyt.util.ImageUtil;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.TimerUtils;
import com.dravovel.tbyt.util.Util;
import com.dravovel.tbyt.view.DafengDialog;
import com.dravovel.tbyt.view.MyLoadingDialog;
import com.dravovel.tbyt.view.pull.XListView1;
import com.dravovel.tbyt.view.pull.XListView1.IXListViewListener;
import com.dravovel.tbyt.wxapi.WXEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayMainActivity extends CActivity implements OnClickListener,
		IXListViewListener, OnItemClickListener {

	private static final String TAG = "PlayMainActivity";

	private Animation ani;

	private RelativeLayout playMainRly;

	private LinearLayout pfdxLinear;

	private LinearInterpolator li;

	private TextView currentTime;

	private TextView totalTime;

	private String songName;

	private String devid;

	private ImageView preitem;

	private ImageView playpause;

	private ImageView nextitem;

	private ImageView playmode;

	private LinearLayout playmodeLly;

	private Button favoriteImg;

	private Button pingfenImg;

	private TextView songN;

	private TextView providerN;

	/**
	 * The three pager pages in order: index 0 is the song list, 1 the player and 2 the
	 * subscription list, matching the dots in imageViews.
	 */
	private ArrayList<View> listViews;

	private ViewPager mPager;

	private LinearLayout mContainer;

	private PlayView mPlayView;

	private ListView zhuanjiList;

	private DeviceDisplay device;

	private XListView1 currentMusicList;

	private PlayPingDaoAdapter pdAdapter;

	private PingDaoItem pdpress;

	private PlayBoxAdapter boxAdapter;

	private ImageView volumeImg;

	private ImageView wxImg;

	private LinearLayout volumeLly;

	/**
	 * Comes from the launching intent's "isNull" extra. While it is true, playback-info broadcasts
	 * are ignored and the screen opens with idle controls; a tap on a subscription item clears it.
	 */
	private boolean isNull;

	private String updatePName;

	/**
	 * Gate for subscription-list taps. It is cleared when an item is tapped and set again when the
	 * album details reply or the live-play thread finishes, so a second tap in between does
	 * nothing.
	 */
	private boolean playPingDao;

	/**
	 * Page indicator dots, one per pager page; onPageSelected marks only the dot at the selected
	 * index.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

	private ImageView playPoint1;

	private ImageView playPoint2;

	private ImageView playPoint3;

	/**
	 * Zero-based page of 20 songs currently loaded into songlist. getPingDaoXQ and getZjFirstSong
	 * overwrite it, and onRefresh and onLoadMore step it down or up.
	 */
	private int pageIndex;

	/**
	 * Stays -1 until InitViewPager sets it to 1. playDataUpdate and the live receiver write
	 * providerN only while it is 1.
	 */
	private int currentItem; // 0 : 播放列表界面 1 ： 播放界面   2： 专辑界面

	private View view1;// 播放列表界面

	private View view2;// 播放界面View

	private View view3;// 专辑界面

	private SeekBar songSeekBar;

	private ImageView playDingyueImg;

	private ImageLoader2 imgLoader;

	private SeekBar seek;

	/**
	 * Blocks a second play/pause command until the PlayTask already sent has finished. stopOrPlay
	 * clears it and PlayTask.onPostExecute sets it again.
	 */
	private boolean canPressPlay = false;

	private String proCode;

	/**
	 * True until the first column change seen by playDataUpdate has requested a song page; after
	 * that only the column comparison decides whether to reload.
	 */
	private boolean sendPlayListReq;

	private RelativeLayout seekbarLly;

	/**
	 * Last speaker status from the info broadcast, or read again in onResume. setPlayProgress,
	 * setPlayState and initPlayState read it directly, so they run only after it has been
	 * assigned.
	 */
	private SoundBoxInfo soundboxInfo;

	/**
	 * Songs of the loaded page, passed to boxAdapter once. It is cleared and refilled in place
	 * rather than replaced, so a notifyDataSetChanged call is enough to show the change.
	 */
	private ArrayList<SingleSong> songlist = new ArrayList<SingleSong>();

	private String playType; // "3" ：直播（电台），其他 ：专辑播放

	/**
	 * List scroll offsets saved when scrolling stops and restored when the song list page is shown
	 * again.
	 */
	private int scrolledX;

	private int scrolledY;

	private PlayMsgInfoReceiver infoReceiver;

	private PlayMsgJrcatoReceiver jrcatoReceiver;

	private PlayMsgPbiReceiver pbiReceiver;

	/**
	 * Latest PlaybackInfo broadcast. onRefresh and onLoadMore take the column and provider from it
	 * and send no request while it is null; initCurPlayList matches the current URL against it.
	 */
	private PlaybackInfo curplaybackInfo = null;

	private ZhiBo zhiBo;

	private HashMap<String, String> retMap;

	private List<PingDaoItem> pingdao;

	private String zjName;

	/**
	 * Total song count of the column, as text from the page response. onLoadMore derives the page
	 * count from it and returns early while it is empty.
	 */
	private String songCount;

	private PlayListMsg plm = null;

	/**
	 * Play-list JSON built by getSongJson on the UI thread in PlayListSong.onPreExecute and read
	 * later by its background step.
	 */
	private String songsJson;

	/**
	 * Column id of the list being shown. It starts from the "zjId" extra and is replaced when
	 * playback info reports a different column, which also triggers a fresh page load.
	 */
	private String oldZjId;

	private String providerName;

	private String picurl = "";

	/**
	 * 1 means previous and 2 means next. PlayPreOrNext.onPostExecute reads this field, not its own
	 * parameter, to choose a branch.
	 */
	private int nextOrPre = 0;

	/**
	 * Bounds used by the volume keys. The slider max is also 100, so slider progress and volume
	 * are the same number.
	 */
	private int maxVolume = 100;

	private int minVolume = 1;

	private boolean isSubscribe = false;

	/**
	 * Subscription id passed to playDingyueSpecial. It comes from the page response's subscribeId
	 * or from the tapped subscription item.
	 */
	private String pyChannelId = "";

	/**
	 * Set after a seek is sent. While it is set, setPlayProgress moves the bar only when the
	 * reported percentage equals oldPlayProgress.
	 */
	private boolean songSeekFlag = false;

	private int progress;

	/**
	 * 1-based index of the playing song across all pages, as text reported by the device; "-1" and
	 * "" match no song. The favourite position is derived from it together with pageIndex.
	 */
	private String curIndex = "";

	/**
	 * Position in songlist of the song to highlight and scroll to; message 804 uses it.
	 */
	private int pressIndex;

	/**
	 * Last play mode name applied to the mode button. The icon and tag change only when the
	 * reported mode differs from it.
	 */
	private String curMode = "";

	/**
	 * Wait dialog for play-mode changes and subscription taps. sendMsg and setPlayState close it
	 * when a different mode is reported; playZhiBo and PlayPingDao close it when they finish.
	 */
	private Dialog modeLoadDialog = null;

	private int currentVolume;

	/**
	 * Volume wait dialog. It closes when the reported volume equals oldVolume, or through message
	 * 806 two seconds after a slider drag.
	 */
	private Dialog pd = null;

	/**
	 * Wait dialog for play/pause, previous/next and list taps. It closes on messages 804 and 805,
	 * or when the device reports the expected state or index.
	 */
	private Dialog playDialog = null;

	/**
	 * Target percentage of the last seek, compared with each reported position.
	 */
	private int oldPlayProgress = 0;

	private int oldVolume = 0;

	/**
	 * True while a volume change is pending. Status updates then leave the slider alone until the
	 * reported volume equals oldVolume.
	 */
	private boolean volumeFlag = false;

	/**
	 * State expected after a play/pause command. Together with playFlag it keeps the play button
	 * unchanged until the device reports this state.
	 */
	private String playState = "";

	private boolean playFlag = false;

	/**
	 * Holds curIndex from before a previous/next command. While playIndexFlag is set, playback
	 * broadcasts that still carry this index are skipped.
	 */
	private String oldPlayIndex = "";

	private boolean playIndexFlag = false;

	/**
	 * Seek bar value at the start of a drag; the bar returns to it when a seek is refused or
	 * fails.
	 */
	private int seekInitVal = 0;
	private String playUrl = null;
	/**
	 * curIndex at the time of the last seek. A status report with a different index ends the wait
	 * for that seek's target.
	 */
	private String songSeekIndex = "";
	private String subId = "";
	/**
	 * isSub holds the subscription state reported for what is playing, and "1" makes the button
	 * send a cancel. isLocalSub holds the outcome of the last subscribe or cancel reply.
	 */
	private String isSub = "";
	private String isLocalSub = "";
	/**
	 * Play URL, column id and column name sent with subscribe and cancel requests.
	 */
	private String dyUrl = "";
	private String dyColumnId = "";
	private String dyColumnName = "";
	// 单曲收藏信息
	private String fsongId = "";
	/**
	 * Together with fsongId, these are filled from playback info and form the favourite request
	 * when the column id is "-2". fsongId also keeps checkFavorite from running twice for the same
	 * song.
	 */
	private String fsongName = "";
	private String fplayUrl = "";
	private String flogo = "";

	/**
	 * Public static bitmap that message 801 blurs into the screen background.
	 */
	public static Bitmap bgBitmap;
	/**
	 * Blurred background built by setBgImage and applied on the UI thread by message 802.
	 */
	private Drawable drawbg;
	private String songId = "";

	/**
	 * Becomes true once the rating lookup for the current song returns rt "1". While it is false,
	 * every status broadcast repeats isCheckedScore; song-bar progress 0 resets it.
	 */
	public boolean checked;
	private String des = "";
	/**
	 * Score from the rating lookup, or the score set after rateScore succeeds. While it is empty,
	 * the rating button opens the rating dialog instead of the comment screen.
	 */
	private String fen = "";
	private String txt = "";
	private String ret = "";

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getFen() {
		return fen;
	}

	public void setFen(String fen) {
		this.fen = fen;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	/**
	 * Builds the screen: views and listeners first, then the stored device id and launch extras.
	 * If the device is missing, offline or flagged isNull, or has no media, the controls go idle;
	 * otherwise the current column page loads and the controls become active. The four receivers
	 * registered at the end must stay paired with the unregisterReceiver calls in onDestroy.
	 */
	@Override
	protected void LoadFram() {
		setContentView(R.layout.play_new_main);

		playMainRly = (RelativeLayout) findViewById(R.id.play_main_rly);
		// Starts with the blurred default artwork; setBgImage posts message 802 so the drawable is
		// applied through the handler.
		setBgImage(null);

		playPoint1 = (ImageView) this.findViewById(R.id.play_point_1);
		playPoint2 = (ImageView) this.findViewById(R.id.play_point_2);
		playPoint3 = (ImageView) this.findViewById(R.id.play_point_3);
		pfdxLinear = (LinearLayout) findViewById(R.id.pingfendaxing);
		imageViews.add(0, playPoint1);
		imageViews.add(1, playPoint2);
		imageViews.add(2, playPoint3);
		// The rating row is shown only when Constants.APP_NAME is "tb".
		if (Constants.APP_NAME.equals("tb")) {
			pfdxLinear.setVisibility(View.VISIBLE);
		} else {
			pfdxLinear.setVisibility(View.GONE);
		}
		currentItem = -1;
		// InitViewPager also creates mPlayView through initPlay, so it must run before anything
		// uses the player view.
		InitViewPager();
		songSeekBar = (SeekBar) findViewById(R.id.songSeekBar);

		InitSongSeekBar();

		currentTime = (TextView) findViewById(R.id.current_time_txt);
		totalTime = (TextView) findViewById(R.id.total_time_txt);

		wxImg = (ImageView) findViewById(R.id.wx_img);
		wxImg.setOnClickListener(this);

		navigationImgBtn = (ImageView) findViewById(R.id.navigation_img_btn);
		navigationImgBtn.setOnClickListener(this);

		volumeLly = (LinearLayout) findViewById(R.id.volume_lly);
		volumeImg = (ImageView) findViewById(R.id.volume_img);
		volumeLly.setOnClickListener(this);
		seek = (SeekBar) findViewById(R.id.mySeekBar);
		seekbarLly = (RelativeLayout) findViewById(R.id.seekbar_lly);
		// The tag tracks the volume bar: "0" hidden and "1" shown. The volume button and page
		// changes toggle it.
		seekbarLly.setTag("0");
		InitSeekBar();

		playPingDao = true;
		imgLoader = ImageLoader2.getInstance(this, mHandler);
		playType = "";
		canPressPlay = true;
		sendPlayListReq = true;
		// The stored "type" chooses the "3" path or album playback everywhere. It is read again on
		// each broadcast because the live receiver can rewrite it.
		playType = SharePreferenceDataUtil.getSharedStringData(this, "type");

		preitem = (ImageView) findViewById(R.id.preitem);
		preitem.setOnClickListener(this);

		playpause = (ImageView) findViewById(R.id.playpause);
		playpause.setOnClickListener(this);

		nextitem = (ImageView) findViewById(R.id.nextitem);
		nextitem.setOnClickListener(this);

		playmode = (ImageView) findViewById(R.id.playmode);
		// Tag "-1" means no mode is known yet; sendMsg, setPlayState or noPlayState replace it
		// with "1" or "2".
		playmode.setTag("-1");
		playmode.setOnClickListener(this);

		playmodeLly = (LinearLayout) findViewById(R.id.playmode_lly);
		playmodeLly.setOnClickListener(this);

		songN = (TextView) findViewById(R.id.song_name);
		providerN = (TextView) findViewById(R.id.provider_name);

		playDingyueImg = (ImageView) findViewById(R.id.play_dingyue_img);
		playDingyueImg.setOnClickListener(this);

		favoriteImg = (Button) findViewById(R.id.favorite_img);
		favoriteImg.setOnClickListener(this);
		// Both buttons stay disabled until messages 811 and 812, or a favourite reply, make them
		// clickable.
		favoriteImg.setClickable(false);

		pingfenImg = (Button) findViewById(R.id.pingfen_img);
		pingfenImg.setOnClickListener(this);
		pingfenImg.setClickable(false);

		/******************** 接收传递数据 ********************/
		devid = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		// The device is looked up only when the service has a device list and a device id is
		// stored; otherwise device stays null and the idle state is shown.
		if (FrameService.getDeviceList() != null && FrameService.getDeviceList().size() > 0) {
			if (devid != null) {
				device = FrameService.getCurrentDevice(devid, false);
			}
		}
		isNull = false;
		oldZjId = getIntent().getStringExtra("zjId");
		proCode = getIntent().getStringExtra("pCode");
		isNull = getIntent().getBooleanExtra("isNull", false);

		/******************** 初始化频道数据 ********************/
		getPingDaoList(devid);

		ani = AnimationUtils.loadAnimation(this, R.anim.tip);
		li = new LinearInterpolator();
		ani.setInterpolator(li);

		// The 10-second wait dialog is closed by whichever branch below finds nothing to load, or
		// later by the page load and progress updates.
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(PlayMainActivity.this, "加载中...", 10000);
		}

		if (device != null && device.getDevice() != null) {
			if (device.isOffLine()) {
				if (songlist != null) {
					songlist.clear();
				}
				noPlayState();

				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
			} else {

				if (isNull) {
					noPlayState();

					if (DialogUtils.isShowWaitDialog()) {
						DialogUtils.dismissDialog();
					}

				} else {
					SoundBoxInfo info = DeviceInfoListener.getCurrentPlayInfo(devid);

					// A missing status, or an ERROR or NO_MEDIA_PRESENT state, counts as nothing
					// playing.
					if (info == null || info.getState().equals("ERROR") || info.getState().equals("NO_MEDIA_PRESENT")) {
						noPlayState();
					} else {
						// For column "-1" the current URL is sent out in the
						// "android.playmsg.zhibo" broadcast before the page load starts.
						if ("-1".equals(info.getColumnId())) {
							// 直播或相关动听歌曲订阅状态
							sendZhiBoDyIntent(devid, info.getCurrUrl());
						}
						initPingDaoXQ();
						initState();
					}
				}

			}

		} else {
			noPlayState();

			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
		}

		/******************** 广播获取音箱信息 ********************/
		pbiReceiver = new PlayMsgPbiReceiver();
		// Each action string must match the sender's intent. Each receiver updates a different
		// part of the screen.
		IntentFilter pbiFilter = new IntentFilter("android.playmsg.pbi");
		registerReceiver(pbiReceiver, pbiFilter);

		jrcatoReceiver = new PlayMsgJrcatoReceiver();
		IntentFilter jrcatoFilter = new IntentFilter("android.playmsg.jrcato");
		registerReceiver(jrcatoReceiver, jrcatoFilter);

		infoReceiver = new PlayMsgInfoReceiver();
		IntentFilter infoFilter = new IntentFilter("android.playmsg.info");
		registerReceiver(infoReceiver, infoFilter);

		deviceofflineReceiver = new DeviceOffLineReceiver();
		IntentFilter offlineFilter = new IntentFilter("android.offlinemsg.infos");
		registerReceiver(deviceofflineReceiver, offlineFilter);
	}

	private ImageView navigationImgBtn;

	/**
	 * Inflates the three pages and starts on the player page with its dot selected. It then wires
	 * the song list (pull to refresh, pull to load, item taps, scroll memory) and the subscription
	 * list.
	 */
	@SuppressLint("InflateParams")
	private void InitViewPager() {

		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// 添加View
		listViews.add(mInflater.inflate(R.layout.play_music_list, null));
		listViews.add(mInflater.inflate(R.layout.play_new_lly, null));
		listViews.add(mInflater.inflate(R.layout.play_zhuanji_list, null));

		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(1);
		currentItem = 1;
		imageViews.get(1).setBackgroundResource(R.drawable.play_selected);

		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int index) {
				// Any page change hides the volume bar and resets its tag to match.
				if (seekbarLly.getVisibility() == View.VISIBLE) {
					seekbarLly.setVisibility(View.GONE);
					seekbarLly.setTag("0");
				}

				for (int i = 0; i < imageViews.size(); i++) {
					imageViews.get(i).setBackgroundResource(R.drawable.play_un_selected);
				}
				imageViews.get(index).setBackgroundResource(R.drawable.play_selected);

				if (index == 0) {
					mPager.setCurrentItem(0);
					currentItem = 0;
					if (StringUtils.isNotEmpty(zjName) && !"null".equals(zjName)) {
						providerN.setText(zjName);
					} else {
						providerN.setText("");
					}

					// Finds the playing song by comparing play URLs, because list positions are
					// per page while the device index is global; if several match, the last one
					// wins.
					if (soundboxInfo != null) {
						int pos = 0;
						for (int i = 0; i < songlist.size(); i++) {
							if (songlist.get(i).getPlayUrl().equals(soundboxInfo.getCurrUrl())) {
								boxAdapter.setCurIndex(soundboxInfo.getIndex());
								curIndex = soundboxInfo.getIndex();
								pos = i;
							}
						}
						pressIndex = pos;
						// Scrolls only when the loaded page holds the song: for curIndex 45,
						// getCurentPage gives 2, so pageIndex must also be 2.
						if (StringUtils.isNotEmpty(curIndex) && pageIndex == getCurentPage(Integer.valueOf(curIndex))) {
							currentMusicList.setSelectionFromTop(pos, 100);// 强制播放在第一条数据的位置
						}

						// Restores the offset saved when scrolling last stopped.
						currentMusicList.scrollTo(scrolledX, scrolledY);
					}

					Message msg = new Message();
					msg.what = 804;
					mHandler.sendMessage(msg);

				} else if (index == 1) {
					mPager.setCurrentItem(1);
					currentItem = 1;
					if (device == null || device.isOffLine()) {
						providerN.setText("");
					}

				} else if (index == 2) {
					mPager.setCurrentItem(2);
					currentItem = 2;
					providerN.setText("订阅列表");
					// Reloads the subscription list each time this page is shown. The adapter
					// notified here is the current one; the reply installs a new adapter.
					sendQueryPingDaoReq();
					pdAdapter.notifyDataSetChanged();
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});
		view1 = listViews.get(0);
		view2 = listViews.get(1);
		view3 = listViews.get(2);

		currentMusicList = (XListView1) view1.findViewById(R.id.cur_music_list);
		// Pull-down loads the previous page and pull-up the next one, through onRefresh and
		// onLoadMore.
		currentMusicList.setPullLoadEnable(true);
		currentMusicList.setPullRefreshEnable(true);
		currentMusicList.setNoreset(false);
		currentMusicList.setXListViewListener(this, 2);
		currentMusicList.setOnItemClickListener(new MulicListItemListener());
		currentMusicList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					scrolledX = currentMusicList.getScrollX();
					scrolledY = currentMusicList.getScrollY();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// songlist is handed over here and afterwards only cleared and refilled, never replaced.
		boxAdapter = new PlayBoxAdapter(this, songlist);
		currentMusicList.setAdapter(boxAdapter);

		zhuanjiList = (ListView) view3.findViewById(R.id.cur_play_zhuanji);
		zhuanjiList.setOnItemClickListener(new ZhanjiListItemListener());

		// Starts empty; every successful getPingDaoList replaces both pingdao and pdAdapter.
		pingdao = new ArrayList<PingDaoItem>();
		pdAdapter = new PlayPingDaoAdapter(PlayMainActivity.this, pingdao);

		initPlay();
	}

	@Override
	protected void InitView() {

	}

	/**
	 * Delayed and cross-thread UI work is routed here by message number: 801 and 802 set the
	 * background, 803 shows the mode-failure toast, 804 highlights and scrolls, 805 and 806 close
	 * the play and volume dialogs, MSG_DINGYUE carries subscription replies, 808 sets the
	 * subscribe icon, 809 shows the offline UI, 810 runs the rating lookup, and 811 and 812
	 * re-enable the favourite and rating buttons.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 801:

				setBgImage(bgBitmap);
				break;
			case 802:

				if (playMainRly != null) {

					playMainRly.setBackgroundDrawable(drawbg);
				}
				break;
			case 803:
				Toast.makeText(PlayMainActivity.this, "播放模式切换失败！", Toast.LENGTH_SHORT).show();
				break;
			// Re-applies the highlight and scrolls pressIndex to 100 pixels below the list top,
			// then closes the play dialog. Previous/next and list taps therefore end here.
			case 804:
				boxAdapter.setCurIndex(curIndex);
				currentMusicList.setSelectionFromTop(pressIndex, 100);// 强制播放在第一条数据的位置
				boxAdapter.notifyDataSetChanged();

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				if (isShowWaitPlayDialog()) {
					dismissPlayDialog();
				}
				break;
			case 805:
				if (isShowWaitPlayDialog()) {
					dismissPlayDialog();
				}
				break;
			case 806:
				if (isShowWaitVolumeDialog()) {
					dismissVolumeDialog();
				}
				break;
			// PlayDingYueUtil replies with "dyflag" set to add or cancel, plus the new
			// subscription id. Both outcomes re-send the live URL broadcast and reload the
			// subscription list, and isLocalSub keeps the outcome for later icon choices.
			case PlayDingYueUtil.MSG_DINGYUE:
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				Bundle data = msg.getData();
				String dyFlag = data.getString("dyflag");
				String newSubId = data.getString("subId");

				if ("add".equals(dyFlag)) {
					sendZhiBoDyIntent(devid, playUrl);
					isSub = "1";
					isLocalSub = "1";
					subId = newSubId;
					playDingyueImg.setBackgroundResource(R.drawable.play_dingyue_style);
					getPingDaoList(devid);
				} else if ("cancel".equals(dyFlag)) {
					sendZhiBoDyIntent(devid, playUrl);
					isSub = "0";
					isLocalSub = "0";
					subId = newSubId;
					playDingyueImg.setBackgroundResource(R.drawable.play_no_dingyue_style);
					getPingDaoList(devid);
				}
				break;
			case 808:
				if ("1".equals(isLocalSub)) {
					playDingyueImg.setBackgroundResource(R.drawable.play_dingyue_style);
				} else {
					playDingyueImg.setBackgroundResource(R.drawable.play_no_dingyue_style);
				}
				break;
			case 809:
				deviceOffLineUpdateUI();

				break;
			case 810:
				// Looks up the playing song in the loaded page. When it is not on that page, the
				// rating check and the stored "songId" are skipped.
				songId = findCurMusicId();
				songName = findCurSongName();

				// This local devid hides the field and holds the stored value; the album id is the
				// column of the loaded list.
				String devid = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "devid");
				String albumId = oldZjId;
				if (!StringUtils.isEmpty(songId)) {
					checkStartRaing(devid, albumId, songId);
					SharePreferenceDataUtil.setSharedStringData(PlayMainActivity.this, "songId", songId);
				} 
				break;
			case 811:
				favoriteImg.setClickable(true);
				break;
			case 812:
				pingfenImg.setClickable(true);
				break;
			}
		}
	};

	/**
	 * Sets the volume slider's range and listener, then seeds it from the cached speaker status.
	 * The volume arrives as text and is truncated, so "37.6" gives 37.
	 */
	private void InitSeekBar() {
		seek.setMax(maxVolume); // 滑动条最大值
		seek.setOnSeekBarChangeListener(seekListener);
		devid = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		SoundBoxInfo soundbox = DeviceInfoListener.getCurrentPlayInfo(devid);
		if (soundbox != null) {
			String vol = soundbox.getVolume();

			if (StringUtils.isNotEmpty(vol)) {
				double v = Double.valueOf(vol);
				int volume = (int) v;
				seek.setProgress(volume);
			}
		}
	}

	/**
	 * Hardware volume keys change the speaker's volume, not the phone's, using steps from
	 * getVolVariable. Down from 50 gives 45, down from 3 gives 2, a value below 1 becomes 0, and
	 * up from 98 is capped at 100. Returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (soundboxInfo != null) {
				currentVolume = (int) Double.parseDouble(soundboxInfo.getVolume());
			}
			if (currentVolume >= minVolume) {
				if (currentVolume <= maxVolume) {
					currentVolume -= getVolVariable(currentVolume);
				} else {
					currentVolume = 100;
				}
			} else {
				currentVolume = 0;
			}
			seek.setProgress(currentVolume);
			// With a slider max of 100 the value is unchanged. oldVolume is the value the status
			// broadcast must report before it may move the slider again.
			int volume = currentVolume * 100 / seek.getMax();
			oldVolume = volume;
			volumeFlag = true;
			new SetVoice().execute(volume);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (soundboxInfo != null) {
				currentVolume = (int) Double.parseDouble(soundboxInfo.getVolume());
			}
			if (currentVolume < maxVolume) {
				currentVolume = Math.min(currentVolume + getVolVariable(currentVolume), maxVolume);
			} else if (currentVolume >= 100 && currentVolume < 105) {
				currentVolume = 100;
			}
			seek.setProgress(currentVolume);
			int volume = currentVolume * 100 / seek.getMax();
			oldVolume = volume;
			volumeFlag = true;
			new SetVoice().execute(volume);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		// The volume is sent only when the drag ends. A wait dialog covers the change, and message
		// 806 closes it after 2 seconds even if the device has not confirmed.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			int volume = seek.getProgress() * 100 / seek.getMax();
			seek.setProgress(volume);
			if (!isShowWaitVolumeDialog()) {
				showWaitVolumeDialog(PlayMainActivity.this, "加载中...", -1);
			}
			volumeFlag = true;
			oldVolume = volume;
			new SetVoice().execute(volume);

			mHandler.sendEmptyMessageDelayed(806, 2000);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.i(TAG, "onStartTrackingTouch");
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}
	};

	// 播放进度时间条
	private SeekBar.OnSeekBarChangeListener songSeekListener = new SeekBar.OnSeekBarChangeListener() {

		// A seek is sent only while the speaker reports PLAYING, the device check passes and
		// TimerUtils allows another request; otherwise the bar returns to where the drag began.
		// The target is remembered so setPlayProgress can wait for it.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			String dId = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "devid");
			DeviceDisplay deviceDisplay = FrameService.getCurrentDevice(dId, false);
			if(deviceDisplay != null){
				// An offline device snaps the bar back, but the checks below still run.
				if (deviceDisplay.isOffLine()) {
					songSeekBar.setProgress(seekInitVal);
				}
			}

			if (soundboxInfo != null && "PLAYING".equals(soundboxInfo.getState())) {
				if (DeviceState.isDeviceState(PlayMainActivity.this)) {
					if (!DialogUtils.isShowWaitDialog()) {
						DialogUtils.showWaitDialog(PlayMainActivity.this, "加载中...", -1);
					}

					int val = seekBar.getProgress();

					if (TimerUtils.isIntervalLongEnough()) {
						oldPlayProgress = val;
						double temp = val;
						songSeekBar.setProgress(val);
						songSeekIndex = curIndex;
						new Forward().execute(temp);
						songSeekFlag = true;
					}
				}
			} else {
				songSeekBar.setProgress(seekInitVal);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Saved so a refused or failed seek can undo the drag.
			seekInitVal = seekBar.getProgress();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Reaching 98 of 100 triggers the rating prompt: a logged-in user without a score for
			// this song gets playback toggled through stopOrPlay and the rating dialog. Reaching 0
			// clears checked, so the next status update repeats the rating lookup.
			if (progress == 98) {
				if (Constants.isLogin && Constants.userMode != null) {
					if (StringUtils.isEmpty(getFen())) {
						stopOrPlay();
						popDialog();
					}
				}
			} else if (progress == 0) {
				checked = false;
				pingfenImg.setBackgroundResource(R.drawable.pingfen_img);
			}
		}
	};

	/**
	 * Steps progress by 5 and wraps to 0 once it passes 100, so 100 becomes 105 and then 0.
	 */
	public void add() {
		progress = progress + 5;
		if (progress > 100) {
			progress = 0;
		}
	}

	/**
	 * Every click schedules message 811, so the favourite button becomes clickable again 1.05
	 * seconds later, whichever control was pressed.
	 */
	@Override
	public void onClick(View v) {
		mHandler.sendEmptyMessageDelayed(811, 1050);
		switch (v.getId()) {
		case R.id.play_dingyue_img:
			// An empty or missing subscription id is sent as "".
			if (StringUtils.isEmpty(subId)) {
				subId = "";
			}
			if (!DialogUtils.isShowWaitDialog()) {
				DialogUtils.showWaitDialog(PlayMainActivity.this, "加载中...", 5000);
			}

			// isSub "1" sends the request with first argument "1" (cancel); any other value sends
			// "0" (subscribe). The reply comes back as PlayDingYueUtil.MSG_DINGYUE.
			if ("1".equals(isSub)) {
				if ("-1".equals(dyColumnId)) {
					// 直播以及相关的取消订阅
					PlayDingYueUtil.getInstance(PlayMainActivity.this).deviceState("1", subId, dyColumnId, dyColumnName, dyUrl, proCode, mHandler);
				} else {
					// 正常的歌曲取消订阅
					getZjFirstSong(dyColumnId, proCode, devid, 0);
					// This request carries the dyUrl held now; getZjFirstSong replaces dyUrl only
					// when its reply arrives.
					PlayDingYueUtil.getInstance(PlayMainActivity.this).deviceState("1", subId, dyColumnId, dyColumnName, dyUrl, proCode, mHandler);

				}

			} else {
				if ("-1".equals(dyColumnId)) {
					// 直播以及相关的点击订阅
					PlayDingYueUtil.getInstance(PlayMainActivity.this).deviceState("0", subId, dyColumnId, dyColumnName, dyUrl, proCode, mHandler);
				} else {
					// 正常的歌曲点击订阅
					getZjFirstSong(dyColumnId, proCode, devid, 0);
					PlayDingYueUtil.getInstance(PlayMainActivity.this).deviceState("0", subId, dyColumnId, dyColumnName, dyUrl, proCode, mHandler);

				}
			}
			break;
		case R.id.favorite_img:
			if (Constants.isLogin && Constants.userMode != null) {
				// Tag "1" means the song is already a favourite, so the tap cancels it.
				// checkFavorite and the favourite replies keep the tag current.
				String tag = favoriteImg.getTag().toString();
				if (!DialogUtils.isShowWaitDialog()) {
					DialogUtils.showWaitDialog(PlayMainActivity.this, "加载中...", -1);
				}
				int i = 1;
				// curIndex is a 1-based index across pages, and subtracting 20 per loaded page
				// gives the position in songlist. curIndex 23 on page 1 gives i = 3 and position
				// 2; with no index the first song is used.
				if (StringUtils.isNotEmpty(curIndex)) {
					i = Integer.valueOf(curIndex) - pageIndex * 20;
				}
				if ("1".equals(tag)) {
					// 取消收藏
					cancelFavoriteSong(i - 1);

				} else {
					// 收藏
					favoriteSong(i - 1);

				}
			} else {
				Toast.makeText(PlayMainActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.pingfen_img:
			if (Constants.isLogin && Constants.userMode != null) {
				// Without a stored score the rating dialog opens; with one, the comment screen
				// opens with the song, column and score.
				if (StringUtils.isEmpty(getFen())) {

					popDialog();

				} else {
					Intent intent = new Intent(PlayMainActivity.this, CommentAndScoreActivity.class);
					intent.putExtra("songId", findCurMusicId());
					intent.putExtra("songName", findCurSongName());
					intent.putExtra("albumId", oldZjId);
					intent.putExtra("score", getFen());
					startActivity(intent);
				}
			} else {
				Toast.makeText(PlayMainActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.wx_img:
			// Sharing is skipped for type "3" and when songName is empty.
			if (!"3".equals(playType) && !"".equals(songName)) {
				String musicid = findCurMusicId();
				// 构造分享内容
				byte[] picData = null;
				// If the artwork is cached, it becomes a 75 by 75 thumbnail; otherwise picData
				// stays null.
				if (!StringUtils.isEmpty(picurl)) {
					Bitmap bp = imgLoader.getBitmap(picurl);
					if (bp != null) {
						picData = Util.bmpToByteArray(ImageUtil.zoomBitmap(bp, 75, 75), false);
					}
				}
				Intent intent = new Intent(PlayMainActivity.this, WXEntryActivity.class);
				// Only the query part is built here; WXEntryActivity receives it as "shareUrl".
				String url = "?providerCode=" + proCode + "&columnId=" + oldZjId + "&musicId=" + musicid;
				intent.putExtra("sendtype", 1);
				intent.putExtra("wxshare", songName);
				intent.putExtra("shareUrl", url);
				intent.putExtra("playurl", playUrl);
				intent.putExtra("picdata", picData);
				intent.putExtra("isSingleSong", true);
				startActivity(intent);
			}
			break;
		case R.id.volume_lly:
			if (!DeviceState.isDeviceState(PlayMainActivity.this)) {
				return;
			} else {
				// The volume bar toggles on its tag: "0" shows it and "1" hides it.
				if (seekbarLly != null && seekbarLly.getTag() != null) {
					if ("0".equals(seekbarLly.getTag().toString())) {
						seekbarLly.setVisibility(View.VISIBLE);
						seekbarLly.setTag("1");
					} else {
						seekbarLly.setVisibility(View.GONE);
						seekbarLly.setTag("0");
					}
				}

			}
			break;
		case R.id.preitem:
			// Previous needs at least two songs, and this is checked before the device state.
			// isCheckedScore then repeats the rating lookup for the new song.
			if (songlist == null || songlist.size() <= 1) {
				return;
			}
			if (!DeviceState.isDeviceState(PlayMainActivity.this)) {
				return;
			} else {
				nextOrPre = 1;
				if (!isShowWaitPlayDialog()) {
					showWaitPalyDialog(PlayMainActivity.this, "加载中...", -1);
				}
				new PlayPreOrNext().execute(nextOrPre);

				isCheckedScore();
			}
			break;
		case R.id.playpause:
			stopOrPlay();
			break;
		case R.id.nextitem:
			if (!DeviceState.isDeviceState(PlayMainActivity.this)) {
				return;
			} else {
				nextOrPre = 2;
				// Next also needs more than one song, but this is checked after the device state.
				if (songlist != null && songlist.size() > 1) {

					if (!isShowWaitPlayDialog()) {
						showWaitPalyDialog(PlayMainActivity.this, "加载中...", -1);
					}
					new PlayPreOrNext().execute(nextOrPre);
					isCheckedScore();
				}
			}
			break;
		case R.id.playmode_lly:
		case R.id.playmode:
			// The mode button does nothing for column ids "-1" and "-2". Otherwise the current tag
			// goes to ModelTask, which switches to the other mode.
			SoundBoxInfo sound = null;
			if (devid != null) {
				sound = DeviceInfoListener.getCurrentPlayInfo(devid);
			}
			if (device != null) {
				if ("-1".equals(sound.getColumnId())) {
					return;
				} else if ("-2".equals(sound.getColumnId())) {
					return;
				} else {
					if (!DeviceState.isDeviceState(PlayMainActivity.this)) {
						break;
					} else {
						if (playmode != null) {
							if (playmode.getTag() != null) {
								String tag = playmode.getTag().toString();
								showWaitDialog(PlayMainActivity.this, "加载中...");
								new ModelTask().execute(tag);
							}
						}

					}
				}
			}

			break;
		case R.id.navigation_img_btn:
			finish();
			break;
		}
	}

	/**
	 * Sends play or pause according to the button tag, which is "1" while playing. canPressPlay
	 * blocks a second command until PlayTask finishes.
	 */
	private void stopOrPlay() {
		if (!DeviceState.isDeviceState(PlayMainActivity.this)) {
			return;
		} else {
			if (playpause != null && playpause.getTag() != null) {
				String tag = playpause.getTag().toString();
				if (canPressPlay) {
					if (!isShowWaitPlayDialog()) {
						showWaitPalyDialog(PlayMainActivity.this, "加载中...", -1);
					}
					Log.i("devlog", "---> 播放。。。");
					new PlayTask().execute(tag);
					canPressPlay = false;
				}
			}
		}
	}

	/**
	 * Shows the rating dialog. Confirming with a non-zero score and non-empty text submits through
	 * rateScore and dismisses it; otherwise a toast names the missing part and dismiss is not
	 * called. The callback returns false in every case.
	 */
	private void popDialog() {
		DafengDialog.dialogShow(this, new ICallBack() {
			public boolean OnCallBackDispath(boolean bSucceed, Object result) {
				if (bSucceed) {
					String content = DafengDialog.getContent();
					String score = String.valueOf(DafengDialog.getScore());
					if (!"0".equals(score) && content != null && !"".equals(content)) {
						rateScore(score, content);
						DafengDialog.dismiss();
					} else {
						if ("0".equals(score)) {
							Toast.makeText(PlayMainActivity.this, "请完成打分！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PlayMainActivity.this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
						}
					}

				}
				return false;
			}
		});
	}

	/**
	 * 播放任务
	 */
	public class PlayTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Tag "1" sends pause and any other tag sends playpause. The expected state and playFlag
		 * make the info receiver hold the play button until the speaker reports that state.
		 * Without a device nothing is sent and false is returned.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			boolean suc = false;
			if (device != null) {
				if (params[0].equals("1")) { // 播放状态
					suc = DeviceControlImpl.getInstance(devid).pause();

					playState = "PAUSED_PLAYBACK";
					playFlag = true;

				} else {
					suc = DeviceControlImpl.getInstance(devid).playpause();

					playState = "PLAYING";
					playFlag = true;
				}
			}

			return suc;
		}

		/**
		 * Re-enables the play button whatever the result; the play dialog is left for the status
		 * broadcast to close.
		 */
		protected void onPostExecute(Boolean result) {
			Log.i("devlog", "--->PlayMainActivity 发送播放指令 : " + result);

			canPressPlay = true;
			super.onPostExecute(result);
		}

	}

	/**
	 * Switches the repeat mode from the tag: "2" requests single repeat and any other tag requests
	 * list repeat. On success the tag flips to the new mode ("1" single, "2" list) with its icon;
	 * on failure the icon of the unchanged mode is set again. modeLoadDialog is closed later, when
	 * a different mode is reported.
	 */
	public class ModelTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean suc = false;

			if (device == null) {
				return suc;
			}

			if (params[0].equals("2")) { // 单曲循环
				suc = DeviceControlImpl.getInstance(devid).repeatSingle();

			} else {
				suc = DeviceControlImpl.getInstance(devid).repeatList();
			}

			return suc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (((String) playmode.getTag()).equals("2")) {
				if (result) {
					playmode.setTag("1");
					playmode.setImageResource(R.drawable.play_single_btn);
				} else {
					playmode.setImageResource(R.drawable.play_loop_btn);
				}
			} else {
				if (result) {
					playmode.setTag("2");
					playmode.setImageResource(R.drawable.play_loop_btn);
				} else {
					playmode.setImageResource(R.drawable.play_single_btn);
				}
			}
		}

	}

	/**
	 * Forces list repeat on the device and only logs the outcome.
	 */
	public class InitMode extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean suc = false;

			if (device != null) {
				suc = DeviceControlImpl.getInstance(devid).repeatList();
			}

			if (suc) {
				Log.i("devlog", "其他模式   初始化模式成功...");
			} else {
				Log.i("devlog", "其他模式   初始化模式失败...");
			}

			return suc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Parameter 1 sends previous and 2 sends next. Before sending, curIndex is saved in
	 * oldPlayIndex and playIndexFlag is set, so PlayMsgPbiReceiver skips reports that still carry
	 * the old index. Logged-in users also get play points for the column.
	 */
	public class PlayPreOrNext extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean suc = false;

			if (device != null) {

				if (params[0] == 1) { // 上一曲
					oldPlayIndex = curIndex;
					playIndexFlag = true;
					suc = DeviceControlImpl.getInstance(devid).prevItem();
					if (Constants.isLogin && Constants.userMode != null) {
						PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), oldZjId, "0");
					}

				} else if (params[0] == 2) { // 下一曲
					oldPlayIndex = curIndex;
					playIndexFlag = true;
					suc = DeviceControlImpl.getInstance(devid).nextItem();
					if (Constants.isLogin && Constants.userMode != null) {
						PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), oldZjId, "0");
					}
				}

			} else {
				Log.i("devlog", "---> 设置为null,上下曲失败...");
			}

			return suc;
		}

		/**
		 * On success the highlight is re-applied through message 804. curIndex still holds the old
		 * index here; the broadcasts update it later.
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			if (nextOrPre == 1) {
				if (result) {

					if (boxAdapter != null) {

						boxAdapter.setCurIndex(curIndex);
						Message msg = new Message();
						msg.what = 804;
						mHandler.sendMessage(msg);
					}
					Log.i("devlog", "---> PlayActivity 上曲成功！");
				}

			} else if (nextOrPre == 2) {
				if (result) {

					if (boxAdapter != null) {
						boxAdapter.setCurIndex(curIndex);
						Message msg = new Message();
						msg.what = 804;
						mHandler.sendMessage(msg);
					}
					Log.i("devlog", "---> PlayActivity 下曲成功！");

				}
			}

		}

	}

	/**
	 * Sends the seek as a percentage. On failure the wait dialog closes, the bar returns to where
	 * the drag began and a toast reports it. On success the dialog stays open until
	 * setPlayProgress sees the target.
	 */
	private class Forward extends AsyncTask<Double, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Double... params) {
			boolean suc = false;
			if (device != null) {
				suc = DeviceControlImpl.getInstance(devid).seekPercentage(params[0]);
			} else {
				Log.i("devlog", "---> PlayActivity 快进：device is null...");
			}

			return suc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Log.i("devlog", "---> PlayActivity 快进成功...");
			} else {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}

				songSeekBar.setProgress(seekInitVal);
				Toast.makeText(PlayMainActivity.this, "快进失败！", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Adds the slide-out animation to every close, including the navigation button.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.new_push_right_out);
	}

	/**
	 * 音箱播放信息接收
	 * 
	 */
	private class PlayMsgInfoReceiver extends BroadcastReceiver {

		/**
		 * Main status handler, run on each speaker status broadcast. A null status shows idle
		 * controls and NO_MEDIA_PRESENT clears the player. Otherwise the index highlight, play
		 * button, progress, mode, volume, favourite and rating state are refreshed in that order.
		 * Any exception is swallowed, so a bad field silently stops the rest of that update.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				SoundBoxInfo obj = (SoundBoxInfo) intent.getSerializableExtra("info");
				playType = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "type");

				if (obj == null) {
					noPlayState();
				} else {
					songId = obj.getSongId();
					dyColumnId = obj.getColumnId();
					initClickeState();
					if ("NO_MEDIA_PRESENT".equals(obj.getState())) {

						deviceOffLineUpdateUI();

					} else {
						/******************** 初始化播放状态 (播放/暂停) ********************/
						initClickeState();
						playUrl = obj.getCurrUrl();

						if (songlist != null && songlist.size() > 0 && obj != null) {
							// A changed index other than "-1" moves the highlight, provided the
							// list is not empty.
							if (!curIndex.equals(obj.getIndex()) && !"-1".equals(obj.getIndex())) {
								curIndex = obj.getIndex();
								boxAdapter.setCurIndex(obj.getIndex());
								Message msg = new Message();
								msg.what = 804;
								mHandler.sendMessage(msg);
							}
						}

						soundboxInfo = obj;
						if (soundboxInfo != null) {

							volumeImg.setImageResource(R.drawable.volume_btn);
							volumeLly.setClickable(true);
							// While a play/pause command is pending, the button is held until the
							// reported state equals playState, and then the play dialog closes.
							if (playFlag) {
								if (playState.equals(soundboxInfo.getState())) {
									initPlayState();

									if (isShowWaitPlayDialog()) {
										dismissPlayDialog();
									}
									playFlag = false;
								}
							} else {
								initPlayState();
								playFlag = false;
							}

							setPlayProgress(); // 设置播放进度
							setPlayState();

							if (seek != null) {
								currentVolume = (int) Double.parseDouble(soundboxInfo.getVolume());

								// While a volume change is pending, the slider waits for the
								// reported volume to equal oldVolume. After a key press to 45, a
								// report of 50 is ignored and a report of 45 closes the volume
								// dialog.
								if (volumeFlag) {
									if (oldVolume == currentVolume) {
										seek.setProgress(currentVolume);
										if (isShowWaitVolumeDialog()) {
											dismissVolumeDialog();
										}
										volumeFlag = false;
									}
								} else {
									seek.setProgress(currentVolume);
									volumeFlag = false;
								}
							}

						} else {
							noPlayState();
						}
						
						
						// 收藏状态
						if ("-1".equals(dyColumnId)) {
							if (Constants.isLogin && Constants.userMode != null && obj != null) {
								if (StringUtils.isNotEmpty(obj.getSongId())) {
									if (!fsongId.equals(obj.getSongId())) {

										proCode = obj.getProviderCode();
										String songId = obj.getSongId();
										fsongId = songId;

										checkFavorite(proCode, songId);

									}
								}
							} else {
								favoriteImg.setBackgroundResource(R.drawable.play_favorite_no_select);
								favoriteImg.setClickable(true);
							}
						} else if ("-2".equals(dyColumnId)) {
							if (Constants.isLogin && Constants.userMode != null && obj != null) {
								if (StringUtils.isNotEmpty(obj.getSongId())) {
									if (!fsongId.equals(obj.getSongId())) {

										proCode = obj.getProviderCode();
										String songId = obj.getSongId();
										fsongId = songId;

										checkFavorite(proCode, songId);

									}
								}
							} else {
								favoriteImg.setBackgroundResource(R.drawable.play_favorite_no_select);
								favoriteImg.setClickable(true);
							}
						} else {
							if (Constants.isLogin && Constants.userMode != null && obj != null) {
								if (StringUtils.isNotEmpty(obj.getSongId())) {
									if (!fsongId.equals(obj.getSongId())) {

										proCode = obj.getProviderCode();
										String songId = obj.getSongId();
										fsongId = songId;

										checkFavorite(proCode, songId);

									}
								}
							} else {
								favoriteImg.setBackgroundResource(R.drawable.play_favorite_no_select);
								favoriteImg.setClickable(true);
							}
						}

						// The rating lookup is repeated on every update until it returns rt "1".
						if (!checked) {
							isCheckedScore();
						}

						// An empty current URL is treated like no media: the list empties and the
						// player resets.
						if (StringUtils.isEmpty(playUrl)) {
							songlist.clear();
							boxAdapter.notifyDataSetChanged();
							deviceOffLineUpdateUI();
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Posts 810 at once for the rating lookup and 812 after 3 seconds to re-enable the rating
	 * button.
	 */
	private void isCheckedScore() {
		mHandler.sendEmptyMessageDelayed(810, 0);
		mHandler.sendEmptyMessageDelayed(812, 3000);
	}

	/**
	 * Loading dialog for mode changes and subscription taps. Back cancels it; touching outside
	 * does not.
	 */
	private void showWaitDialog(Context context, String str) {
		modeLoadDialog = MyLoadingDialog.createLoadingDialog(context, str);
		modeLoadDialog.setCancelable(true);
		modeLoadDialog.setCanceledOnTouchOutside(false);
		modeLoadDialog.show();
	}

	private void dismissDialog() {
		if (modeLoadDialog != null) {
			if (modeLoadDialog.isShowing()) {
				modeLoadDialog.dismiss();
			}
		}
	}

	private boolean isShowWaitDialog() {

		return (modeLoadDialog == null ? false : modeLoadDialog.isShowing());
	}

	/**
	 * Creates a new volume dialog on each call; callers check isShowWaitVolumeDialog first, so an
	 * open dialog is not replaced.
	 */
	private void showWaitVolumeDialog(Context context, String str, long millis) {
		pd = MyLoadingDialog.createLoadingDialog(context, str);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
	}

	private void dismissVolumeDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	private boolean isShowWaitVolumeDialog() {

		return (pd == null ? false : pd.isShowing());
	}

	/**
	 * Creates a new play dialog on each call; callers check isShowWaitPlayDialog first.
	 */
	private void showWaitPalyDialog(Context context, String str, long millis) {
		playDialog = MyLoadingDialog.createLoadingDialog(context, str);
		playDialog.setCancelable(true);
		playDialog.setCanceledOnTouchOutside(false);
		if (playDialog != null && !playDialog.isShowing()) {
			playDialog.show();
		}
	}

	private void dismissPlayDialog() {
		if (playDialog != null) {
			if (playDialog.isShowing()) {
				playDialog.dismiss();
			}
		}
	}

	private boolean isShowWaitPlayDialog() {

		return (playDialog == null ? false : playDialog.isShowing());
	}

	/**
	 * Applies a PlaybackInfo to the mode controls and returns false only for type "3" without a
	 * current URL. For type "3" the times, song list, previous/next and mode button are disabled.
	 * Otherwise "repeat" and unknown modes map to tag "2" and "repeat-single" to "1"; the icon
	 * changes and modeLoadDialog closes only when the mode name differs from curMode.
	 */
	public boolean sendMsg(PlaybackInfo pbi) {
		boolean playSucc = true;
		playType = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "type");
		Log.i("devlog", "---> PlayActivity  初始得到播放类型：" + playType);
		if (playType.equals("3")) { // 电台
			currentTime.setText("00:00:00");
			totalTime.setText("00:00:00");
			songSeekBar.setProgress(0);
			if(songlist!=null && boxAdapter!=null){
				songlist.clear();
				boxAdapter.notifyDataSetChanged();
			}
			
			preitem.setImageResource(R.drawable.pre_song_press);
			preitem.setClickable(false);
			nextitem.setImageResource(R.drawable.next_song_press);
			nextitem.setClickable(false);

			if (pbi != null) {

				if (!pbi.playMode.name().equals("repeat")) {
					if (!curMode.equals(pbi.playMode.name())) {
						curMode = pbi.playMode.name();
						playmode.setTag("2");
						playmode.setImageResource(R.drawable.single_nouse);
						playmode.setClickable(false);
						playmodeLly.setClickable(false);
					}
				} else {
					if (!curMode.equals(pbi.playMode.name())) {
						curMode = pbi.playMode.name();
						playmode.setTag("1");
						playmode.setImageResource(R.drawable.loop_nouse);
						playmode.setClickable(false);
						playmodeLly.setClickable(false);
					}
				}
			}
			playmode.setClickable(false);

			if (pbi == null || StringUtils.isEmpty(pbi.currUrl)) {
				Log.e("error", "--->PlayActivity 直播： 音箱  is Null ... ");
				playSucc = false;
			} else {
				RequestParam rp = new RequestParam();
				rp.setPlayUrl(pbi.currUrl);
			}
		} else {
			// A null info leaves the controls as they are and counts as success.
			if (pbi == null)
				return playSucc;
			if ("repeat".equals(pbi.playMode.name())) { // 列表循环
				if (!curMode.equals(pbi.playMode.name())) {
					curMode = pbi.playMode.name();
					playmode.setTag("2");
					playmode.setImageResource(R.drawable.play_loop_btn);
					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}
			} else if ("repeat-single".equals(pbi.playMode.name())) { // 单曲重复
				if (!curMode.equals(pbi.playMode.name())) {
					curMode = pbi.playMode.name();
					playmode.setTag("1");
					playmode.setImageResource(R.drawable.play_single_btn);
					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}
			} else {
				if (!curMode.equals(pbi.playMode.name())) {
					curMode = pbi.playMode.name();
					playmode.setTag("2");
					playmode.setImageResource(R.drawable.play_loop_btn);
					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}
			}

		}

		return playSucc;

	}

	public void sendQueryPingDaoReq() {
		getPingDaoList(devid);
	}

	/**
	 * Registers this screen with the application under its name.
	 */
	@Override
	protected void setId() {
		id = CntCenteApp.getApplication().getActivityId("PlayMainActivity");
	}

	/**
	 * Parses a song page response into a JsonResult. The paging and subscription fields go into
	 * the ret map, with subscribeId added only when present. Each item of "con" becomes a
	 * SingleSong that shares the top-level logoUrl. Any missing required field is logged and null
	 * is returned.
	 */
	public Object parseAlbumPlayList(String list) {
		try {
			JSONObject cp = new JSONObject(list);
			JsonResult result = new JsonResult();
			ArrayList<SingleSong> cis = new ArrayList<SingleSong>();
			HashMap<String, String> retmap = new HashMap<String, String>();
			retmap.put("rt", cp.getString("rt"));
			retmap.put("des", cp.getString("des"));
			retmap.put("perPage", cp.getString("perPage"));
			retmap.put("currentPage", cp.getString("currentPage"));
			retmap.put("count", cp.getString("count"));
			retmap.put("totalPage", cp.getString("totalPage"));
			retmap.put("logoUrl", cp.getString("logoUrl"));
			retmap.put("columnName", cp.getString("columnName"));
			retmap.put("isSubscribe", cp.getString("isSubscribe"));
			if (cp.has("subscribeId")) {
				retmap.put("subscribeId", cp.getString("subscribeId"));
			}

			result.setRetMap(retmap);
			String picUrl = cp.getString("logoUrl");
			JSONArray cplist = cp.getJSONArray("con");
			for (int i = 0; i < cplist.length(); i++) {
				JSONObject cpitem = cplist.getJSONObject(i);
				SingleSong song = new SingleSong();
				song.setSongId(cpitem.getString("id"));
				song.setIndex(cpitem.getString("index"));
				song.setSongName(cpitem.getString("name"));
				song.setProviderName(cpitem.getString("providerName"));
				song.setPlayUrl(cpitem.getString("playUrl"));
				song.setPicUrl(picUrl);
				cis.add(song);
			}

			result.setList(cis);

			return result;
		} catch (Exception e) {
			Log.e("devlog", "解析播放列表错误：" + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获得云端播放频道
	 * 
	 * @param deivceId
	 */
	private void getPingDaoList(String deivceId) {
		// Fetches the subscription list for the device. On success a new adapter over the parsed
		// items is installed, so pingdao always matches what zhuanjiList shows. A failure leaves
		// the old list.
		FinalHttp fh = new FinalHttp();
		RequestParam rp = new RequestParam();
		rp.setDevId(deivceId);
		String url = HttpClentLinkNet.getInstants().getQueryPingDaoPath(rp);

		fh.get(url, new AjaxCallBack() { // 远程获取数据
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				String str = "";
				if (t != null) {
					str = String.valueOf(t);
				}

				parsePingDao(str);
				JsonResult<PingDaoItem> qResult = parsePingDao(str);
				pingdao = qResult.getList();
				pdAdapter = new PlayPingDaoAdapter(PlayMainActivity.this, pingdao);
				zhuanjiList.setAdapter(pdAdapter);
				pdAdapter.notifyDataSetChanged();
				super.onSuccess(t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * Parses the subscription list. The ret map is set first and the list only after every item
	 * has parsed, so a bad item leaves the result without a fresh list. It never returns null.
	 */
	public JsonResult<PingDaoItem> parsePingDao(String pd) {

		JsonResult<PingDaoItem> result = new JsonResult<PingDaoItem>();
		try {
			JSONObject object = new JSONObject(pd);
			ArrayList<PingDaoItem> pdList = new ArrayList<PingDaoItem>();
			HashMap<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("rt", object.getString("rt"));
			valueMap.put("des", object.getString("des"));
			result.setRetMap(valueMap);
			JSONArray pds = object.getJSONArray("con");
			for (int i = 0; i < pds.length(); i++) {
				JSONObject pdItem = pds.getJSONObject(i);
				PingDaoItem item = new PingDaoItem();
				item.setPdId(pdItem.getString("id"));
				item.setDeviceId(pdItem.getString("deviceId"));
				item.setProviderCode(pdItem.getString("providerCode"));
				item.setColumnId(pdItem.getString("columnId"));
				item.setColumnName(pdItem.getString("columnName"));
				item.setSongIndex(pdItem.getString("index"));
				item.setPlayUrl(pdItem.getString("playUrl"));
				item.setPlayTime(pdItem.getString("playTime"));
				item.setIsLast(pdItem.getString("isLast"));
				pdList.add(item);
			}
			result.setList(pdList);
			return result;
		} catch (Exception e) {
			Log.e("devlog", "解析频道列表错误：" + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Step size for the volume keys: 1 for 0 to 5, 3 for 6 to 20, 5 for 21 to 100, and 0 outside 0
	 * to 100. So 12 steps by 3 and 60 by 5.
	 */
	private int getVolVariable(int vol) {
		int var = 0;
		if (vol >= 0 && vol <= 5) {
			var = 1;
		} else if (vol > 5 && vol <= 20) {
			var = 3;
		} else if (vol > 18 && vol <= 100) {
			var = 5;
		}

		return var;
	}

	/**
	 * Serves the three prebuilt pages. instantiateItem attaches a page view to the pager and
	 * returns that view as its key, isViewFromObject compares by identity, and no state is saved.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mListViews.size();
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}

	/**
	 * Creates the player view and fills the media container of page 1 with it; mPlayView stays
	 * null until this runs.
	 */
	private void initPlay() {
		mContainer = (LinearLayout) view2.findViewById(R.id.media_container);
		mPlayView = new PlayView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mContainer.addView(mPlayView, lp);
	}

	/**
	 * The bar works in percent, matching getSeekValue and the value the Forward task sends.
	 */
	private void InitSongSeekBar() {
		songSeekBar.setMax(100); // 滑动条最大值
		songSeekBar.setProgress(0); // 滑动条当前值
		songSeekBar.setOnSeekBarChangeListener(songSeekListener);
		songSeekBar.setEnabled(true);
	}

	/**
	 * 
	 * 功能描述：根据当前播放进度和总进度来获取进度的百分比
	 * 
	 * @param curentProgress
	 *            当前进度
	 * @param maxProgress
	 *            最大进度
	 * @return 百分比
	 */
	private int getSeekValue(double curentProgress, double maxProgress) {
		// Truncates to a whole percent, so 30 of 240 gives 12. The caller skips a position of 0.
		return (int) ((curentProgress / maxProgress) * 100);
	}

	/**
	 * Stops the player animation, frees its bitmap and unregisters the four receivers from
	 * LoadFram before the base class runs.
	 */
	@Override
	protected void onDestroy() {

		if (mPlayView != null) {
			if (mPlayView.ismIsPlay()) {
				mPlayView.stop();
			}
			mPlayView.releaseBmp();
		}
		unregisterReceiver(pbiReceiver);
		unregisterReceiver(jrcatoReceiver);
		unregisterReceiver(infoReceiver);
		unregisterReceiver(deviceofflineReceiver);
		super.onDestroy();
	}

	/**
	 * 播放信息（PlaybackInfo）接收
	 * 
	 */
	private class PlayMsgPbiReceiver extends BroadcastReceiver {

		/**
		 * Keeps the newest PlaybackInfo in curplaybackInfo, then ignores everything while isNull
		 * is set. After a previous/next command, reports that still carry oldPlayIndex are
		 * skipped; the first report with a new index is applied and closes the play dialog.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			PlaybackInfo obj = (PlaybackInfo) intent.getSerializableExtra("pbi");
			curplaybackInfo = obj;
			playType = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "type");
			if (!isNull) {
				if (obj != null && "NO_MEDIA_PRESENT".equals(obj.state)) {
					deviceOffLineUpdateUI();
				} else if (obj != null) {
					if (playIndexFlag) {
						if (!oldPlayIndex.equals(obj.songIndex)) {
							playDataUpdate(obj);
							playIndexFlag = false;
							if (isShowWaitPlayDialog()) {
								dismissPlayDialog();
							}
						}
					} else {
						playDataUpdate(obj);
						playIndexFlag = false;
					}

				}

			}
		}

	}

	/**
	 * Resets the times, bar, titles and player animation, then disables the controls through
	 * noPlayState.
	 */
	public void deviceOffLineUpdateUI() {
		currentTime.setText("00:00:00");
		totalTime.setText("00:00:00");
		songSeekBar.setProgress(0);
		songN.setText("");
		providerN.setText("");

		if (mPlayView != null) {
			if (mPlayView.ismIsPlay()) {
				mPlayView.stop();
			}
			mPlayView.releaseBmp();
		}
		noPlayState();
	}

	/**
	 * Applies a PlaybackInfo. It decodes the song name once and the provider name twice, loads a
	 * new song page when the column has changed, updates titles, highlight and artwork only when
	 * they differ, and caches song data for favourites.
	 */
	private void playDataUpdate(PlaybackInfo pbi) {
		this.proCode = pbi.providerCode;
		try {
			songName = URLDecoder.decode(pbi.songName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			updatePName = URLDecoder.decode(pbi.providerName, "utf-8");
			updatePName = URLDecoder.decode(updatePName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Column "-2" has no subscribe button.
		if ("-2".equals(pbi.columnId)) {
			playDingyueImg.setVisibility(View.GONE);
		} else {
			playDingyueImg.setVisibility(View.VISIBLE);
		}

		if (!"3".equals(playType)) {
			// Both branches reload only when the column differs from oldZjId, requesting the page
			// that holds the song (songIndex 41 gives page 2). Only the first branch clears
			// sendPlayListReq.
			if (sendPlayListReq || songlist.size() == 0) {
				if (oldZjId != null) {
					if (!oldZjId.equals(pbi.columnId)) {
						int idx = Integer.valueOf(pbi.songIndex);

						int page = getCurentPage(idx);
						getPingDaoXQ(pbi.columnId, pbi.providerCode, devid, page, false);
						dyColumnId = pbi.columnId;
						oldZjId = pbi.columnId;
						sendPlayListReq = false;
					}
				}
			} else {
				if (oldZjId != null) {
					if (!oldZjId.equals(pbi.columnId)) {
						int idx = Integer.valueOf(pbi.songIndex);

						int page = getCurentPage(idx);
						getPingDaoXQ(pbi.columnId, pbi.providerCode, devid, page, false);
						dyColumnId = pbi.columnId;
						oldZjId = pbi.columnId;
					}
				}
			}
		} else {
			songlist.clear();
			boxAdapter.notifyDataSetChanged();
		}

		if (!"3".equals(playType)) {
			songSeekBar.setEnabled(true);
		} else {
			currentTime.setText("00:00:00");
			totalTime.setText("00:00:00");
			songSeekBar.setProgress(0);
			songSeekBar.setEnabled(false);
			if(songlist!=null && boxAdapter!=null){
				songlist.clear();
				boxAdapter.notifyDataSetChanged();
			}
		}

		// The text "(null)" is shown as empty, and the provider name is written only while the
		// player page is shown.
		if (!StringUtils.isEmpty(pbi.providerName)) {
			if (!providerN.getText().toString().equals(updatePName)) {
				if ("(null)".equals(updatePName)) {
					updatePName = "";
				}
				if (currentItem == 1) {
					providerN.setText(updatePName);
				}

			}
		}

		// Index changes are applied only once curIndex is known; the highlight moves to the song
		// whose index matches.
		if (StringUtils.isNotEmpty(curIndex)) {
			if (!curIndex.equals(pbi.songIndex)) {
				boxAdapter.setCurIndex(pbi.songIndex);

				for (int i = 0; i < songlist.size(); i++) {
					if (songlist.get(i).getIndex().equals(pbi.songIndex)) {
						pressIndex = i;
					}
				}

				curIndex = pbi.songIndex;
				Message msg = new Message();
				msg.what = 804;
				mHandler.sendMessage(msg);
			}
		}

		if (!StringUtils.isEmpty(pbi.songName)) {
			if (!songN.getText().toString().equals(songName)) {
				if ("(null)".equals(songName)) {
					songName = "";
				}
				songN.setText(songName);
			}

		}

		// Artwork reloads only when a non-empty URL differs from the current one. The view is
		// tagged with the URL before the loader task is queued.
		String lastpicz = pbi.picUrl;
		if (picurl != null) {
			if (!picurl.equals(lastpicz) && !StringUtils.isEmpty(lastpicz)) {
				picurl = lastpicz;
				mPlayView.setTag(picurl);
				imgLoader.addTask(PlayMainActivity.this, picurl, mPlayView);
			}
		} else {
			picurl = lastpicz;
			mPlayView.setTag(picurl);
			imgLoader.addTask(PlayMainActivity.this, picurl, mPlayView);
		}

		// Cached for favoriteSong and cancelFavoriteSong when the column is "-2".
		flogo = picurl;
		fsongName = songName;
		fplayUrl = pbi.currUrl;

	}

	/**
	 * Builds plm from a play-list message, giving every song the list's provider name. A parse
	 * error is printed and plm keeps whatever was already filled.
	 */
	public void parsePlayList(String lists) {
		Log.i("devlog", "---> 解析新播放列表：" + lists);
		try {
			JSONObject jo = new JSONObject(lists);

			plm = new PlayListMsg();
			plm.setProviderCode(jo.getString("providerCode"));
			plm.setProviderName(jo.getString("providerName"));
			plm.setColumnId(jo.getString("columnId"));
			plm.setColumnName(jo.getString("columnName"));
			plm.setIndex(jo.getString("index"));
			plm.setPlayTime(jo.getString("playTime"));

			JSONArray songArr = jo.getJSONArray("songList");
			for (int i = 0; i < songArr.length(); i++) {
				JSONObject item = songArr.getJSONObject(i);

				SingleSong song = new SingleSong();
				song.setSongId(item.getString("songId"));
				song.setSongName(item.getString("songName"));
				song.setPlayUrl(item.getString("playUrl"));

				song.setPicUrl(item.getString("picUrl"));
				song.setProviderName(plm.getProviderName());

				plm.addSong(song);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Idle look: controls are greyed and disabled, the mode tag is "2", the subscribe button is
	 * invisible, and favourite and rating are disabled. Only the volume button stays usable.
	 */
	private void noPlayState() {
		preitem.setImageResource(R.drawable.pre_song_press);
		nextitem.setImageResource(R.drawable.next_song_press);
		playpause.setImageResource(R.drawable.play_btn_gray);

		volumeImg.setImageResource(R.drawable.volume_btn);
		playmode.setTag("2");
		playmode.setImageResource(R.drawable.loop_nouse);
		wxImg.setBackgroundResource(R.drawable.play_share_gray);
		playDingyueImg.setVisibility(View.INVISIBLE);

		nextitem.setClickable(false);
		preitem.setClickable(false);
		playmode.setClickable(false);
		playmodeLly.setClickable(false);
		volumeLly.setClickable(true);
		wxImg.setClickable(false);
		playpause.setClickable(false);
		songSeekBar.setEnabled(false);

		songSeekBar.setFocusable(false);
		songSeekBar.setFocusableInTouchMode(false);

		favoriteImg.setBackgroundResource(R.drawable.play_favorite_no_click);
		favoriteImg.setClickable(false);
		pingfenImg.setClickable(false);
	}

	/**
	 * Gives the share and play buttons their active look, then enables the controls.
	 */
	private void initState() {
		wxImg.setBackgroundResource(R.drawable.play_share_style);

		volumeImg.setImageResource(R.drawable.volume_btn);
		playpause.setImageResource(R.drawable.play_btn);

		initClickeState();
	}

	/**
	 * Enables play, volume, share, seek and mode; previous/next and favourite are handled
	 * elsewhere.
	 */
	private void initClickeState() {
		wxImg.setClickable(true);
		playpause.setClickable(true);
		volumeLly.setClickable(true);
		songSeekBar.setEnabled(true);

		songSeekBar.setFocusable(true);
		songSeekBar.setFocusableInTouchMode(true);

		playmode.setClickable(true);
		playmodeLly.setClickable(true);
		playpause.setClickable(true);

	}

	/**
	 * Builds the play-list JSON for the device from songlist, starting at pressIndex. providerName
	 * is taken from the first song when there is one.
	 */
	private String getSongJson() {
		if (songlist != null && songlist.size() > 0) {
			providerName = songlist.get(0).getProviderName();
		}
		String songsJson = PlayJsonUtil.getPlayJson(songlist, pressIndex);

		Log.i("devlog1", "播放专辑 json : " + songsJson);

		return songsJson;
	}

	/**
	 * Sets the controls from soundboxInfo. Outside type "3", column "-2" disables previous/next,
	 * subscribe and share and shows the disabled mode icons, while other columns enable them. For
	 * type "3" the list empties and previous/next and share are disabled. Both paths map
	 * "repeat-single" to tag "1" and everything else to "2", changing only when the mode differs
	 * from curMode.
	 */
	private void setPlayState() {
		if (!"3".equals(playType)) {
			if("-2".equals(soundboxInfo.getColumnId())){
				nextitem.setImageResource(R.drawable.next_song_press);
				nextitem.setClickable(false);
				preitem.setImageResource(R.drawable.pre_song_press);
				preitem.setClickable(false);
				playDingyueImg.setVisibility(View.GONE);
			}else{
				nextitem.setImageResource(R.drawable.nextsong_style);
				nextitem.setClickable(true);
				preitem.setImageResource(R.drawable.presong_style);
				preitem.setClickable(true);
				playDingyueImg.setVisibility(View.VISIBLE);
			}
			
			songSeekBar.setEnabled(true);
			songSeekBar.setEnabled(true);

			if ("repeat".equals(soundboxInfo.getPlaymode())) { // 列表循环
				if (!curMode.equals(soundboxInfo.getPlaymode())) {
					curMode = soundboxInfo.getPlaymode();
					playmode.setTag("2");

					if("-2".equals(soundboxInfo.getColumnId())){
						playmode.setImageResource(R.drawable.loop_nouse);
						playmode.setClickable(false);
						playmodeLly.setClickable(false);
					}else{
						playmode.setImageResource(R.drawable.play_loop_btn);
						playmode.setClickable(true);
						playmodeLly.setClickable(true);
					}
					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}
			} else if ("repeat-single".equals(soundboxInfo.getPlaymode())) { 
				// 单曲重复
				if (!curMode.equals(soundboxInfo.getPlaymode())) {
					curMode = soundboxInfo.getPlaymode();
					playmode.setTag("1");
					if("-2".equals(soundboxInfo.getColumnId())){
						playmode.setImageResource(R.drawable.single_nouse);
						playmode.setClickable(false);
						playmodeLly.setClickable(false);
					}else{
						playmode.setImageResource(R.drawable.play_single_btn);
						playmode.setClickable(true);
						playmodeLly.setClickable(true);
					}
					
					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}
			} else {
				if (!curMode.equals(soundboxInfo.getPlaymode())) {
					curMode = soundboxInfo.getPlaymode();
					playmode.setTag("2");
					
					if("-2".equals(soundboxInfo.getColumnId())){
						playmode.setImageResource(R.drawable.loop_nouse);
						playmode.setClickable(false);
						playmodeLly.setClickable(false);
					}else{
						playmode.setImageResource(R.drawable.play_loop_btn);
						playmode.setClickable(true);
						playmodeLly.setClickable(true);
					}
					
					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}
			}

			if ("-2".equals(soundboxInfo.getColumnId())) {
				wxImg.setImageResource(R.drawable.play_share_gray);
				wxImg.setClickable(false);
			} else {
				wxImg.setImageResource(R.drawable.play_share_style);
				wxImg.setClickable(true);
			}
		} else {
			songlist.clear();
			nextitem.setImageResource(R.drawable.next_song_press);
			nextitem.setClickable(false);
			preitem.setImageResource(R.drawable.pre_song_press);
			preitem.setClickable(false);
			if ("repeat".equals(soundboxInfo.getPlaymode())) { // 列表循环
				if (!curMode.equals(soundboxInfo.getPlaymode())) {
					curMode = soundboxInfo.getPlaymode();
					playmode.setTag("2");
					playmode.setImageResource(R.drawable.loop_nouse);
					playmode.setClickable(false);
					playmodeLly.setClickable(false);
					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}
			} else if ("repeat-single".equals(soundboxInfo.getPlaymode())) { 
				// 单曲重复
				if (!curMode.equals(soundboxInfo.getPlaymode())) {
					curMode = soundboxInfo.getPlaymode();
					playmode.setTag("1");
					playmode.setImageResource(R.drawable.single_nouse);
					playmode.setClickable(false);
					playmodeLly.setClickable(false);
					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}
			} else {
				if (!curMode.equals(soundboxInfo.getPlaymode())) {
					curMode = soundboxInfo.getPlaymode();
					playmode.setTag("2");
					playmode.setImageResource(R.drawable.loop_nouse);
					playmode.setClickable(false);
					playmodeLly.setClickable(false);
					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}
			}

			playmode.setClickable(true);
			wxImg.setImageResource(R.drawable.play_share_gray);
			wxImg.setClickable(false);

			songSeekBar.setProgress(0);
			songSeekBar.setEnabled(false);

		}
	}

	/**
	 * Updates the times and song bar from soundboxInfo; a reported position of 0 leaves them as
	 * they are. During a seek the bar waits for the target: after a seek to 60, a report of 20 is
	 * ignored and a report of 60 moves the bar and closes the wait dialog. A new song index or a
	 * paused state makes the reported value the target, which ends the wait.
	 */
	private void setPlayProgress() {
		if (!"3".equals(playType)) {
			if (Double.parseDouble(soundboxInfo.getPosition()) != 0) {

				int val = getSeekValue(Double.parseDouble(soundboxInfo.getPosition()), Double.parseDouble(soundboxInfo.getDuration()));

				currentTime.setText(TimerUtils.douToTime(Double.parseDouble(soundboxInfo.getPosition())));
				totalTime.setText(TimerUtils.douToTime(Double.parseDouble(soundboxInfo.getDuration())));
				songSeekBar.setEnabled(true);

				if (!songSeekIndex.equals(soundboxInfo.getIndex())) {
					oldPlayProgress = val;
				}

				if (soundboxInfo != null && "PAUSED_PLAYBACK".equals(soundboxInfo.getState())) {
					oldPlayProgress = val;
				}

				if (songSeekFlag) {
					if (oldPlayProgress == val) {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						songSeekFlag = false;

						songSeekBar.setProgress(val);
					}
				} else {
					if (DialogUtils.isShowWaitDialog()) {
						DialogUtils.dismissDialog();
					}
					songSeekFlag = false;

					songSeekBar.setProgress(val);
				}

			}
		} else {
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
			currentTime.setText("00:00:00");
			totalTime.setText("00:00:00");
			songSeekBar.setProgress(0);
			songSeekBar.setEnabled(false);
			if(songlist!=null && boxAdapter!=null){
				songlist.clear();
				boxAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Blurs either the default artwork, decoded at half size, or a copy of the given bitmap, both
	 * as mutable ARGB_4444. It then posts 802 to set the result as the background.
	 */
	private void setBgImage(Bitmap bitmap) {
		if (bitmap == null) {
			Options opts = new Options();
			opts.inSampleSize = 2;// 缩小为原始图片的1/2
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_play, opts).copy(Bitmap.Config.ARGB_4444, true);
			drawbg = new BitmapDrawable(getResources(), PlayUtil.blurBmp(bmp));
		} else {
			Bitmap bit = PlayUtil.blurBmp(bitmap.copy(Bitmap.Config.ARGB_4444, true));
			drawbg = new BitmapDrawable(getResources(), bit);
		}
		Message msg = new Message();
		msg.what = 802;
		mHandler.sendMessage(msg);
	}

	/**
	 * Syncs the play button with soundboxInfo: "PLAYING" sets tag "1" and starts the player
	 * animation, and any other state sets "2" and pauses it. Nothing changes when the tag already
	 * matches.
	 */
	private void initPlayState() {
		Object tg = playpause.getTag();
		String tag = "";
		if (tg != null) {
			tag = playpause.getTag().toString();
		}

		if ("PLAYING".equals(soundboxInfo.getState())) { // 播放状态
			if (StringUtils.isNotEmpty(tag)) {
				if (!"1".equals(tag)) {
					playpause.setTag("1");
					playpause.setImageResource(R.drawable.playplay_style);

					if (mPlayView != null && !mPlayView.ismIsPlay()) {
						mPlayView.play();
					}

				}
			} else {
				playpause.setTag("1");
				playpause.setImageResource(R.drawable.playplay_style);

				if (mPlayView != null && !mPlayView.ismIsPlay()) {
					mPlayView.play();
				}
			}

		} else {
			if (StringUtils.isNotEmpty(tag)) {
				if (!"2".equals(tag)) {
					playpause.setTag("2");
					playpause.setImageResource(R.drawable.playpause_style);

					if (mPlayView != null && mPlayView.ismIsPlay()) {
						mPlayView.pause();
					}

				}
			} else {
				playpause.setTag("2");
				playpause.setImageResource(R.drawable.playpause_style);

				if (mPlayView != null && mPlayView.ismIsPlay()) {
					mPlayView.pause();
				}

			}
		}

		playpause.setClickable(true);
	}

	/**
	 * Pull-down steps back one page, never below 0, and reloads it for the playing column. With no
	 * playback info yet, only pageIndex changes.
	 */
	@Override
	public void onRefresh(int id) {
		devid = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "devid");
		if (pageIndex > 0) {
			pageIndex--;
		} else {
			pageIndex = 0;
		}

		if (curplaybackInfo != null) {
			if (!DialogUtils.isShowWaitDialog()) {
				DialogUtils.showWaitDialog(PlayMainActivity.this, "加载中...", -1);
			}

			getPingDaoXQ(curplaybackInfo.columnId, curplaybackInfo.providerCode, devid, pageIndex, false);
			dyColumnId = curplaybackInfo.columnId;
		}
	}

	/**
	 * Pull-up steps forward one page, capped at the last: 45 songs give 3 pages, so pageIndex
	 * stops at 2, and 40 songs give 2 pages.
	 */
	@Override
	public void onLoadMore(int id) {
		devid = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "devid");
		if (StringUtils.isEmpty(songCount)) {// 专辑列表还未加载
			return;
		}
		int count = Integer.valueOf(songCount);
		int pageCount = 0;

		if (count % 20 == 0) {
			pageCount = count / 20;
		} else {
			pageCount = (count / 20) + 1;
		}

		if (pageIndex < pageCount - 1) {
			pageIndex++;
		} else {
			pageIndex = pageCount - 1;
		}
		if (curplaybackInfo != null) {
			if (!DialogUtils.isShowWaitDialog()) {
				DialogUtils.showWaitDialog(PlayMainActivity.this, "加载中...", -1);
			}

			getPingDaoXQ(curplaybackInfo.columnId, curplaybackInfo.providerCode, devid, pageIndex, false);
			dyColumnId = curplaybackInfo.columnId;
		}
	}

	/**
	 * Refreshes soundboxInfo. If the speaker is playing, it sets the play button and starts the
	 * player animation; a paused state is left for the next broadcast.
	 */
	@Override
	protected void onResume() {
		devid = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "devid");
		soundboxInfo = DeviceInfoListener.getCurrentPlayInfo(devid);
		if (mPlayView != null && soundboxInfo != null) {
			if ("PLAYING".equals(soundboxInfo.getState())) { // 正在播放时候

				playpause.setTag("1");
				playpause.setImageResource(R.drawable.playplay_style);

				if (!mPlayView.ismIsPlay()) {
					mPlayView.play();
				}
			}
		}

		super.onResume();
	}

	/**
	 * Requests one page of a column and sets pageIndex to it. With flag true (a subscription tap),
	 * the page replaces songlist and PlayPingDao starts at the item's saved index and play time.
	 * With flag false, initCurPlayList handles the page. playPingDao is set again in the reply, so
	 * the subscription list accepts taps once more.
	 */
	private void getPingDaoXQ(String pid, String providerCode, String deviceId, int pageIndex, final boolean flag) {
		RequestParam rp = new RequestParam();
		rp.setPid(pid);
		rp.setProviderCode(providerCode);
		rp.setPageIndex(pageIndex + "");
		rp.setDevId(deviceId);
		this.pageIndex = pageIndex;
		AlbumDetailsUtil albumUtil = new AlbumDetailsUtil();
		albumUtil.setAlbumdetails(new AlbumDetails() {
			@Override
			public void setAlbumDetails(JsonResult<SingleSong> jsonList, boolean isSuccess) {
				if (isSuccess && jsonList != null) {
					if (flag) {
						songlist.clear();
						songlist.addAll(jsonList.getList());

						Message msg = new Message();
						msg.what = 804;
						mHandler.sendMessage(msg);

						// The tapped item carries its saved index and play time as text.
						int index = Integer.parseInt(pdpress.getSongIndex());
						int playTime = Integer.parseInt(pdpress.getPlayTime());
						pyChannelId = pdpress.getPdId();
						dyColumnName = jsonList.getRetMap().get("columnName");
						new PlayPingDao().execute(index, playTime);
					} else {
						initCurPlayList(jsonList);
					}
				}
				playPingDao = true;
			}
		});
		albumUtil.getAbumDetails(rp);
	}

	/**
	 * Installs a loaded page. Column name, count and subscription state come from the ret map,
	 * songlist is replaced, and the playing song is found by URL. Message 804 then re-highlights,
	 * and sendMsg refreshes the mode controls from curplaybackInfo.
	 */
	private void initCurPlayList(JsonResult<SingleSong> jr) {
		retMap = jr.getRetMap();
		zjName = retMap.get("columnName");
		if (currentItem == 0) {

			if (StringUtils.isNotEmpty(zjName) && !"null".equals(zjName)) {
				providerN.setText(zjName);
			} else {
				providerN.setText("");
			}
		}

		dyColumnName = zjName;
		songCount = retMap.get("count");
		String subscribe = retMap.get("isSubscribe");
		// Subscription state and the subscribe button are updated only for a non-empty page.
		if (jr.getList() != null && jr.getList().size() > 0) {

			isSub = subscribe;
			if (StringUtils.isNotEmpty(subscribe)) {
				if ("1".equals(subscribe)) {
					subId = retMap.get("subscribeId");
					isSubscribe = true;
					playDingyueImg.setVisibility(View.VISIBLE);
					playDingyueImg.setBackgroundResource(R.drawable.play_dingyue_style);
				} else {
					subId = retMap.get("subscribeId");
					isSubscribe = false;
					playDingyueImg.setVisibility(View.VISIBLE);
					playDingyueImg.setBackgroundResource(R.drawable.play_no_dingyue_style);
				}
			}
		}

		// Set even when the page is empty.
		pyChannelId = retMap.get("subscribeId");
		songlist.clear();
		songlist.addAll(jr.getList());

		if (StringUtils.isNotEmpty(curIndex)) {
			boxAdapter.setCurIndex(curIndex);
		}

		for (int i = 0; i < songlist.size(); i++) {
			if (songlist.get(i) != null && songlist.get(i).getPlayUrl() != null) {
				if (curplaybackInfo != null) {
					if (songlist.get(i).getPlayUrl().equals(curplaybackInfo.currUrl)) {
						pressIndex = i;
					}
				}
			}
		}
		Message msg = new Message();
		msg.what = 804;
		mHandler.sendMessage(msg);

		if (DialogUtils.isShowWaitDialog()) {
			DialogUtils.dismissDialog();
		}

		sendMsg(curplaybackInfo);

		if (DialogUtils.isShowWaitDialog()) {
			DialogUtils.dismissDialog();
		}
	}

	/**
	 * A tap on a subscription plays it. Column "-1" items start by URL in playZhiBo; other items
	 * load page 0 of their column and then run PlayPingDao. playPingDao blocks further taps until
	 * the previous one completes.
	 */
	private class ZhanjiListItemListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
			Log.i("devlog", "点击频道：" + pos);
			if (!DeviceState.isDeviceState(PlayMainActivity.this)) {
				return;
			}

			pdpress = pingdao.get(pos);

			if (!isShowWaitDialog()) {
				showWaitDialog(PlayMainActivity.this, "加载中...");
			}

			if (isNull) {
				isNull = false;
			}

			devid = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "devid");
			if (playPingDao) {// 点击播放专辑
				playPingDao = false;// 先于直播的播放线程置回 true
				if ("-1".equals(pingdao.get(pos).getColumnId())) {
					PingDaoItem pdItem = pingdao.get(pos);
					playZhiBo(pdItem, devid);
				} else {
					getPingDaoXQ(pdpress.getColumnId(), pdpress.getProviderCode(), pdpress.getDeviceId(), 0, true);
					dyColumnId = pdpress.getColumnId();
				}
			}
		}
	}

	/**
	 * List positions are offset by one, so a tap at position 3 plays songlist item 2, and its
	 * index goes to PlayListSong with start time 0. The wait dialog opens before the device check.
	 */
	private class MulicListItemListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
			if (!isShowWaitPlayDialog()) {
				showWaitPalyDialog(PlayMainActivity.this, "加载中...", -1);
			}

			int songIndex = Integer.valueOf(songlist.get(pos - 1).getIndex());
			pressIndex = pos - 1;
			if (!DeviceState.isDeviceState(PlayMainActivity.this)) {
				return;
			} else {
				new PlayListSong().execute(songIndex, 0);
				if (Constants.isLogin && Constants.userMode != null) {
					providerName = zjName;
					PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), oldZjId, "0");
				}
			}
		}
	}

	/**
	 * Plays a URL on a background thread and makes the subscription list accept taps again whether
	 * or not it worked; success also records play points.
	 */
	private void playZhiBo(final PingDaoItem pd, final String devId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean suc = DeviceControlImpl.getInstance(devId).play(pd.getPlayUrl());
				if (suc) {
					playPingDao = true;

					if (Constants.isLogin && Constants.userMode != null) {
						PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), "-1", pd.getPdId());
					}

					if (isShowWaitDialog()) {
						dismissDialog();
					}
				} else {
					playPingDao = true;
					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}
			}
		}).start();

	}

	/**
	 * Plays the loaded page starting from a chosen song. Unsubscribed columns send the whole list
	 * with URL-encoded names and the song count; subscribed ones send the subscription id. On
	 * success the chosen item is marked selected and its URL becomes the adapter's current URL.
	 */
	public class PlayListSong extends AsyncTask<Integer, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			songsJson = getSongJson();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean suc = false;

			if (device == null) {
				return suc;
			}
			String encodedProviderName = "";
			String encodedZjName = "";
			try {
				encodedProviderName = URLEncoder.encode(providerName, "utf-8");
				encodedZjName = URLEncoder.encode(zjName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (songlist != null) {
				if (!isSubscribe) {
					suc = DeviceControlImpl.getInstance(devid).playSpecial(proCode, encodedProviderName, oldZjId, encodedZjName, songsJson, params[0], params[1], songCount);
				} else {
					suc = DeviceControlImpl.getInstance(devid).playDingyueSpecial(pyChannelId, params[0], params[1]);
				}
			}

			return suc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result && songlist != null) {
				for (int i = 0; i < songlist.size(); i++) {
					if (pressIndex == i) {
						songlist.get(pressIndex).setSelect(true);
					} else {
						songlist.get(i).setSelect(false);
					}
				}

				boxAdapter.setCurrUrl(songlist.get(pressIndex).getPlayUrl());
				boxAdapter.setCurIndex(curIndex);

				Message msg = new Message();
				msg.what = 804;
				mHandler.sendMessage(msg);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Resumes a subscription at the given index and play time.
	 */
	public class PlayPingDao extends AsyncTask<Integer, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean suc = false;

			if (device == null || songlist == null) {
				return suc;
			}

			suc = DeviceControlImpl.getInstance(devid).playDingyueSpecial(pyChannelId, params[0], params[1]);
			

			return suc;
		}

		/**
		 * On success, when the speaker is not on column "-1", the item before pressIndex is
		 * selected: pressIndex 3 selects item 2, and pressIndex 0 selects item 0. Message 804 then
		 * re-highlights; otherwise the list is cleared.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				devid = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "devid");
				SoundBoxInfo soundbox = DeviceInfoListener.getCurrentPlayInfo(devid);

				if (Constants.isLogin && Constants.userMode != null) {
					PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), oldZjId, "0");
				}

				if (soundbox != null && !"-1".equals(soundbox.getColumnId())) {
					if (songlist != null) {
						if (songlist != null && songlist.size() > 0) {
							for (int i = 0; i < songlist.size(); i++) {
								if (pressIndex > 0) {
									if ((pressIndex - 1) == i) {
										songlist.get(pressIndex - 1).setSelect(true);
									} else {
										songlist.get(i).setSelect(false);
									}

								} else {
									if (i == 0) {
										songlist.get(i).setSelect(true);
									} else {
										songlist.get(i).setSelect(false);
									}
								}
							}

							if (songlist.size() > pressIndex - 1) {
								if (pressIndex > 0) {
									boxAdapter.setCurrUrl(songlist.get(pressIndex - 1).getPlayUrl());
								} else {
									boxAdapter.setCurrUrl(songlist.get(0).getPlayUrl());
								}
							}

							Message msg = new Message();
							msg.what = 804;
							mHandler.sendMessage(msg);

							if (isShowWaitDialog()) {
								dismissDialog();
							}
						}
					}
				} else {
					songlist.clear();
					boxAdapter.notifyDataSetChanged();

					if (isShowWaitDialog()) {
						dismissDialog();
					}
				}

			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Zero-based page of a 1-based index with 20 songs per page: 20 gives 0, 21 gives 1, 41 gives
	 * 2, and an index of 0 gives -1.
	 */
	private int getCurentPage(int curIndex) {
		int page = 0;
		// 每页20条数据
		if (curIndex % 20 == 0) {
			page = (curIndex / 20) - 1;
		} else {
			page = curIndex / 20;
		}
		return page;
	}

	/**
	 * Broadcasts the device id and a play URL under "android.playmsg.zhibo".
	 */
	private void sendZhiBoDyIntent(String deviceId, String playUrl) {
		Intent infoIntent = new Intent("android.playmsg.zhibo");
		infoIntent.putExtra("deviceId", deviceId);
		infoIntent.putExtra("playUrl", playUrl);
		sendBroadcast(infoIntent);
	}

	/**
	 * 直播以及相关的动听歌曲播放内容接收
	 * 
	 */
	private class PlayMsgJrcatoReceiver extends BroadcastReceiver {

		/**
		 * Applies a live item: the column becomes "-1", the type is stored as "3", and the
		 * subscribe icon, title, provider and artwork follow the item. For the same URL the icon
		 * changes only when the reported subscription flag has changed; for a new URL the flags
		 * are taken over outright. The global wait dialog closes in every case.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			zhiBo = (ZhiBo) intent.getSerializableExtra("jrcato");

			if (zhiBo != null) {
				zjName = "";
				dyColumnName = zhiBo.getName();
				dyColumnId = "-1";

				proCode = zhiBo.getProviderCode();
				playType = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "type");

				if (dyUrl.equals(zhiBo.getPlayUrl())) {
					dyUrl = zhiBo.getPlayUrl();
					if (StringUtils.isNotEmpty(zhiBo.getIsSubscribe())) {
						if (!isSub.equals(zhiBo.getIsSubscribe())) {
							isSub = zhiBo.getIsSubscribe();
							subId = zhiBo.getSubscribeId();
							if ("1".equals(isSub) || "1".equals(isLocalSub)) {
								playDingyueImg.setVisibility(View.VISIBLE);
								playDingyueImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_dingyue));
							} else if ("0".equals(isSub) || "-1".equals(isSub)) {
								playDingyueImg.setVisibility(View.VISIBLE);
								playDingyueImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_no_dingyue));
							} else {
								if ("0".equals(isLocalSub)) {
									playDingyueImg.setVisibility(View.VISIBLE);
									playDingyueImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_no_dingyue));
								}
							}
						}
					}

				} else {
					dyUrl = zhiBo.getPlayUrl();
					isSub = zhiBo.getIsSubscribe();
					subId = zhiBo.getSubscribeId();
					if ("1".equals(isSub) || "1".equals(isLocalSub)) {
						playDingyueImg.setVisibility(View.VISIBLE);
						playDingyueImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_dingyue));
					} else if ("0".equals(isSub) || "-1".equals(isSub)) {
						playDingyueImg.setVisibility(View.VISIBLE);
						playDingyueImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_no_dingyue));

					} else {
						if ("0".equals(isLocalSub)) {
							playDingyueImg.setVisibility(View.VISIBLE);
							playDingyueImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_no_dingyue));
						}
					}
				}

				if (!"3".equals(playType)) {
					SharePreferenceDataUtil.setSharedStringData(PlayMainActivity.this, "type", "3");
				}

				if (zhiBo != null) {
					String songName = zhiBo.getName();
					if (!StringUtils.isEmpty(songName)) {
						if (!songN.getText().toString().equals(songName)) {
							if (!songN.getText().toString().equals(songName)) {

								if ("(null)".equals(songName)) {
									songName = "";
								}
								songN.setText(songName);
							}
						}
					}

					updatePName = zhiBo.getProviderName();
					if (!StringUtils.isEmpty(updatePName)) {
						if ("(null)".equals(updatePName)) {
							if (currentItem == 1) {
								providerN.setText("");
							}
						} else {
							if (currentItem == 1) {
								providerN.setText(updatePName);
							}
						}

					}

					String lastpicz = zhiBo.getLogoUrl();
					if (picurl != null) {
						if (!picurl.equals(lastpicz) && !StringUtils.isEmpty(lastpicz)) {
							picurl = lastpicz;
							mPlayView.setTag(picurl);
							imgLoader.addTask(PlayMainActivity.this, picurl, mPlayView);
						}
					} else {
						picurl = lastpicz;
						mPlayView.setTag(picurl);
						imgLoader.addTask(PlayMainActivity.this, picurl, mPlayView);
					}
				}

			}

			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
		}
	}

	/**
	 * Loads page 0 of a column only to set dyUrl to its first song's URL. It also resets pageIndex
	 * to the given page and sets proCode.
	 */
	private void getZjFirstSong(String pid, String providerCode, String deviceId, int pageIndex) {
		RequestParam rp = new RequestParam();
		rp.setPid(pid);
		rp.setProviderCode(providerCode);
		rp.setPageIndex(pageIndex + "");
		rp.setDevId(deviceId);
		this.pageIndex = pageIndex;
		this.proCode = providerCode;
		AlbumDetailsUtil albumUtil = new AlbumDetailsUtil();
		albumUtil.setAlbumdetails(new AlbumDetails() {
			@Override
			public void setAlbumDetails(JsonResult<SingleSong> jsonList, boolean isSuccess) {
				if (isSuccess && jsonList != null) {
					if (jsonList.getList().size() > 0) {
						dyUrl = jsonList.getList().get(0).getPlayUrl();
					}
				}
			}
		});
		albumUtil.getAbumDetails(rp);
	}

	/**
	 * Loads the page holding the speaker's current song for the launch column, provided column,
	 * provider and device are known and the device is online.
	 */
	private void initPingDaoXQ() {
		if (!StringUtils.isEmpty(oldZjId) && !StringUtils.isEmpty(proCode) && !StringUtils.isEmpty(devid) && !isNull && !device.isOffLine()) {

			SoundBoxInfo soundbox = DeviceInfoListener.getCurrentPlayInfo(devid);

			int index = 0;
			if (soundbox != null) {
				if (StringUtils.isNotEmpty(soundbox.getIndex())) {
					index = getCurentPage(Integer.valueOf(soundbox.getIndex()));
				}
			}

			getPingDaoXQ(oldZjId, proCode, devid, index, false);
			dyColumnId = soundbox.getColumnId();

		}
	}

	/**
	 * Posts 809 when the reported device is offline and is the one stored as "devid".
	 */
	public class DeviceOffLineReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String devId = SharePreferenceDataUtil.getSharedStringData(PlayMainActivity.this, "devid");
			DeviceDisplay device = (DeviceDisplay) intent.getSerializableExtra("device");

			if (device.offLine && devId.equals(device.getDevice().getDeviceid())) {
				mHandler.sendEmptyMessage(809);
			}
		}
	}

	private DeviceOffLineReceiver deviceofflineReceiver = null;

	/**
	 * Reads the favourite flag of the song at curIndex, treating it as a 1-based position in
	 * songlist.
	 */
	private boolean isFavorite() {
		boolean isFavorite = false;
		if (songlist != null && songlist.size() > 0 && StringUtils.isNotEmpty(curIndex)) {
			int i = Integer.valueOf(curIndex);
			if (songlist.size() > i - 1) {
				isFavorite = songlist.get(i - 1).isFavorite();
			}

		}

		return isFavorite;
	}

	/****************************************** 请求收藏接口 ******************************************/
	/**
	 * ************************** 收藏歌曲
	 * 
	 * @param pos
	 */
	public void favoriteSong(final int pos) {
		// Posts a favourite for the song at pos, or for the cached f-fields when the column is
		// "-2". On rt "1" the song and button show as favourited with tag "1", and an online
		// device is told to sync. Every reply closes the wait dialog.
		if (Constants.isLogin || Constants.userMode != null) {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("mobileId", Constants.userMode.getPhone());
			ajaxParams.put("providerCode", proCode);
			ajaxParams.put("providerName", providerName);
			ajaxParams.put("albumId", oldZjId);
			ajaxParams.put("albumName", zjName);
			if ("-2".equals(dyColumnId)) {
				ajaxParams.put("songId", fsongId);
				ajaxParams.put("songName", fsongName);
				ajaxParams.put("playUrl", fplayUrl);
				ajaxParams.put("logo", flogo);
			} else {
				ajaxParams.put("songId", songlist.get(pos).getSongId());
				ajaxParams.put("songName", songlist.get(pos).getSongName());
				ajaxParams.put("playUrl", songlist.get(pos).getPlayUrl());
				ajaxParams.put("logo", songlist.get(pos).getPicUrl());
			}

			String url = HttpClentLinkNet.getInstants().getAddFavoriteUrl();

			HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, ajaxParams, new AjaxCallBack() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					if (t != null && StringUtils.isNotEmpty(t.toString())) {
						String js = t.toString();
						try {
							JSONObject cp = new JSONObject(js);
							String ret = cp.getString("rt");
							if ("1".equals(ret)) {
								if (!"-2".equals(dyColumnId)) {
									int i = pos + 1;
									songlist.get(i - 1).setFavoriteId("-1");
									songlist.get(i - 1).setFavorite(true);
									boxAdapter.notifyDataSetChanged();
								}

								favoriteImg.setBackgroundResource(R.drawable.play_favorite_select);
								favoriteImg.setClickable(true);
								favoriteImg.setTag("1");

								DeviceDisplay device = FrameService.getCurrentDevice(devid, false);
								if (device != null && !device.offLine) {
									DyDataSync();
								}

								Toast.makeText(PlayMainActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
							}

							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}

						} catch (Exception e) {
							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
						}

					} else {
						Log.i("devlog", "收藏返回：t== " + t.toString());
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
					}
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (DialogUtils.isShowWaitDialog()) {
						DialogUtils.dismissDialog();
					}
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
	}

	/**
	 * ************************** 取消收藏歌曲
	 * 
	 * @param pos
	 */
	public void cancelFavoriteSong(final int pos) {
		// Mirrors favoriteSong, but sends only the user, provider and song id; success sets tag
		// "0".
		if (Constants.isLogin || Constants.userMode != null) {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("mobileId", Constants.userMode.getPhone());
			ajaxParams.put("providerCode", proCode);
			if ("-2".equals(dyColumnId)) {
				ajaxParams.put("songId", fsongId);
			} else {
				ajaxParams.put("songId", songlist.get(pos).getSongId());
			}

			String url = HttpClentLinkNet.getInstants().getCancelFavoriteUrl();

			HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, ajaxParams, new AjaxCallBack() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					if (t != null && StringUtils.isNotEmpty(t.toString())) {
						String js = t.toString();
						try {
							JSONObject cp = new JSONObject(js);
							String ret = cp.getString("rt");
							if ("1".equals(ret)) {
								if (!"-2".equals(dyColumnId)) {
									int i = pos + 1;
									songlist.get(i - 1).setFavoriteId("-1");
									songlist.get(i - 1).setFavorite(false);
									boxAdapter.notifyDataSetChanged();
								}
								favoriteImg.setBackgroundResource(R.drawable.play_favorite_no_select);
								favoriteImg.setClickable(true);
								favoriteImg.setTag("0");

								DeviceDisplay device = FrameService.getCurrentDevice(devid, false);
								if (device != null && !device.offLine) {
									DyDataSync();
								}

								Toast.makeText(PlayMainActivity.this, "已取消收藏！", Toast.LENGTH_LONG).show();
							}

							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
						} catch (Exception e) {
							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
						}
					} else {
						Log.i("devlog", "取消收藏返回：t== " + t.toString());
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
					}
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (DialogUtils.isShowWaitDialog()) {
						DialogUtils.dismissDialog();
					}
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
	}

	/**
	 * Runs the device's channel sync off the UI thread.
	 */
	private void DyDataSync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceControlImpl.getInstance(devid).setChannelSync();
			}
		}).start();
	}

	/****************************************** 请求收藏情况接口 ******************************************/
	public void checkFavorite(String providerCode, String songId) {
		// Asks whether a song is a favourite: rt "1" sets tag "1", rt "2" sets "0", and other
		// values leave the button as it is. Parse errors are ignored.
		if (Constants.isLogin || Constants.userMode != null) {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("mobileId", Constants.userMode.getPhone());
			ajaxParams.put("providerCode", providerCode);
			ajaxParams.put("songId", songId);

			String url = HttpClentLinkNet.getInstants().getCheckFavoriteUrl();

			HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, ajaxParams, new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					if (t != null && StringUtils.isNotEmpty(t.toString())) {
						String js = t.toString();
						try {
							JSONObject cp = new JSONObject(js);
							String ret = cp.getString("rt");
							if ("1".equals(ret)) {// 已收藏
								favoriteImg.setBackgroundResource(R.drawable.play_favorite_select);
								favoriteImg.setClickable(true);
								favoriteImg.setTag("1");
							} else if ("2".equals(ret)) {// 未收藏
								favoriteImg.setBackgroundResource(R.drawable.play_favorite_no_select);
								favoriteImg.setClickable(true);
								favoriteImg.setTag("0");

							}

							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
						} catch (Exception e) {

						}
					}
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
	}

	/****************************************** 请求评分接口 ******************************************/
	public void rateScore(final String score, final String content) {
		// Posts the score and text for the current song. On rt "1" the rating icon changes and fen
		// is set, so later taps open the comment screen instead of the dialog.
		if (Constants.isLogin || Constants.userMode != null) {
			String songId = findCurMusicId();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("mobileId", Constants.userMode.getPhone());
			ajaxParams.put("deviceId", SharePreferenceDataUtil.getSharedStringData(this, "devid"));
			ajaxParams.put("albumId", oldZjId);
			ajaxParams.put("songId", songId);
			ajaxParams.put("content", content);
			ajaxParams.put("score", score);
			LogUtils.i("-------打分--Params-" + ajaxParams.toString());
			String url = HttpClentLinkNet.getInstants().setStartRatingUrl();

			HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, ajaxParams, new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					if (t != null && StringUtils.isNotEmpty(t.toString())) {
						String js = t.toString();
						LogUtils.i("-------打分---" + js);
						try {
							JSONObject cp = new JSONObject(js);
							String ret = cp.getString("rt");

							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
							if (ret.equals("1")) {
								Toast.makeText(PlayMainActivity.this, "评分成功！", Toast.LENGTH_LONG).show();
								pingfenImg.setBackgroundResource(R.drawable.pingfenok_img);
								setFen(score);

							} else {
								Toast.makeText(PlayMainActivity.this, "评分失败！", Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}

						}

					} else {
						Log.i("devlog", "收藏返回：t== " + t.toString());
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
					}
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (DialogUtils.isShowWaitDialog()) {
						DialogUtils.dismissDialog();
					}

					super.onFailure(t, errorNo, strMsg);

				}
			});
		} else {
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/****************************************** 请求查询该歌曲是否打分过 ******************************************/
	public void checkStartRaing(String devid, String oldZjId, String songId) {
		// Looks up the user's rating for a song and stores rt, des, score and content. rt "1" sets
		// checked, which stops the repeated lookup, and the icon shows rated unless the score is
		// the text "null". onFailure shows the unrated icon.
		if (Constants.isLogin || Constants.userMode != null) {
			LogUtils.i("--------songId2---> " + songId);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("mobileId", Constants.userMode.getPhone());
			ajaxParams.put("deviceId", SharePreferenceDataUtil.getSharedStringData(this, "devid"));
			ajaxParams.put("albumId", oldZjId);
			ajaxParams.put("songId", songId);

			LogUtils.i("--------ajaxParams---> " + ajaxParams);
			String url = HttpClentLinkNet.getInstants().getCheckStartRaingUrl();

			HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, ajaxParams, new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					if (t != null && StringUtils.isNotEmpty(t.toString())) {
						String js = t.toString();
						LogUtils.i("-------获取歌曲打分情况--> " + js);
						try {
							JSONObject cp = new JSONObject(js);
							String ret = cp.getString("rt");
							setRet(ret);

							String des = cp.getString("des");
							setDes(des);

							String fen = cp.getString("score");
							setFen(fen);

							String txt = cp.getString("content");
							setTxt(txt);

							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
							if (getRet().equals("1")) {
								checked = true;
								if (!fen.equals("null")) {
									pingfenImg.setBackgroundResource(R.drawable.pingfenok_img);
								} else {
									pingfenImg.setBackgroundResource(R.drawable.pingfen_img);
								}
							} else {
								pingfenImg.setBackgroundResource(R.drawable.pingfen_img);
							}
						} catch (Exception e) {
							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
						}
					} else {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
					}
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					pingfenImg.setBackgroundResource(R.drawable.pingfen_img);
				}
			});
		}
	}

	/**
	 * 查找正在播放歌曲Id
	 */
	public String findCurMusicId() {
		// Scans songlist for the song whose index equals curIndex and returns "" when it is not on
		// the loaded page or curIndex is "-1". If several match, the last one wins.
		String id = "";

		if (songlist != null) {
			for (int i = 0; i < songlist.size(); i++) {
				if (!"-1".equals(curIndex)) {
					if (songlist.get(i).getIndex().equals(curIndex)) {
						id = songlist.get(i).getSongId();
					}
				}
			}
		}
		return id;
	}

	/**
	 * 查找正在播放歌曲名称
	 */
	public String findCurSongName() {
		// Same scan as findCurMusicId, returning the song name.
		String songName = "";
		if (songlist != null) {
			for (int i = 0; i < songlist.size(); i++) {
				if (!"-1".equals(curIndex)) {
					if (songlist.get(i).getIndex().equals(curIndex)) {
						songName = songlist.get(i).getSongName();
					}
				}
			}
		}
		return songName;
	}

}
