/*
 * Shows one album's song list, pages through it from the server, and sends play, subscribe and
 * favorite commands for it to the current device. LoadFram reads the intent extras and binds
 * views, InitView fills the header and wires the callbacks, and every onResume reloads the current
 * page through getXiangQingReq, whose result lands in setXiangQingData. Taps start a PlayList
 * task, which builds a short song JSON window on the UI thread and sends the play command in the
 * background. The subscribe button goes through deviceState, then the saved device password check
 * (checkPwd), then sendDy. Play broadcasts from PlayMsgPbiReceiver keep the highlighted song in
 * step with the device.
 */
package com.dravovel.tbyt.single;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.hzlh.cloudbox.model.PlaybackInfo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dravovel.tbyt.CntCenteApp;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.choiceness.AlbumTimeMode;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.image.ImageLoader;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.main1.MainActivity;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.RequestParam;
import com.dravovel.tbyt.mode.SingleSong;
import com.dravovel.tbyt.play.PlayPointsUtil;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.setting.PwdParseDataUtil;
import com.dravovel.tbyt.util.CheckPassWordUtil;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.ImageUtil;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.SongJsonUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.Util;
import com.dravovel.tbyt.view.BottomView;
import com.dravovel.tbyt.view.DialogShow;
import com.dravovel.tbyt.view.DrawerMenuView;
import com.dravovel.tbyt.view.ICallBack;
import com.dravovel.tbyt.view.PwdInputDialog;
import com.dravovel.tbyt.view.TopView;
import com.dravovel.tbyt.view.pull.XListView1;
import com.dravovel.tbyt.wxapi.WXEntryActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, item-click, pull-to-refresh and raw-touch listener, so the fields
 * below are shared by all of these callbacks, the async tasks and the HTTP callbacks, and all of
 * them run on the UI thread except doInBackground and the explicit worker threads.
 */
public class SingleActivity extends CActivity implements View.OnClickListener, XListView1.IXListViewListener,
        AdapterView.OnItemClickListener, XListView1.ListViewHandleEvent {

    /**
     * Seeded from intent extras in LoadFram; zjName, zjPic and songCount are then overwritten from
     * retMap by every successful details load.
     */
    private String zjName;
    private String zjId;
    private String zjPic;
    private String providerCode;
    private String columnId;

    private XListView1 single_song_lv;
    private LinearLayout single_play_iv;
    private TextView zhuanji_name_single;
    private TextView zhuanji_count_single;
    /**
     * The adapter holds this same list object, so setXiangQingData clears and refills it in place
     * rather than replacing it, and then calls notifyDataSetChanged.
     */
    private ArrayList<SingleSong> songlist = new ArrayList<SingleSong>();
    private SingleAdapter singleAdapter;
    private ImageView single_pic_iv;
    /**
     * Only distinguishes the first successful details load; both paths dismiss the wait dialog.
     */
    private boolean first = true;
    /**
     * Matched against each loaded page by songId and providerCode to carry favoriteId onto songs;
     * nothing in this class adds to it.
     */
    private List<SingleSong> favoritelist = new ArrayList<SingleSong>();
    private LinearLayout loadFailLly;// 加载失败的布局

    private ImageView p_icon;
    /**
     * Touch point on p_icon plus 15 px, used as the fly-to-player animation start when the whole
     * album is played.
     */
    private int zjX;
    private int zjY;
    private String isTime = "";// 非"0"且非空时按时间播放

    private boolean isDy = false;// 是否订阅此专辑
    private boolean playZhuangji = false;
    private boolean isFirst = true;
    private String soncount;
    private int playTime;
    /**
     * -1 = no paging action yet, 1 = last request came from onRefresh, 0 = from onLoadMore; the
     * details failure path uses it to step pageIndex back.
     */
    private byte upAction = -1;
    private String songCount = "0";
    /**
     * Position in songlist of the tapped song, or 0 when the whole album is played;
     * PlayList.onPreExecute uses it to choose which songs go into songsJson.
     */
    private int pressIndex;
    /**
     * Rebuilt by every PlayList run as {"con":[ ... ]}, holding up to five songs, and sent to
     * playSpecial.
     */
    private String songsJson = "";
    private String providerName;
    private PlayMsgPbiReceiver pbiReceiver;
    private ImageView dj_play;
    /**
     * True while a list touch is still a tap: set on ACTION_DOWN, cleared once the finger moves
     * more than 10 px vertically.
     */
    private boolean dj;
    private int startX;
    private int moveY;
    private int endX;
    private int endY;
    /**
     * Vertical offset from R.dimen.single_interval, added to the tap's Y to give the start height
     * of the item-play animation.
     */
    private int interval;
    protected SlidingMenu side_drawer;
    private DrawerMenuView menu;
    private int startY;
    /**
     * Start Y for the item-play animation, written only on a tap's ACTION_UP (interval + startY).
     */
    private int tempStartH;
    private BottomView bottomView;
    private TopView topView;
    private ImageView dyImg;
    /**
     * Password input dialog; created lazily in checkPwd on the first failed check and reused by
     * the retry path, which assumes it already exists.
     */
    private PwdInputDialog dialog = null;
    private DisplayMetrics dm;
    private FrameLayout singleTipsFly;
    private View singleTipsView;
    private View singleTipsBgView;
    /**
     * Forgot-password dialog that asks for the last six characters of devId; closed by
     * canelPwdData on success.
     */
    private PwdInputDialog fdialog;

    /**
     * Header values of the last details response: columnName, logoUrl, subscribeId, count and
     * isSubscribe.
     */
    private HashMap<String, String> retMap;
    /**
     * Subscription id from the details response; playDingyueSpecial takes it instead of the song
     * JSON when the album is subscribed.
     */
    private String dyId;
    private boolean isTab;
    private DeviceDisplay dd;
    private boolean isOffLine;
    /**
     * Zero-based page number sent as pageIndex; onRefresh steps it down and onLoadMore steps it
     * up, at 20 songs per page.
     */
    private int pageIndex = 0;
    private String devId;

    private ImageLoader mImageLoader;
    /**
     * Last successful details result; handler message 1001 checks its list to choose between the
     * list and the failure layout.
     */
    private JsonResult<SingleSong> jr;

    /**
     * Password last read from preferences or typed into the dialog, passed to CheckPassWordUtil.
     */
    private String pwdT = "";

    /**
     * Built as an activity field, so it is bound to the main looper; loadFail posts here so that
     * view visibility changes run on the UI thread even when the timeout callback fires elsewhere.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Toggles the soft keyboard with HIDE_NOT_ALWAYS.
                case 1000:
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                // After a failure the list stays visible when an earlier load already gave songs;
                // only an empty or missing jr shows the failure layout.
                case 1001:
                    if (jr != null && jr.getList().size() > 0) {
                        loadFailLly.setVisibility(View.GONE);
                        single_song_lv.setVisibility(View.VISIBLE);
                    } else {
                        loadFailLly.setVisibility(View.VISIBLE);
                        single_song_lv.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Depends on LoadFram having run first, since it uses mImageLoader and the views found there;
     * it shows the intent's picture and name, binds the adapter and wires the favorite, top-bar
     * and bottom-bar callbacks.
     */
    @Override
    protected void InitView() {

        if (!StringUtils.isEmpty(zjPic)) {
            mImageLoader.addTask(zjPic, single_pic_iv);
        }

        if (!StringUtils.isEmpty(zjName)) {
            zhuanji_name_single.setText(zjName);
        }

        single_song_lv.setPullLoadEnable(true);
        single_song_lv.setPullRefreshEnable(true);
        single_song_lv.setXListViewListener(this, 2);

        // Replaces the field list before the adapter is built, so the adapter and the data loads
        // share this instance from here on.
        songlist = new ArrayList<SingleSong>();
        singleAdapter = new SingleAdapter(this, songlist);
        single_song_lv.setAdapter(singleAdapter);
        single_song_lv.setClickable(true);
        single_song_lv.setFocusable(true);
        single_song_lv.setOnItemClickListener(this);

        // The favorite toggle only opens a wait dialog and picks the request; favoriteSong and
        // cancelFavoriteSong dismiss that dialog on every outcome.
        singleAdapter.setFavoriteSong(new SingleAdapter.FavoriteSong() {

            @Override
            public void onClickFavoriteSong(int pos, boolean isFavorite) {
                // Needs both the login flag and a user model, because the requests send the user's
                // phone as mobileId.
                if (Constants.isLogin && Constants.userMode != null) {
                    if (!DialogUtils.isShowWaitDialog()) {
                        DialogUtils.showWaitDialog(SingleActivity.this, "加载中...", -1L);
                    }
                    if (isFavorite) { // 收藏
                        favoriteSong(pos);
                    } else { // 取消收藏
                        cancelFavoriteSong(pos);
                    }
                } else {
                    Toast.makeText(SingleActivity.this, "请先登录", Toast.LENGTH_LONG).show();
                }
            }

        });

        topView = (TopView) findViewById(R.id.single_top_view);
        // The menu button toggles the sliding drawer; it does nothing while side_drawer is still
        // null.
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

        // Only the first three characters matter, and only when providerCode is longer than three:
        // "260123" gives code "260", while "260" itself leaves code empty and falls through to the
        // last branch unchanged.
        String code = "";
        if (StringUtils.isNotEmpty(providerCode) && providerCode.length() > 3) {
            code = providerCode.substring(0, 3);
        }

        // Tab launches always pass "-2"; otherwise a "260" prefix is cut to just "260", and any
        // other code is passed whole.
        if (isTab) {
            topView.setProCode("-2");
        } else if ("260".equals(code)) {
            topView.setProCode(code);
        } else {
            topView.setProCode(providerCode);
        }

        bottomView = (BottomView) findViewById(R.id.single_bottom_view);
        bottomView.setFlag(-1);
        bottomView.setCallback(new BottomView.BottomCallBack() {

            // Sends the album to WXEntryActivity; the thumbnail is the cached album bitmap scaled
            // to 75x75 and turned into bytes, and it stays null when no bitmap is cached.
            @Override
            public void onShareClick() {

                ImageLoader imgLoader = ImageLoader.getInstance(SingleActivity.this);
                byte[] picData = null;
                if (StringUtils.isNotEmpty(zjPic)) {
                    Bitmap bp = imgLoader.getBitmap(zjPic);
                    if (bp != null) {
                        picData = Util.bmpToByteArray(ImageUtil.zoomBitmap(bp, 75, 75), false);
                    }
                }

                Intent intent = new Intent(SingleActivity.this, WXEntryActivity.class);
                intent.putExtra("sendtype", 3);
                intent.putExtra("providercode", providerCode);
                intent.putExtra("pid", zjId);
                intent.putExtra("wxshare", zjName);
                intent.putExtra("picdata", picData);
                startActivity(intent);

            }

            @Override
            public void onHomeClick() {
                Intent intent = new Intent(SingleActivity.this, MainActivity.class);
                // CLEAR_TOP drops the activities above an existing MainActivity, and finish
                // removes this one as well.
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
    }

    /**
     * Binds the layout and views, computes the animation target, reads the intent extras and the
     * device state, registers the play broadcast receiver and sets up the first-run tips overlay.
     */
    @Override
    protected void LoadFram() {

        setContentView(R.layout.single_song_lly);
        mImageLoader = ImageLoader.getInstance(this);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The fly animation ends near the top right corner: 50 px in from the right edge and 20 px
        // from the top.
        endX = dm.widthPixels - 50;
        endY = 20;
        interval = (int) getResources().getDimension(R.dimen.single_interval);
        dj_play = (ImageView) findViewById(R.id.sdj_play);
        single_song_lv = (XListView1) findViewById(R.id.single_song_lv);
        single_song_lv.setLVHE(this);
        single_song_lv.setNoreset(false);
        single_play_iv = (LinearLayout) findViewById(R.id.single_play_iv);
        single_play_iv.setOnClickListener(this);
        dyImg = (ImageView) findViewById(R.id.dy_img);
        single_pic_iv = (ImageView) findViewById(R.id.single_pic_iv);
        loadFailLly = (LinearLayout) findViewById(R.id.load_fail_lly);
        loadFailLly.setOnClickListener(this);
        p_icon = (ImageView) findViewById(R.id.p_icon);
        p_icon.setOnClickListener(this);

        // Only records the touch point and returns false, so the same press still reaches onClick
        // for p_icon.
        p_icon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                zjX = (int) event.getX() + 15;
                zjY = (int) event.getY() + 15;

                return false;
            }
        });

        devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
        // A missing device counts as offline, which skips the DyDataSync calls after subscription
        // and favorite changes.
        dd = FrameService.getCurrentDevice(devId, false);
        if (dd != null) {
            isOffLine = dd.isOffLine();
        } else {
            isOffLine = true;
        }
        single_pic_iv.setOnClickListener(this);
        Intent intent = getIntent();
        zjId = intent.getStringExtra("zjId");
        zjName = intent.getStringExtra("zjName");
        zjPic = intent.getStringExtra("zjPic");
        providerCode = intent.getStringExtra("providerCode");
        isTab = intent.getBooleanExtra("isTab", false);
        // The extra is read under the key "clumnId"; callers must use that exact key, and columnId
        // is only used in the album-time request.
        columnId = intent.getStringExtra("clumnId");
        isTime = intent.getStringExtra("isTime");
        providerName = intent.getStringExtra("providerName");
        soncount = intent.getStringExtra("soncount");
        playTime = intent.getIntExtra("playTime", 0);
        zhuanji_count_single = (TextView) findViewById(R.id.zhuanji_count_single);

        if (!StringUtils.isEmpty(soncount)) {
            zhuanji_count_single.setText(soncount + "首曲目");
        }

        zhuanji_name_single = (TextView) findViewById(R.id.zhuanji_name_single);

        // Paired with unregisterReceiver in onDestroy; registering twice without that pairing
        // would leak the receiver.
        pbiReceiver = new PlayMsgPbiReceiver();
        IntentFilter pbiFilter = new IntentFilter("android.playmsg.pbi");
        registerReceiver(pbiReceiver, pbiFilter);
        // isFirst is still true here, so the drawer is built once now; onResume rebuilds it with
        // reload=true on later resumes.
        if (isFirst) {
            menu = DrawerMenuView.getInstants();
            initSlidingMenu(false);
        }

        singleTipsFly = (FrameLayout) findViewById(R.id.single_tips_fly);
        singleTipsView = findViewById(R.id.single_tips_view);
        singleTipsBgView = findViewById(R.id.single_tips_bg_view);

        // The "istips" preference hides the overlay for good once the user has tapped
        // singleTipsView.
        boolean tipsShown = SharePreferenceDataUtil.getSharedBooleanData(this, "istips");
        if (tipsShown) {
            singleTipsFly.setVisibility(View.GONE);
        } else {
            singleTipsFly.setVisibility(View.VISIBLE);
        }

        singleTipsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                singleTipsFly.setVisibility(View.GONE);
                SharePreferenceDataUtil.setSharedBooleanData(SingleActivity.this, "istips", true);
            }
        });

        // The empty listener makes the overlay's background consume clicks so they do not reach
        // the views beneath it.
        singleTipsBgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Stores the drawer returned by the shared DrawerMenuView so that the top-bar toggle and
     * onKeyDown can use it.
     */
    protected void initSlidingMenu(final boolean reload) {
        side_drawer = menu.initSlidingMenu(this, reload, false);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registerReceiver call made in LoadFram.
        unregisterReceiver(pbiReceiver);
        super.onDestroy();
    }

    /**
     * Three click paths: retry loading the current page, play the whole album, or start the
     * subscribe flow through deviceState.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_fail_lly:
                // Retries with the current pageIndex, so the failed page is asked for again.
                getXiangQingReq(providerCode, zjId, devId, pageIndex);
                break;
            case R.id.single_pic_iv:
            case R.id.p_icon:
                if (DeviceState.isDeviceState(this)) {

                    if (songlist != null && songlist.size() > 0) {
                        // pressIndex 0 makes PlayList send the first three songs, and playZhuangji
                        // makes the animation start from zjX/zjY.
                        pressIndex = 0;
                        playZhuangji = true;
                        // With no isTime or "0" the album starts at song index 1 with the intent's
                        // playTime; any other value asks the server which song to start from in
                        // getAlbumTime.
                        if ("0".equals(isTime) || StringUtils.isEmpty(isTime)) {
                            new PlayList().execute(1, playTime);
                        } else {
                            getAlbumTime();
                        }
                    }
                }
                break;
            // Despite the view name, this click leads to subscribe or unsubscribe once the device
            // and password checks pass.
            case R.id.single_play_iv:
                deviceState();
                break;
        }

    }

    /**
     * Feeds onItemClick's animation: a tap is a down and up without more than 10 px of vertical
     * movement, and only then does tempStartH get updated.
     */
    @Override
    public void handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dj = true;
            startX = (int) event.getX();
            startY = (int) event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveY = (int) event.getY();
            // Example: down at y=200, move to y=215 gives a difference of 15 > 10, so the gesture
            // counts as a scroll and tempStartH keeps its old value.
            if (Math.abs((moveY - startY)) > 10) {
                dj = false;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP && dj) {
            // Example: startY=300 with interval=40 gives an animation start height of 340.
            tempStartH = interval + startY;
        }
    }

    /**
     * pos counts one leading row in the list, so the song sits at pos-1; the device must pass
     * DeviceState.isDeviceState first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        if (DeviceState.isDeviceState(this)) {
            // The song's own index string, not its list position, is sent as the play index; it
            // must be numeric or Integer.valueOf throws.
            int songIndex = Integer.valueOf(songlist.get(pos - 1).getIndex());
            pressIndex = pos - 1;
            playZhuangji = false;
            new PlayList().execute(songIndex, playTime);
        }
    }

    /**
     * Builds one song object by string concatenation; only the name is URL-encoded, so quotes in
     * it cannot break the JSON, while the URLs go in raw and songId and index go in unquoted and
     * must already be valid JSON values.
     */
    public String genJsonStr(SingleSong ss) {

        String tempN = "";
        try {
            // The UTF-8 charset is always present on the platform, so the catch only keeps the
            // empty default.
            tempN = URLEncoder.encode(ss.getSongName(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String reStr = "{";
        reStr += "\"songId\":" + ss.getSongId() + ",";
        reStr += "\"index\":" + ss.getIndex() + ",";
        reStr += "\"songName\":" + "\"" + tempN + "\"" + ",";
        reStr += "\"playUrl\":" + "\"" + ss.getPlayUrl() + "\"" + ",";
        reStr += "\"picUrl\":" + "\"" + ss.getPicUrl() + "\"";
        reStr += "}";

        return reStr;

    }

    /**
     * Builds newline-separated key:value text from the album fields plus the given song JSON,
     * index and play time.
     */
    public String genParamper(String json, String index, String ptime) {
        return "providerCode:" + providerCode + "\n" + "providerName:" + providerName + "\n" + "columnId:" + zjId + "\n"
                + "columnName:" + zjName + "\n" + "count:" + songCount + "\n" + "songList:" + json + "\n" + "index:" + index
                + "\n" + "playTime:" + ptime + "\n";
    }

    /**
     * onPreExecute builds songsJson on the UI thread from songlist and pressIndex, doInBackground
     * sends the play command with params[0] as the song index and params[1] as the play time, and
     * onPostExecute animates and refreshes.
     */
    public class PlayList extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (!DialogUtils.isShowWaitDialog()) {
                DialogUtils.showWaitDialog(SingleActivity.this, "加载中...", -1L);
            }

            // Starts the wrapper; every branch below must close it with "]}", or songsJson stays
            // unterminated.
            songsJson = "{\"con\":[";
            if (songlist != null && songlist.size() > 0) {
                // providerName is taken from the first loaded song, replacing the intent value, so
                // later encoding in doInBackground uses it.
                providerName = songlist.get(0).getProviderName();
            }
            // pressIndex 0 covers both the whole-album play and a tap on the first song: up to the
            // first three songs are sent, e.g. two songs give a two-item array that closes after
            // the second.
            if (pressIndex == 0) {
                try {
                    // With more than three songs it stops at three, closing after i == 2; exactly
                    // three falls to the else loop, which gives the same three.
                    if (songlist.size() > 3) {
                        for (int i = 0; i < 3; i++) {
                            SingleSong ss = songlist.get(i);
                            if (i != 2) {
                                songsJson += genJsonStr(ss) + ",";
                            } else {
                                songsJson += genJsonStr(ss) + "]}";
                            }
                        }
                    } else {
                        for (int i = 0; i < songlist.size(); i++) {
                            SingleSong ss = songlist.get(i);
                            if (i != (songlist.size() - 1)) {
                                songsJson += genJsonStr(ss) + ",";
                            } else {
                                songsJson += genJsonStr(ss) + "]}";
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The window runs from pressIndex-3 to pressIndex+1, each part added only if
                    // its index is in range; example: pressIndex 4 in a 10-song list joins songs
                    // 1, 2, 3, 4 and 5, closing after 5.
                    if ((pressIndex - 2 - 1) >= 0) {
                        SingleSong ss = songlist.get(pressIndex - 2 - 1);
                        songsJson += genJsonStr(ss) + ",";
                    }
                    if ((pressIndex - 1 - 1) >= 0) {
                        SingleSong ss2 = songlist.get(pressIndex - 1 - 1);
                        songsJson += genJsonStr(ss2) + ",";
                    }
                    if ((pressIndex - 1) >= 0) {
                        if (pressIndex == songlist.size()) {
                            SingleSong ss3 = songlist.get(pressIndex - 1);
                            songsJson += genJsonStr(ss3) + "]}";
                        } else {
                            SingleSong ss3 = songlist.get(pressIndex - 1);
                            songsJson += genJsonStr(ss3) + ",";
                        }
                    }
                    // When the tapped song is the last one (pressIndex+1 == size) the array closes
                    // on it and the pressIndex+1 step below is skipped.
                    if (pressIndex != songlist.size()) {
                        if ((pressIndex + 1) == songlist.size()) {
                            SingleSong ss4 = songlist.get(pressIndex);
                            songsJson += genJsonStr(ss4) + "]}";
                        } else {
                            SingleSong ss4 = songlist.get(pressIndex);
                            songsJson += genJsonStr(ss4) + ",";
                        }
                    }
                    // Any out-of-range get falls into the catch, which leaves songsJson
                    // unterminated but still lets the play request run.
                    if (((pressIndex + 1) <= songlist.size()) && ((pressIndex + 1) != songlist.size())) {
                        SingleSong ss5 = songlist.get(pressIndex + 1);
                        songsJson += genJsonStr(ss5) + "]}";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
            LogUtils.i("-------songsJson-------" + songsJson.toString());

        }

        /**
         * Runs off the UI thread; returns false when there is no current device or when the device
         * call throws.
         */
        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean suc = false;
            String deviceId = SharePreferenceDataUtil.getSharedStringData(SingleActivity.this, "devid");
            // Assigns the device field used here on every run, so the device is looked up again
            // from the saved "devid" each time.
            device = FrameService.getCurrentDevice(deviceId, false);
            if (device != null && device.getDevice() != null) {
                // If encoding fails these stay empty strings and the request still goes out.
                String encodedProviderName = "";
                String encodedZjName = "";
                try {
                    encodedProviderName = URLEncoder.encode(providerName, "utf-8");
                    encodedZjName = URLEncoder.encode(zjName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (songlist != null) {
                    try {
                        String str = "";
                        // The subscription state lives in dyImg's tag ("0" or "1"), set by
                        // setXiangQingData and the subscribe callbacks; a missing tag counts as
                        // subscribed and routes to playDingyueSpecial.
                        if (dyImg != null) {
                            Object tag = dyImg.getTag();
                            if (tag != null) {
                                str = tag.toString();
                            }
                        }

                        // 如果是0表示没有订阅专辑，否则都是已经订阅了专辑
                        if (StringUtils.isNotEmpty(str) && "0".equals(str)) {
                            suc = DeviceControlImpl.getInstance(device.getDevice().getDeviceid()).playSpecial(providerCode, encodedProviderName,
                                    zjId, encodedZjName, songsJson, params[0], params[1], songCount);
                        } else {
                            // 订阅专辑播放
                            suc = DeviceControlImpl.getInstance(device.getDevice().getDeviceid()).playDingyueSpecial(dyId,
                                    params[0], params[1]);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            return suc;
        }

        /**
         * Only a successful send saves type "2", flies dj_play to the corner, requests play points
         * and redraws the list; a failure shows a message. The wait dialog is dismissed either
         * way.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {

                SharePreferenceDataUtil.setSharedStringData(SingleActivity.this, "type", "2");
                // Item plays start the animation at the last tap point (startX, tempStartH); album
                // plays start at the p_icon touch point.
                if (!playZhuangji) {
                    startAnimation(dj_play, startX, tempStartH, endX, endY, 1000L);
                } else {
                    startAnimation(dj_play, zjX, zjY, endX, endY, 1000L);
                }
                if (Constants.isLogin && Constants.userMode != null) {
                    PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), zjId, "0");
                }
                if (songlist != null) {
                    singleAdapter.notifyDataSetChanged();
                }
            } else {
                DialogShow.showMessage(SingleActivity.this, "播放失败");
                Log.i("dbgA", "播放专辑失败...");
            }

            // Dismissal is guarded because the dialog may already be closed by another callback.
            if (DialogUtils.isShowWaitDialog()) {
                DialogUtils.dismissDialog();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Takes its id from the application's registry under the name "SingleActivity".
     */
    @Override
    protected void setId() {
        this.id = CntCenteApp.getApplication().getActivityId("SingleActivity");
    }

    @Override
    public void finish() {
        super.finish();
        Log.i("dbgB", "SingleActivity finish()...");
    }

    /**
     * 订阅专辑
     */

    public void DingYue() {
        // Posts the subscribe request; the result is parsed by parsePingDao and handled in
        // addDingYueCallBack on the callback thread.
        String deviceId = SharePreferenceDataUtil.getSharedStringData(SingleActivity.this, "devid");
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("deviceId", deviceId);
        ajaxParams.put("providerCode", providerCode);
        ajaxParams.put("columnId", zjId);
        ajaxParams.put("columnName", zjName);
        // Needs at least one loaded song, which sendDy checks before calling this.
        ajaxParams.put("playUrl", songlist.get(0).getPlayUrl());

        // A guest sends an empty phone value.
        String phone = "";
        if (Constants.isLogin && Constants.userMode != null) {
            phone = Constants.userMode.getPhone();
        }
        ajaxParams.put("phone", phone);

        // 订阅频道
        String url = HttpClentLinkNet.getInstants().getAddPingDaoPath();
        HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, ajaxParams, new AjaxCallBack<Object>() {

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(Object t) {
                if (t != null) {
                    Log.i("test", "订阅频道返回:   " + t.toString());
                    addDingYueCallBack(parsePingDao(t.toString()));
                } else {
                    Log.i("dbgA", "订阅频道返回:   返回null ");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * A null object means the reply could not be parsed into rt/des; only the log line runs then,
     * and the button is not made clickable again.
     */
    private void addDingYueCallBack(Object obj) {
        if (obj == null) {
            Log.e("error", "增加订阅返回*****null... ");
        } else {

            // The map comes from parsePingDao, so the unchecked cast holds and rt is a String.
            String rt = (String) ((HashMap<String, Object>) obj).get("rt");
            if ("1".equals(rt)) {
                DialogShow.showMessage(this, "订阅成功");
                dyImg.setBackgroundResource(R.drawable.cancel_subscribe);
                dyImg.setTag("1");
                Log.i("dbgC", "111111111====取消订阅=========1=======true");
                isDy = true;
                // Success flips the tag to "1" and isDy to true, reloads the current page so that
                // subscribeId is refreshed, and tells an online device to sync.
                getXiangQingReq(providerCode, zjId, devId, pageIndex);
                if (!isOffLine) {
                    DyDataSync();
                }
            } else {
                DialogShow.showMessage(this, "订阅失败");
            }
            // Makes the play/subscribe button clickable again after any parsed reply, success or
            // not.
            single_play_iv.setClickable(true);
        }
    }

    /**
     * 取消订阅
     */

    public void CancelDingYue() {
        String deviceId = SharePreferenceDataUtil.getSharedStringData(SingleActivity.this, "devid");
        // The unsubscribe call puts deviceId, providerCode and zjId as path segments after the
        // base path.
        String url = HttpClentLinkNet.getInstants().getCancelPingDaoPath() + deviceId + "/" + providerCode + "/" + zjId;
        HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(Object t) {
                if (t != null) {
                    Log.i("test", "取消订阅返回:   " + t.toString());
                    cancelDingYueCallBack(parseCancelDingYue(t.toString()));
                } else {
                    Log.i("dbgA", "取消订阅返回:  返回null ");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

    }

    /**
     * Mirror of addDingYueCallBack: success sets the tag to "0" and isDy to false, then reloads
     * and syncs.
     */
    private void cancelDingYueCallBack(Object obj) {
        if (obj == null) {
            Log.e("error", "取消订阅返回#####null...");
        } else {
            String rt = (String) ((HashMap<String, Object>) obj).get("rt");
            if ("1".equals(rt)) {
                DialogShow.showMessage(this, "取消订阅成功");
                dyImg.setBackgroundResource(R.drawable.subscribe);
                dyImg.setTag("0");
                isDy = false;
                Log.i("dbgC", "222222222====订阅专辑=========0=======false");
                getXiangQingReq(providerCode, zjId, devId, pageIndex);
                if (!isOffLine) {
                    DyDataSync();
                }
            } else {
                DialogShow.showMessage(this, "取消订阅失败");
            }
            single_play_iv.setClickable(true);
        }
    }

    /**
     * 订阅或收藏变更成功后，通知设备同步
     */
    private void DyDataSync() {
        // Runs setChannelSync on a new thread with the devId read in LoadFram, not the value saved
        // later.
        new Thread(new Runnable() {

            @Override
            public void run() {

                DeviceControlImpl.getInstance(devId).setChannelSync();
            }
        }).start();
    }

    /**
     * Returns a map with rt and des, or null when the text is not JSON or lacks either key, since
     * getString throws for a missing key.
     */
    private Object parsePingDao(String str) {
        JSONObject jo;
        HashMap<String, Object> result = null;
        try {
            jo = new JSONObject(str);
            result = new HashMap<String, Object>();
            result.put("rt", jo.getString("rt"));
            result.put("des", jo.getString("des"));
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Same parsing as parsePingDao, used for the unsubscribe reply.
     */
    private Object parseCancelDingYue(String str) {
        JSONObject jo;
        HashMap<String, Object> result = null;
        try {
            jo = new JSONObject(str);
            result = new HashMap<String, Object>();
            result.put("rt", jo.getString("rt"));
            result.put("des", jo.getString("des"));
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 请求专辑详情
     *
     * @param providerCode
     * @param columnId
     * @param devId
     * @param pageInd
     */

    private void getXiangQingReq(String providerCode, String columnId, String devId, int pageInd) {
        // The 10-second wait dialog and its timeout handler are only set up when no dialog is
        // showing; a timeout calls loadFail, which shows the failure layout if nothing has loaded
        // yet.
        if (!DialogUtils.isShowWaitDialog()) {
            DialogUtils.showWaitDialog(this, "加载中...", 10000L);
            // The timeout callback is a static slot on DialogUtils, so the last caller's handler
            // wins.
            DialogUtils.ltt = new LoadingTimeOutImpl();
        }
        RequestParam rp = new RequestParam();
        rp.setPid(columnId);
        rp.setProviderCode(providerCode);
        // The page number goes out as text, e.g. page 2 as "2"; devId is sent only when one is
        // saved.
        rp.setPageIndex(pageInd + "");
        if (StringUtils.isNotEmpty(devId)) {
            rp.setDevId(devId);
        }

        AlbumDetailsUtil albumUtil = new AlbumDetailsUtil();
        // The listener is attached after getAbumDetails is started, and both the success and
        // failure paths report through it.
        albumUtil.getAbumDetails(rp);
        albumUtil.setAlbumdetails(new AlbumDetailsUtil.AlbumDetails() {

            @Override
            public void setAlbumDetails(JsonResult<SingleSong> jsonList, boolean isSuccess) {
                if (isSuccess) {
                    setXiangQingData(jsonList);
                } else {
                    if (DialogUtils.isShowWaitDialog()) {
                        DialogUtils.dismissDialog();
                    }
                    // Moves pageIndex one step the opposite way from the last paging action: a
                    // failed refresh adds one back, a failed load-more takes one off.
                    if (upAction == 1) {
                        pageIndex = pageIndex + 1;
                    } else if (upAction == 0) {
                        pageIndex = pageIndex - 1;
                    }

                    loadFail();
                }
            }
        });
    }

    /**
     * A null result shows the failure layout; otherwise it updates the header fields, the
     * subscription tag, the picture and name, and the songs, then dismisses the wait dialog.
     */
    private void setXiangQingData(JsonResult<SingleSong> obj) {
        String isSubscribe;
        if (obj == null) {
            Log.i("dbgB", "发送详情返回*****null... ");
            single_song_lv.setVisibility(View.GONE);
            loadFailLly.setVisibility(View.VISIBLE);
        } else {
            // Kept in jr so that message 1001 can later judge whether any songs were ever shown.
            jr = obj;
            Log.i("dbgA", "---> 专辑详情：返回个数    ：" + jr.getList().size());
            retMap = jr.getRetMap();
            zjName = retMap.get("columnName");
            zjPic = retMap.get("logoUrl");
            dyId = retMap.get("subscribeId");
            songCount = retMap.get("count");
            isSubscribe = retMap.get("isSubscribe");

            // "-1" and "0" both mean not subscribed; any other value leaves isDy and the tag as
            // they were.
            if ("-1".equals(isSubscribe) || "0".equals(isSubscribe)) {
                isDy = false;
                dyImg.setBackgroundResource(R.drawable.subscribe);
                Log.i("dbgC", "333333333====订阅专辑=========0=======false");
                dyImg.setTag("0");
            } else if ("1".equals(isSubscribe)) {
                isDy = true;
                dyImg.setBackgroundResource(R.drawable.cancel_subscribe);
                Log.i("dbgC", "444444444====取消订阅=========1=======true");
                dyImg.setTag("1");
            }

            if (zjPic != null) {
                mImageLoader.addTask(zjPic, single_pic_iv);
            }
            // Rejects null, empty and the literal text "null", so a bad name from the server does
            // not replace the one shown.
            if (zjName != null && !"".equals(zjName) && zjName.length() > 0 && !"null".equals(zjName)) {
                zhuanji_name_single.setText(zjName);
            }

            // An empty page keeps the songs already on screen rather than clearing the list.
            if (jr.getList().size() != 0) {
                songlist.clear();
                songlist.addAll(jr.getList());
                // For every favorite of this provider, songs with the same songId get favorite set
                // and its favoriteId copied; this is quadratic in the two list sizes.
                for (int i = 0; i < favoritelist.size(); i++) {
                    for (int j = 0; j < songlist.size(); j++) {

                        if (favoritelist.get(i).getProviderCode().equals(providerCode)) {

                            if (favoritelist.get(i).getSongId().equals(songlist.get(j).getSongId())) {
                                songlist.get(j).setFavorite(true);
                                songlist.get(j).setFavoriteId(favoritelist.get(i).getFavoriteId());
                            }
                        }
                    }
                }
            }
            // The count comes from the response, not from the number of songs on this page.
            zhuanji_count_single.setText(songCount + "首曲目");

            singleAdapter.notifyDataSetChanged();

            // Both branches dismiss the wait dialog; the flag is just cleared after the first
            // successful load.
            if (first) {
                if (DialogUtils.isShowWaitDialog()) {
                    DialogUtils.dismissDialog();
                }
                first = false;
            } else {
                if (DialogUtils.isShowWaitDialog()) {
                    DialogUtils.dismissDialog();
                }
            }
        }
    }

    /**
     * Set as DialogUtils.ltt in getXiangQingReq, so a wait dialog that runs out without a reply
     * ends in loadFail.
     */
    public class LoadingTimeOutImpl implements DialogUtils.LoadingTimeOut {
        @Override
        public void loadTimeout() {
            loadFail();
        }
    }

    /**
     * Only posts message 1001; the handler decides which layout to show.
     */
    private void loadFail() {
        Message msg = new Message();
        msg.what = 1001;
        handler.sendMessage(msg);
    }

    /**
     * Moves the view in an arc from (startX, startY) to (endX, endY): X changes at a steady rate
     * and Y speeds up, and the view is visible only while the animation runs.
     */
    public void startAnimation(View view, int startX, int startY, int endX, int endY, long duration) {
        // 组合动画
        AnimationSet set = new AnimationSet(false);

        // x轴方向移动
        TranslateAnimation translateAnimationX = new TranslateAnimation(startX, endX, 0, 0);
        // 匀速运动
        translateAnimationX.setInterpolator(new LinearInterpolator());

        // Coordinates are pixel offsets from the view's laid-out position, so the callers'
        // screen-like values assume the view sits at the layout origin.
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, startY, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());

        // AnimationSet(false) lets each child keep its own interpolator, and the set's duration
        // applies to both children.
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(duration);
        // The listener changes dj_play, not the view argument, so it only matches when the view
        // passed is dj_play, as in onPostExecute.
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
        // 开始动画
        view.startAnimation(set);
    }

    /**
     * Pull-down moves to the previous page; on page 0 it sends no request and upAction keeps its
     * old value.
     */
    @Override
    public void onRefresh(int id) {
        if (pageIndex > 0) {
            pageIndex = pageIndex - 1;
            upAction = 1;
            getXiangQingReq(providerCode, zjId, devId, pageIndex);
        }

    }

    /**
     * 读取已保存的设备密码并进行校验
     */
    public void setActivationData(String devid) {
        // Reads the password saved under devid + "pwd"; both branches run the non-retry check,
        // with an empty password when none is saved.
        pwdT = SharePreferenceDataUtil.getSharedStringData(this, devid + "pwd");
        if (StringUtils.isNotEmpty(pwdT)) {// 密码不为空进行请求操作
            checkPwd(this, pwdT, false);
        } else {
            checkPwd(this, "", false);
        }
    }

    /**
     * Pull-up moves to the next page and reloads it; the page count is songCount rounded up to
     * whole pages of 20.
     */
    @Override
    public void onLoadMore(int id) {
        int pageCount = 0;
        // songCount must be numeric text, otherwise Integer.valueOf throws; it starts as "0" and
        // then comes from the response's count.
        int count = Integer.valueOf(songCount);
        if ((count % 20) == 0) {
            pageCount = count / 20;
        } else {
            pageCount = (count / 20) + 1;
        }

        // Example: count 45 gives 45 % 20 = 5, so pageCount = 2 + 1 = 3; pageIndex moves from 0 to
        // 1 to 2 and stays at 2, though the request is still sent.
        if (pageIndex < pageCount - 1) {
            pageIndex = pageIndex + 1;
        }

        // Marks this as a load-more so that a failed load takes pageIndex back down by one.
        upAction = 0;
        getXiangQingReq(providerCode, zjId, devId, pageIndex);

    }

    /**
     * Back closes an open drawer instead of leaving the screen; the menu key is consumed by
     * returning true without reaching super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
     * Every resume, including the first, reloads the current page, so the first data load happens
     * here and not in LoadFram.
     */
    @Override
    protected void onResume() {

        getXiangQingReq(providerCode, zjId, devId, pageIndex);

        // Skipped on the first resume because LoadFram has just built the drawer; later resumes
        // rebuild it with reload=true.
        if (!isFirst) {
            initSlidingMenu(true);
        }
        isFirst = false;
        super.onResume();
    }

    /**
     * 订阅或取消订阅专辑
     */

    private void sendDy() {
        // Subscribing needs at least one loaded song, because DingYue sends the first song's
        // playUrl.
        if (songlist == null || songlist.size() == 0) {
            DialogShow.showMessage(this, "频道为空，不能订阅。");
        } else {
            if (isDy) {
                CancelDingYue();
            } else {
                DingYue();
            }

        }
    }

    /**
     * Asks the server to turn off the password for this device; canelPwdData handles the parsed
     * reply.
     */
    private void closePwdCheck(final String devId) {
        String url = HttpClentLinkNet.getInstants().getPwdCancelUrl();
        AjaxParams params = new AjaxParams();
        params.put("deviceId", devId);
        HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<Object>() {

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(Object t) {
                if (t != null) {
                    HashMap<String, String> obj = PwdParseDataUtil.paraseActivationResult(String.valueOf(t));
                    canelPwdData(obj, devId);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 处理关闭密码验证的返回结果
     *
     * @param obj
     */

    public void canelPwdData(HashMap<String, String> valueMap, String devid) {
        // On rt "1" it clears the saved password and the setpwd flag for devid, so the next check
        // starts with an empty password, and it closes the forgot-password dialog.
        String rt = valueMap.get("rt");
        if ("1".equals(rt)) {

            if (fdialog != null) {
                fdialog.myDismiss();
            }
            SharePreferenceDataUtil.setSharedStringData(this, devid + "pwd", "");
            SharePreferenceDataUtil.setSharedBooleanData(this, devid + "setpwd", false);
            DialogShow.dialogShow3(this, "提示", "成功！原密码已被重置，密码功能已关闭！", new ICallBack() {

                @Override
                public boolean OnCallBackDispath(boolean bSucceed, Object obj) {
                    return false;
                }
            });
        } else {
            DialogShow.showMessage(this, "取消密码验证失败");
        }
    }

    /**
     * Result "1" proceeds to sendDy; "3" clears the saved password state and also proceeds;
     * anything else asks for a password. The isFirst parameter hides the field of the same name
     * and means "retry from the input dialog".
     */
    public void checkPwd(Context cxt, String pwd, final boolean isFirst) {
        CheckPassWordUtil.getInstance(cxt, pwd).setCallback(new CheckPassWordUtil.CheckPwdCallBack() {

            @Override
            public void checkPwd(String result, String pwd) {
                // On success both the input dialog and the wait dialog opened by the retry are
                // closed before subscribing.
                if ("1".equals(result)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (DialogUtils.isShowWaitDialog()) {
                        DialogUtils.dismissDialog();
                    }
                    sendDy();
                } else if ("3".equals(result)) {
                    // This branch uses the devId field read in LoadFram, not the id deviceState
                    // passed to setActivationData.
                    SharePreferenceDataUtil.setSharedStringData(SingleActivity.this, devId + "pwd", "");
                    SharePreferenceDataUtil.setSharedBooleanData(SingleActivity.this, devId + "setpwd", false);
                    sendDy();
                } else {// 验证失败.错误的密码
                    // A retry reuses the existing dialog and only switches it back to the
                    // input-password state, which needs the dialog built by an earlier non-retry
                    // failure.
                    if (isFirst) {
                        if (DialogUtils.isShowWaitDialog()) {
                            DialogUtils.dismissDialog();
                        }
                        dialog.setCallBackInfo(PwdInputDialog.TYPE_INPUT_PWD);
                    } else {
                        // The first failure builds the input dialog; confirming runs checkPwd
                        // again as a retry with the typed password.
                        dialog = new PwdInputDialog(SingleActivity.this, PwdInputDialog.TYPE_INPUT_PWD);
                        dialog.setOnDialogClickListener(new PwdInputDialog.OnDialogClickListener() {

                            @Override
                            public void onClickConfirmListener(String retInfo) {
                                // The typed password replaces pwdT but is not written back to
                                // preferences here.
                                pwdT = retInfo;
                                SingleActivity.this.checkPwd(SingleActivity.this, pwdT, true);
                                if (!DialogUtils.isShowWaitDialog()) {
                                    DialogUtils.showWaitDialog(SingleActivity.this, "加载中...", -1L);
                                }
                            }

                            @Override
                            public void forgetPwdClick() {
                                fdialog = new PwdInputDialog(SingleActivity.this, PwdInputDialog.TYPE_FORGET_PWD);
                                fdialog.setOnDialogClickListener(new PwdInputDialog.OnDialogClickListener() {

                                    @Override
                                    public void onClickConfirmListener(String retInfo) {
                                        // The forgot-password answer must equal the last six
                                        // characters of devId, compared without case; devId must
                                        // be at least six characters long or substring throws.
                                        String mac = devId.substring((devId.length() - 6), (devId.length()));
                                        if (mac.equalsIgnoreCase(retInfo)) {
                                            closePwdCheck(devId);
                                        } else {
                                            fdialog.setCallBackInfo(PwdInputDialog.TYPE_FORGET_PWD);
                                        }
                                    }

                                    @Override
                                    public void forgetPwdClick() {

                                    }

                                    @Override
                                    public void onClickCancel() {
                                        fdialog.myDismiss();
                                    }
                                });
                                fdialog.show();
                            }

                            @Override
                            public void onClickCancel() {
                                dialog.myDismiss();
                            }
                        });
                        dialog.show();
                    }

                }

            }
        });
    }

    /**
     * 判断设备状态，可用时进行密码校验
     */
    private void deviceState() {
        // Reads the saved device and its telnet flag; a missing device counts as offline, and this
        // local isOffLine hides the field.
        String dId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
        DeviceDisplay dev = FrameService.getCurrentDevice(dId, false);
        boolean isTelnet = SharePreferenceDataUtil.getSharedBooleanData(this, dId + "telnet");
        boolean isOffLine = true;
        if (dev != null) {
            isOffLine = dev.isOffLine();
        }

        if (StringUtils.isEmpty(dId)) {
            DialogShow.dialogShow3(this, "提示", getResources().getString(R.string.not_find_device_state), null);
        } else if (isOffLine) {
            // An offline device still goes on to the password check when its telnet flag is set;
            // otherwise an offline message is shown.
            if (isTelnet) {
                setActivationData(dId);
            } else {
                DialogShow.dialogShow3(this, "提示", getResources().getString(R.string.device_offline_state), null);
            }
        } else {
            setActivationData(dId);
        }

    }

    /**
     * Asks the server which song to start from for time-based albums; nothing happens when no
     * device id is saved.
     */
    private void getAlbumTime() {
        String deviceId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
        if (!StringUtils.isEmpty(deviceId)) {
            String url = HttpClentLinkNet.getInstants().getAlbumTimePlay(columnId, zjId, deviceId);
            HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onSuccess(Object t) {
                    if (t != null) {
                        String json = t.toString();
                        Gson gson = new Gson();
                        Type type = new TypeToken<AlbumTimeMode>() {
                        }.getType();
                        // Gson maps the reply onto AlbumTimeMode; the local songlist and songCount
                        // hide the fields, so the screen's list is not changed.
                        AlbumTimeMode jsonBean = gson.fromJson(json, type);
                        List<SingleSong> songlist = jsonBean.getSongList();

                        String isSub = jsonBean.getIsSubscribe();
                        // When not subscribed, the song JSON is built by SongJsonUtil around the
                        // server's songIndex (0 when missing) and sent with playSpecial.
                        if ("0".equals(isSub)) {
                            String songCount = jsonBean.getCount();
                            String idxStr = jsonBean.getSongIndex();
                            int index = 0;
                            if (StringUtils.isNotEmpty(idxStr)) {
                                index = Integer.valueOf(idxStr);
                            }
                            String songJson = SongJsonUtil.getFiveSongJson(songlist, index);
                            playNoDingYue(songJson, songCount, index);

                        } else {
                            // When subscribed, it plays by subscribeId from the given song index
                            // with play time 0 on a new thread, with no points request and no UI
                            // feedback.
                            final String deviceId = SharePreferenceDataUtil.getSharedStringData(SingleActivity.this, "devid");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    DeviceControlImpl.getInstance(deviceId).playDingyueSpecial(jsonBean.getSubscribeId(),
                                            StringUtils.isNotEmpty(jsonBean.getSongIndex()) ? Integer.valueOf(jsonBean.getSongIndex()) : 0, 0);
                                }
                            }).start();
                        }
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }

    }

    /**
     * 播放专辑，不订阅。
     *
     * @param songsJson
     * @param songCount
     */
    private void playNoDingYue(final String songsJson, final String songCount, final int index) {
        // Sends playSpecial with play time 0 on a new thread and requests play points after a
        // successful send; it makes no UI change.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String deviceId = SharePreferenceDataUtil.getSharedStringData(SingleActivity.this, "devid");
                DeviceDisplay curDeviceInfo = FrameService.getCurrentDevice(deviceId, false);
                if (curDeviceInfo != null) {
                    // The one-argument encode uses the platform default charset rather than naming
                    // UTF-8 as doInBackground does.
                    String preName = URLEncoder.encode(providerName);
                    String columnName = URLEncoder.encode(zjName);
                    boolean success = DeviceControlImpl.getInstance(curDeviceInfo.getDevice().getDeviceid()).playSpecial(
                            providerCode, preName, zjId, columnName, songsJson, index, 0, songCount);
                    if (success) {
                        if (Constants.isLogin && Constants.userMode != null) {
                            // 积分通知
                            PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), zjId, "0");
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * 收藏
     *
     * @param pos
     */

    public void favoriteSong(final int pos) {
        // Posts the favorite request for the song at list position pos; every outcome dismisses
        // the wait dialog opened by the adapter callback.
        if (Constants.isLogin || Constants.userMode != null) {
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("mobileId", Constants.userMode.getPhone());
            ajaxParams.put("providerCode", providerCode);
            ajaxParams.put("providerName", providerName);
            ajaxParams.put("albumId", zjId);
            ajaxParams.put("albumName", zjName);
            // pos is a songlist position as reported by the adapter.
            ajaxParams.put("songId", songlist.get(pos).getSongId());
            ajaxParams.put("songName", songlist.get(pos).getSongName());
            ajaxParams.put("playUrl", songlist.get(pos).getPlayUrl());
            ajaxParams.put("logo", songlist.get(pos).getPicUrl());

            String url = HttpClentLinkNet.getInstants().getAddFavoriteUrl();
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
                            JSONObject jo = new JSONObject(js);
                            String ret = jo.getString("rt");
                            if ("1".equals(ret)) {
                                // On success the song is marked as a favorite with favoriteId
                                // "-1", the row is redrawn, and an online device is told to sync.
                                songlist.get(pos).setFavoriteId("-1");
                                songlist.get(pos).setFavorite(true);
                                singleAdapter.notifyDataSetChanged();
                                if (!isOffLine) {
                                    DyDataSync();
                                }
                                Toast.makeText(SingleActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SingleActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
                            }

                            // Runs after both the success and the rt-failure branches, so the
                            // dialog closes whatever rt says.
                            if (DialogUtils.isShowWaitDialog()) {
                                DialogUtils.dismissDialog();
                            }
                        } catch (Exception e) {
                            if (DialogUtils.isShowWaitDialog()) {
                                DialogUtils.dismissDialog();
                            }
                            Toast.makeText(SingleActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        if (DialogUtils.isShowWaitDialog()) {
                            DialogUtils.dismissDialog();
                        }
                        Toast.makeText(SingleActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
                        Log.i("dbgA", "收藏返回：t== " + t);
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (DialogUtils.isShowWaitDialog()) {
                        DialogUtils.dismissDialog();
                    }
                    Toast.makeText(SingleActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }

    /**
     * 取消收藏
     *
     * @param pos
     */

    public void cancelFavoriteSong(final int pos) {
        // Mirror of favoriteSong for removal; it sends only mobileId, providerCode and songId.
        if (Constants.isLogin || Constants.userMode != null) {
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("mobileId", Constants.userMode.getPhone());
            ajaxParams.put("providerCode", providerCode);
            ajaxParams.put("songId", songlist.get(pos).getSongId());

            String url = HttpClentLinkNet.getInstants().getCancelFavoriteUrl();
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
                            JSONObject jo = new JSONObject(js);
                            String ret = jo.getString("rt");
                            if ("1".equals(ret)) {
                                // On success the favorite flag is cleared and favoriteId reset to
                                // "-1", then the row is redrawn and an online device is synced.
                                songlist.get(pos).setFavoriteId("-1");
                                songlist.get(pos).setFavorite(false);
                                singleAdapter.notifyDataSetChanged();
                                if (!isOffLine) {
                                    DyDataSync();
                                }
                                Toast.makeText(SingleActivity.this, "取消收藏成功", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SingleActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
                            }
                            if (DialogUtils.isShowWaitDialog()) {
                                DialogUtils.dismissDialog();
                            }
                        } catch (Exception e) {
                            if (DialogUtils.isShowWaitDialog()) {
                                DialogUtils.dismissDialog();
                            }
                            Toast.makeText(SingleActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        if (DialogUtils.isShowWaitDialog()) {
                            DialogUtils.dismissDialog();
                        }
                        Toast.makeText(SingleActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
                        Log.i("dbgA", "取消收藏返回：t== " + t);
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (DialogUtils.isShowWaitDialog()) {
                        DialogUtils.dismissDialog();
                    }
                    Toast.makeText(SingleActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }

    /**
     * Handles "android.playmsg.pbi" broadcasts: when the playing column matches zjId, the song
     * whose index string equals pbi.songIndex is marked selected and all others cleared; for any
     * other column every song is cleared.
     */
    private class PlayMsgPbiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            PlaybackInfo pbi = (PlaybackInfo) intent.getSerializableExtra("pbi");
            if (pbi != null) {
                // A null zjId is treated as a mismatch, so every selection is cleared.
                if (zjId != null && zjId.equals(pbi.columnId)) {
                    for (int i = 0; i < songlist.size(); i++) {
                        if (songlist.get(i).getIndex().equals(pbi.songIndex)) {
                            songlist.get(i).setSelect(true);
                        } else {
                            songlist.get(i).setSelect(false);
                        }
                    }
                    singleAdapter.notifyDataSetChanged();
                } else {
                    // 取消原单曲选中状态
                    for (int i = 0; i < songlist.size(); i++) {
                        songlist.get(i).setSelect(false);
                    }
                    // Redraws after clearing so that no row stays highlighted while another album
                    // plays.
                    singleAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
