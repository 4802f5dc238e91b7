/*
 * Shows the logged-in user's favorite songs, fetched from the server, and lets the user play them
 * on the current device, toggle the dingyue state of the list, and bulk-delete and reorder
 * entries. Network replies and worker threads report back through mHandler, which marks the song
 * now playing and sets the dingyueImg tag. That tag later decides whether sendDy calls DingYue or
 * CancelDingYue. Bulk management is a staged edit: ticked entries go into cancelFavoritelist, the
 * delete button moves them out of favoritelist into cancelFavoritelistbak, and only the confirm
 * button sends the cancel request and then the full id order. Pressing dingyueImg runs a device
 * state check and a password check before either dingyue request is sent.
 */
package com.dravovel.tbyt.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.hzlh.cloudbox.deviceinfo.DeviceInfoListener;
import com.hzlh.cloudbox.model.SoundBoxInfo;
import com.dravovel.tbyt.CntCenteApp;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.mycloudbox.LoginActivity;
import com.dravovel.tbyt.play.PlayPointsUtil;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.setting.PwdParseDataUtil;
import com.dravovel.tbyt.util.CheckPassWordUtil;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogShow;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.ICallBack;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.view.PwdInputDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides clicks and item taps, it receives every touch from FavoriteDragListView through
 * handleTouchEvent, so a tap position can become the start point of the play animation.
 */
public class MyFavoriteActivity extends CActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		FavoriteDragListView.DragListViewHandleEvent {

	/**
	 * onActivityResult acts only when this code comes back together with
	 * FavoriteOperationDialog.RESULT_CANCEL_FAVORITE.
	 */
	private static final int REQUEST_CODE = 101;
	private ImageView dingyueImg;
	private TextView confirmTxt;
	private LinearLayout mFavoriteSongNumLly;
	private TextView myFavoriteSongNumTxt;// 我的收藏歌曲数量
	private LinearLayout mOperationLly;
	private TextView playAllTxt;
	private TextView bulkmanageTxt;// 批量管理
	private FavoriteDragListView mFavoriteListview;
	/**
	 * Handed to FavoriteAdapter at creation; after each change made here the code calls
	 * notifyDataSetChanged so the list view matches.
	 */
	private List<FavoriteMode> favoritelist = new ArrayList<FavoriteMode>();// 我的收藏歌曲列表
	/**
	 * Entries ticked in bulk mode, matched against favoritelist by playUrl; its size is the number
	 * shown on the delete button.
	 */
	private List<FavoriteMode> cancelFavoritelist = new ArrayList<FavoriteMode>();//要取消收藏的歌曲
	/**
	 * Entries already removed locally by the delete button, waiting for the confirm button, whose
	 * cancel request sends their ids; emptied after the sort request succeeds or when the user
	 * abandons the edit.
	 */
	private List<FavoriteMode> cancelFavoritelistbak = new ArrayList<FavoriteMode>();//要取消收藏的歌曲
	private FavoriteAdapter favoriteAdapter;
	private LinearLayout noFavoriteSongLly;
	private RelativeLayout mFavoriteDelRly;
	private LinearLayout selectAllLly;//全选
	private ImageView selectAllImg;//全选标志
	private TextView mFavoriteDelBtn;
	private TextView titleTxt;// 标题
	private ImageView backImg;
	private DisplayMetrics dm;
	/**
	 * True while bulk management is active; back navigation then asks before abandoning the edit
	 * instead of finishing.
	 */
	private boolean bulkmanageFlag = false;

	/**
	 * providerCode through position are copied from the chosen item just before playback and read
	 * by PlayList on its worker thread, so they must be set before execute is called.
	 */
	private String providerCode = "";
	private String providerName = "";
	private String columnId = "";
	private String columnName = "";
	private String devid = "";
	private int position = 0;
	private TextView loginBtn;
	private LinearLayout myFavoriteNoLoginLly;//没有登录时展示的界面
	
	/**
	 * Offset from R.dimen.single_interval, added to the tap Y to give tempStartH, the start height
	 * of the play animation.
	 */
	private int interval;
	private int startX;
	private int startY;
	/**
	 * Stays true from ACTION_DOWN until the finger moves more than 10 px vertically, so only taps,
	 * not drags, update tempStartH.
	 */
	private boolean dj;
	private int moveY;
	private int endX;
	private int endY;
	private int tempStartH;
	private ImageView dj_play;
	private PwdInputDialog dialog = null;
	private String pwdT;// 从弹出框获取的用户密码
	private PwdInputDialog fdialog;
	/**
	 * Refreshed from the current DeviceDisplay when dingyueImg is pressed; the dingyue callbacks
	 * sync the device only when it is false.
	 */
	private boolean isOffLine = true;
	/**
	 * When isSub is "1", playback goes through playDingYueSong with subscribeId instead of
	 * building a song list.
	 */
	private String isSub = "";
	private String subscribeId = "";
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the activity; worker threads post 101 and 102 here to get back onto that thread for view
	 * changes.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			// Refresh after loading or playback: marks each item as playing or not, then sets
			// dingyueImg from the first item's isSubscribe.
			case 101:
				if (favoritelist != null && favoritelist.size() > 0)
				{
					String deviceId = SharePreferenceDataUtil.getSharedStringData(MyFavoriteActivity.this, "devid");
					if (StringUtils.isNotEmpty(deviceId))
					{
						if(favoritelist != null)
						{
							// Current play info of the stored device; an item counts as playing
							// only when both its playUrl and its virtual provider code equal the
							// device's values.
							SoundBoxInfo soundboxInfo = DeviceInfoListener.getCurrentPlayInfo(deviceId);
							for(int i=0;i<favoritelist.size();i++)
							{
								String proCode = favoritelist.get(i).getVirtualProviderCode();
								String playUrl = favoritelist.get(i).getPlayUrl();
								if(playUrl.equals(soundboxInfo.getCurrUrl()) && proCode.equals(soundboxInfo.getProviderCode()))
								{
									favoritelist.get(i).setPlaying(true);
								}
								else
								{
									favoritelist.get(i).setPlaying(false);
								}
							}
						}
					}
					
					// Every item carries the same isSubscribe value copied from the reply header
					// in getFavoriteList, so the first one stands for the whole list; the tag "1"
					// or "0" set here is what sendDy reads.
					if(StringUtils.isNotEmpty(favoritelist.get(0).getIsSubscribe()))
					{
						isSub = favoritelist.get(0).getIsSubscribe();
						if("1".equals(isSub))
						{
							dingyueImg.setBackgroundResource(R.drawable.cancel_subscribe);
							dingyueImg.setTag("1");
						}
						else
						{
							dingyueImg.setBackgroundResource(R.drawable.subscribe);
							dingyueImg.setTag("0");
						}
					}
					else {
						dingyueImg.setBackgroundResource(R.drawable.subscribe);
						dingyueImg.setTag("0");
					}
					// The wait dialog opened by onItemClick or playFavoriteSong is closed here
					// after playback, because PlayList and playDingYueSong only schedule this
					// message.
					if(DialogUtils.isShowWaitDialog())
					{
						DialogUtils.dismissDialog();
					}
					favoriteAdapter.notifyDataSetChanged();
				} else {
					// With no entries, the empty layout replaces the count row and dingyueImg.
					noFavoriteSongLly.setVisibility(View.VISIBLE);
					mFavoriteSongNumLly.setVisibility(View.GONE);
					dingyueImg.setVisibility(View.GONE);
				}
				break;
			case 102:
				// Sent by playDingYueSong on success; starts the play animation from the last
				// recorded tap toward endX and endY.
				startAnimation(dj_play, startX, tempStartH, endX, endY, 1000);
				break;
			default:
				break;
			}
			
		}
	};

	@Override
	protected void LoadFram() {
		setContentView(R.layout.my_favorite_activity);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// TranslateAnimation measures these values in pixels from dj_play's laid-out position: the
		// X target is 50 px short of the screen width and the Y target is 20 px.
		endX = dm.widthPixels - 50;
		endY = 20;
		interval = (int)getResources().getDimension(R.dimen.single_interval);
		dj_play = (ImageView) findViewById(R.id.sdj_play);
		backImg = (ImageView) findViewById(R.id.my_favorite_back);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		dingyueImg = (ImageView) findViewById(R.id.my_favorite_dingyue);
		confirmTxt = (TextView) findViewById(R.id.my_favorite_confirm);
		mFavoriteSongNumLly = (LinearLayout)findViewById(R.id.my_favorite_song_num_lly);
		myFavoriteSongNumTxt = (TextView) findViewById(R.id.my_favorite_song_num);
		mOperationLly = (LinearLayout) findViewById(R.id.my_operation_lly);
		playAllTxt = (TextView) findViewById(R.id.play_all);
		bulkmanageTxt = (TextView) findViewById(R.id.bulkmanage);
		mFavoriteListview = (FavoriteDragListView) findViewById(R.id.my_favorite_listview);
		// Registers this activity as the drag list's touch handler so handleTouchEvent sees the
		// touches and records the tap position.
		mFavoriteListview.setDlvhe(this);
		noFavoriteSongLly = (LinearLayout) findViewById(R.id.no_favorite_song_lly);
		mFavoriteDelRly = (RelativeLayout) findViewById(R.id.my_favorite_del_bottom_rly);
		selectAllLly = (LinearLayout)findViewById(R.id.favorite_select_all_lly);
		selectAllImg = (ImageView) findViewById(R.id.favorite_select_del_all_img);
		// Tag "1" means every item is selected, "0" means not; onClick and onClickSelcetSong read
		// and flip it.
		selectAllLly.setTag("0");
		mFavoriteDelBtn = (TextView) findViewById(R.id.my_favorite_del_btn);
		mFavoriteDelBtn.setText("删除（0）");
		myFavoriteNoLoginLly = (LinearLayout)findViewById(R.id.my_favorite_no_login_lly);
		loginBtn = (TextView)findViewById(R.id.my_favorite_login_btn);
		mSetOnClickListener();
		
		favoriteAdapter = new FavoriteAdapter(this, favoritelist);
		mFavoriteListview.setAdapter(favoriteAdapter);
		// Starts outside select mode; the bulkmanage button switches it on and bulkmanageDel
		// switches it off.
		favoriteAdapter.setSelectMany(false);
		favoriteAdapter.setFavoriteClick(new FavoriteAdapter.FavoriteOnClick() {
			
			@Override
			public void onClickSelcetSong(int pos) {
				if(favoriteAdapter.isSelectMany())
				{
					if(favoritelist.get(pos).isSelect())//已经选择删除
					{
						// The search matches by playUrl, not by object; the loop keeps overwriting
						// idx, so with duplicate urls the last match is removed.
						int idx = -1;
						for(int i=0;i<cancelFavoritelist.size();i++)
						{
							if(cancelFavoritelist.get(i).getPlayUrl().equals(favoritelist.get(pos).getPlayUrl()))
							{
								idx = i;
							}
						}
						if(idx != -1)
						{
							cancelFavoritelist.remove(idx);
							favoritelist.get(pos).setSelect(false);
							favoriteAdapter.notifyDataSetChanged();
							// Unticking any item means not all are selected, so the select-all
							// mark is cleared.
							String tag = selectAllLly.getTag().toString();
							if("1".equals(tag))
							{
								selectAllLly.setTag("0");
								selectAllImg.setBackgroundResource(R.drawable.check_noselect);
							}
						}
						mFavoriteDelBtn.setText("删除（"+cancelFavoritelist.size()+"）");
					}
					else//未选中删除
					{
						cancelFavoritelist.add(favoritelist.get(pos));
						favoritelist.get(pos).setSelect(true);
						favoriteAdapter.notifyDataSetChanged();
						// Example: with 5 favorites and 4 already ticked, ticking the fifth makes
						// both sizes 5 and sets the select-all mark.
						if(cancelFavoritelist.size() == favoritelist.size())
						{
							selectAllLly.setTag("1");
							selectAllImg.setBackgroundResource(R.drawable.check_select);
						}
						mFavoriteDelBtn.setText("删除（"+cancelFavoritelist.size()+"）");
						
					}
				}
			}

			@Override
			public void onClickOperation(int pos) {
				// Opens FavoriteOperationDialog with the item and its position; a cancel result is
				// handled in onActivityResult using that position.
				FavoriteMode favorite = favoritelist.get(pos);
				Intent intent = new Intent(MyFavoriteActivity.this,FavoriteOperationDialog.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("favorite", favorite);
				intent.putExtras(bundle);
				intent.putExtra("position", pos);
				startActivityForResult(intent,REQUEST_CODE);
			}
		});
		favoriteAdapter.notifyDataSetChanged();
		mFavoriteListview.setOnItemClickListener(this);
		mFavoriteListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only in select mode with a non-empty list does a long press call
				// mFavoriteListview.itemTouch; returning false leaves the event to the other
				// handlers.
				if(favoriteAdapter.isSelectMany())//批量管理删除操作
				{
					if (favoritelist != null && favoritelist.size() > 0)
					{
						mFavoriteListview.itemTouch();
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void InitView() {
		

	}

	@Override
	protected void setId() {
		// Looks up this screen's id from the application by the class name string.
		id = CntCenteApp.getApplication().getActivityId(
				"MyFavoriteActivity");

	}
	
	@Override
	protected void onResume()
	{
		// Runs on every return to the screen, so a login made elsewhere is picked up; without one
		// only the login prompt shows. super.onResume runs after the views are set.
		if(Constants.isLogin && Constants.userMode != null)
		{
			dingyueImg.setVisibility(View.VISIBLE);
			mFavoriteListview.setVisibility(View.VISIBLE);
	        mFavoriteSongNumLly.setVisibility(View.VISIBLE);
			myFavoriteNoLoginLly.setVisibility(View.GONE);
			initData();
		}
		else
		{
			dingyueImg.setVisibility(View.GONE);
	        mFavoriteSongNumLly.setVisibility(View.GONE);
			mFavoriteListview.setVisibility(View.GONE);
			myFavoriteNoLoginLly.setVisibility(View.VISIBLE);
		}
	       super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode ==  REQUEST_CODE && resultCode == FavoriteOperationDialog.RESULT_CANCEL_FAVORITE)
		{
			// Removes by the position sent to the dialog, so favoritelist must not have changed
			// while the dialog was open.
			int position = data.getExtras().getInt("position");
			favoritelist.remove(position);
			favoriteAdapter.notifyDataSetChanged();
			myFavoriteSongNumTxt.setText("共"+favoritelist.size()+"首");
			// Keeps the shared favorite count in step; initData skips the request when this count
			// is zero.
			Constants.favoriteMusicCount = favoritelist.size();
            // Uses the devid field, which onItemClick and play_all set; the device is synced only
            // when it is known and online.
            DeviceDisplay device = FrameService.getCurrentDevice(devid, false);
			if(device != null && !device.offLine)
			{
				DyDataSync();
			}
		}


	}

	private void mSetOnClickListener() {

		backImg.setOnClickListener(this);
		dingyueImg.setOnClickListener(this);
		confirmTxt.setOnClickListener(this);
		playAllTxt.setOnClickListener(this);
		bulkmanageTxt.setOnClickListener(this);
		selectAllLly.setOnClickListener(this);
		mFavoriteDelBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void handleTouchEvent(MotionEvent event) {
		// Separate ifs rather than else-if, but each action value matches only one of them.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			dj = true;
			startX = (int) event.getX();
			startY = (int) event.getY();
		}
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			moveY = (int) event.getY();
			// Example: down at y=200, move to y=215 gives 15 > 10, so the gesture counts as a drag
			// and tempStartH keeps its old value.
			if(Math.abs(moveY-startY) > 10)
			{
				dj = false;
			}
		}
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(dj)
			{
				// Example: interval 40 and a tap at y=200 give a start height of 240.
				tempStartH = interval+startY;//节点的起始位置
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Ignored in select mode, where taps go to onClickSelcetSong instead.
		if (!favoriteAdapter.isSelectMany()) {
			devid = SharePreferenceDataUtil.getSharedStringData(this, "devid");
			FavoriteMode favorite = favoritelist.get(pos);
			providerCode = favorite.getVirtualProviderCode();
			providerName = favorite.getVirtualProviderName();
			columnId = favorite.getMobileId();// 栏目
			columnName = favorite.getAlbumName();// 栏目
			position = pos;
			if (!DialogUtils.isShowWaitDialog()) {
				DialogUtils.showWaitDialog(this, "加载中...");
			}
			// Playback is sent only when DeviceState.isDeviceState approves; pos+1 is passed
			// because getJsonStr treats pressIndex as one more than the list index.
			if (DeviceState.isDeviceState(this)) {
				playFavoriteSong(pos+1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_favorite_back:
			// Same handling as the hardware back key in onKeyDown.
			if(!bulkmanageFlag)
			{
				this.finish();
			}
			else
			{
				DialogShow.dialogShow(this, "提示", "\n是否放弃当前操作？\n", new ICallBack() {
					
					@Override
					public boolean OnCallBackDispath(boolean bSucceed, Object obj) {
						// Abandoning the edit: bulkmanageDel puts locally deleted items back, then
						// both pending lists are emptied so nothing reaches the server.
						bulkmanageDel();
						cancelFavoritelistbak.clear();
						cancelFavoritelist.clear();
						return false;
					}
				});
			}
			break;
		case R.id.my_favorite_dingyue:
			 // Refreshes the isOffLine field before the check; the dingyue callbacks read it later
			 // to decide on DyDataSync.
			 String devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		        DeviceDisplay dd = FrameService.getCurrentDevice(devId, false);
		        if (dd != null)
		        {
		            isOffLine = dd.isOffLine();
		        }
		        else 
		        {
		            isOffLine = true;
		        }
			deviceState();
			break;
		case R.id.my_favorite_confirm:
			if (!DialogUtils.isShowWaitDialog()) {
				DialogUtils.showWaitDialog(this, "加载中...", -1);
			}
			// With deletions pending, cancelFavoriteSong runs first and calls sortFavoriteSong on
			// success; with none, only the order is sent.
			if(cancelFavoritelistbak.size()>0)
			{
				cancelFavoriteSong();
			}
			else
			{
				sortFavoriteSong();
			}
			break;
		case R.id.favorite_select_all_lly://全选
			String tag = selectAllLly.getTag().toString();
			if("0".equals(tag))
			{
				selectAllImg.setBackgroundResource(R.drawable.check_select);
				// Cleared first so select-all never adds a second copy of items ticked one by one.
				cancelFavoritelist.clear();
				for(int i=0;i<favoritelist.size();i++)
				{
					favoritelist.get(i).setSelect(true);
					cancelFavoritelist.add(favoritelist.get(i));
				}
				selectAllLly.setTag("1");
			}
			else
			{
				for(int i=0;i<favoritelist.size();i++)
				{
					favoritelist.get(i).setSelect(false);
					cancelFavoritelist.clear();
				}
				selectAllLly.setTag("0");
				selectAllImg.setBackgroundResource(R.drawable.check_noselect);
			}
			favoriteAdapter.notifyDataSetChanged();
			mFavoriteDelBtn.setText("删除（"+cancelFavoritelist.size()+"）");
			break;
		case R.id.play_all:// 播放全部
			if (DeviceState.isDeviceState(this)) {
				devid = SharePreferenceDataUtil.getSharedStringData(this, "devid");
				// Plays from the first item with pressIndex 1, which getJsonStr turns into a
				// window of list indices 0 to 2.
				FavoriteMode favorite = favoritelist.get(0);
				providerCode = favorite.getVirtualProviderCode();
				providerName = favorite.getVirtualProviderName();
				columnId = favorite.getMobileId();// 栏目
				columnName = favorite.getAlbumName();// 栏目
				position = 0;
				playFavoriteSong(1);
			}
			break;
		case R.id.bulkmanage:// 批量管理
			// Enters select mode: hides dingyueImg and the play/manage row, shows the confirm
			// text, the select-all row and the delete bar, and resets the select-all mark.
			if (!favoriteAdapter.isSelectMany()) {
				titleTxt.setText("批量管理");
				dingyueImg.setVisibility(View.GONE);
				confirmTxt.setVisibility(View.VISIBLE);
				bulkmanageFlag = true;
				favoriteAdapter.setSelectMany(true);
				favoriteAdapter.notifyDataSetChanged();
				mOperationLly.setVisibility(View.GONE);
				mFavoriteDelRly.setVisibility(View.VISIBLE);
				selectAllLly.setTag("0");
				selectAllImg.setBackgroundResource(R.drawable.check_noselect);
				selectAllLly.setVisibility(View.VISIBLE);
				myFavoriteSongNumTxt.setText("（共" + favoritelist.size() + "首）");
			}

			break;
		case R.id.my_favorite_login_btn:
			Intent loginIntent = new Intent(MyFavoriteActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.my_favorite_del_btn:
			if(cancelFavoritelist.size()>0)
			{
				// Each ticked entry is taken out of favoritelist by playUrl match; the entries
				// stay in cancelFavoritelist and are copied into cancelFavoritelistbak for the
				// confirm request.
				for(int i=0;i<cancelFavoritelist.size();i++)
				{
					for(int j=0;j<favoritelist.size();j++)
					{
						if(cancelFavoritelist.get(i).getPlayUrl().equals(favoritelist.get(j).getPlayUrl()))
						{
							favoritelist.remove(j);
						}
					}
				}
				favoriteAdapter.notifyDataSetChanged();
				mFavoriteDelBtn.setText("删除（0）");
				// Deletion is only local until the confirm button; no request is sent here.
				cancelFavoritelistbak.addAll(cancelFavoritelist);
				myFavoriteSongNumTxt.setText("（共" + favoritelist.size() + "首）");
			}
			else
			{
				Toast.makeText(this, "请选择删除收藏", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Leaves select mode and restores the normal layout. Entries still in cancelFavoritelist but
	 * no longer in favoritelist are appended to the end again, so a caller that wants the
	 * deletions kept must empty cancelFavoritelist first, as sortFavoriteSong does.
	 */
	private void bulkmanageDel()
	{
		if(DialogUtils.isShowWaitDialog())
		{
			DialogUtils.dismissDialog();
		}
		favoriteAdapter.setSelectMany(false);
		for(int i=0;i<cancelFavoritelist.size();i++)
		{
			// contains relies on FavoriteMode's equals, unlike the playUrl matching used
			// elsewhere.
			if(!favoritelist.contains(cancelFavoritelist.get(i)))//选中而未删除的仍在列表中
			{
				favoritelist.add(cancelFavoritelist.get(i));
			}
		}
		// The back handlers clear cancelFavoritelistbak right after this call, and
		// sortFavoriteSong has already emptied cancelFavoritelist, so neither path keeps what is
		// added here.
		cancelFavoritelistbak.addAll(cancelFavoritelist);
		cancelFavoritelist.clear();
		for(int i=0;i<favoritelist.size();i++)
		{
			favoritelist.get(i).setSelect(false);
		}
		favoriteAdapter.notifyDataSetChanged();
		mOperationLly.setVisibility(View.VISIBLE);
		mFavoriteDelRly.setVisibility(View.GONE);
		dingyueImg.setVisibility(View.VISIBLE);
		confirmTxt.setVisibility(View.GONE);
		selectAllImg.setBackgroundResource(R.drawable.check_noselect);
		// With no entries left, the empty layout replaces the count row and dingyueImg.
		if (favoritelist == null || favoritelist.size() <= 0) 
		{
			noFavoriteSongLly.setVisibility(View.VISIBLE);
			mFavoriteSongNumLly.setVisibility(View.GONE);
			dingyueImg.setVisibility(View.GONE);
		}
		bulkmanageFlag = false;
		titleTxt.setText("我的收藏");
		myFavoriteSongNumTxt.setText("共" + favoritelist.size() + "首");
		mFavoriteDelBtn.setText("删除（"+cancelFavoritelist.size()+"）");
		selectAllLly.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consume = false;
		// Handles BACK only on ACTION_DOWN and consumes it, so super never sees it; other keys
		// fall through to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				consume = true;
				if(!bulkmanageFlag)
				{
					this.finish();
				}
				else
				{
					DialogShow.dialogShow(this, "提示", "\n是否放弃当前操作？\n", new ICallBack() {
						
						@Override
						public boolean OnCallBackDispath(boolean bSucceed, Object obj) {
							bulkmanageDel();
							cancelFavoritelistbak.clear();
							cancelFavoritelist.clear();
							return false;
						}
					});
				}
				break;

			}

		}
		if (consume) {
			return consume;
		}

		return super.onKeyDown(keyCode, event);

	}

	private void initData() {
		// Skips the request when the shared favorite count is zero or less and shows the empty
		// layout at once.
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...");
		}
		if (Constants.favoriteMusicCount > 0) 
		{
			getFavoriteList();
		} else {
			noFavoriteSongLly.setVisibility(View.VISIBLE);
			mFavoriteSongNumLly.setVisibility(View.GONE);
			dingyueImg.setVisibility(View.GONE);
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
		}
	}
	
	/**
	 * 获取我的收藏列表
	 */
	public void getFavoriteList() {
		if(Constants.isLogin || Constants.userMode != null)
		{
			AjaxParams params = new AjaxParams();
			// Posts the user's phone as mobileId, plus the stored device id when one exists.
			params.put("mobileId", Constants.userMode.getPhone());				
			String devid = SharePreferenceDataUtil.getSharedStringData(this, "devid");
			if(StringUtils.isNotEmpty(devid))
			{
				params.put("deviceId", devid);
			}
			LogUtils.i("---------我的收藏参数-------" + params);
			String url = HttpClentLinkNet.getInstants().getFavoriteListUrl();

			HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack() {
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(Object t) {
							LogUtils.i("---------我的收藏列表-------" + t);
							// The reply is JSON with rt, con and list-wide fields (mobileId,
							// virtualProviderCode, virtualProviderName, virtualAlbumName, and
							// optionally isSubscribe and subscribeId) that are copied into every
							// item.
							if (t != null && StringUtils.isNotEmpty(t.toString())) {
								String js = t.toString();
								try {
									JSONObject cp = new JSONObject(js);
									String ret = cp.getString("rt");
									String conStr = cp.getString("con");
									// con is read as a string first, so an empty value or the text
									// "null" shows the empty layout instead of reaching
									// getJSONArray.
									if (StringUtils.isNotEmpty(conStr) && !"null".equals(conStr)) {
										String mobileId = cp.getString("mobileId");
										JSONArray jsonarray;
										String virtualProviderCode = cp.getString("virtualProviderCode");
										String virtualProviderName = cp.getString("virtualProviderName");
										String virtualAlbumName = cp.getString("virtualAlbumName");
										if(cp.has("isSubscribe"))
										{
											isSub = cp.getString("isSubscribe");
										}
										if(cp.has("subscribeId"))
										{
											subscribeId = cp.getString("subscribeId");
										}
										jsonarray = cp.getJSONArray("con");
										// The list is replaced only when rt is "1"; otherwise the
										// old entries stay, though message 101 and the layout
										// reset below still run.
										if ("1".equals(ret)) {
											favoritelist.clear();
											for (int i = 0; i < jsonarray.length(); i++) {
												JSONObject item = jsonarray.getJSONObject(i);
												FavoriteMode favorite = new FavoriteMode();
												favorite.setId(item.getString("id"));
												favorite.setIndex(item.getString("index"));
												favorite.setLogo(item.getString("logo"));
												favorite.setMobileId(mobileId);
												favorite.setPlayUrl(item.getString("playUrl"));
												favorite.setProviderCode(item.getString("providerCode"));
												favorite.setProviderName(item.getString("providerName"));
												favorite.setSongId(item.getString("songId"));
												favorite.setSongName(item.getString("songName"));
												favorite.setAlbumId(item.getString("albumId"));
												favorite.setAlbumName(item.getString("albumName"));
												favorite.setVirtualAlbumName(virtualAlbumName);
												favorite.setSubscribeId(subscribeId);
												favorite.setIsSubscribe(isSub);
												favorite.setVirtualProviderCode(virtualProviderCode);
												favorite.setVirtualProviderName(virtualProviderName);
												favoritelist.add(favorite);
											}
										}
										// Message 101 marks the playing item and sets dingyueImg;
										// the lines after it reset the screen to the non-bulk
										// layout.
										Message msg = new Message();
										msg.what = 101;
										mHandler.sendMessage(msg);
										mOperationLly.setVisibility(View.VISIBLE);
										mFavoriteDelRly.setVisibility(View.GONE);
										dingyueImg.setVisibility(View.VISIBLE);
										if (favoritelist == null || favoritelist.size() <= 0) 
										{
											noFavoriteSongLly.setVisibility(View.VISIBLE);
											mFavoriteSongNumLly.setVisibility(View.GONE);
											dingyueImg.setVisibility(View.GONE);
										}
										bulkmanageFlag = false;
										titleTxt.setText("我的收藏");
										myFavoriteSongNumTxt.setText("共" + favoritelist.size() + "首");
									} else {
										noFavoriteSongLly.setVisibility(View.VISIBLE);
										mFavoriteSongNumLly.setVisibility(View.GONE);
										dingyueImg.setVisibility(View.GONE);
									}
									if (DialogUtils.isShowWaitDialog()) {
										DialogUtils.dismissDialog();
									}

								} catch (Exception e) {
									// A missing key makes getString throw, so any incomplete reply
									// ends here with only the wait dialog closed.
									if (DialogUtils.isShowWaitDialog()) {
										DialogUtils.dismissDialog();
									}
								}

							} else {
								Log.i("devlog", "取消收藏返回：t== " + t);
								if (DialogUtils.isShowWaitDialog()) {
									DialogUtils.dismissDialog();
								}
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
						}
					});
		}

	}
	
	/**
	 * 播放我收藏的频道
	 * @param pressIndex
	 */
	public void playFavoriteSong(int pressIndex)
	{
		if(!DialogUtils.isShowWaitDialog())
		{
			DialogUtils.showWaitDialog(this, "加载中...",-1);
		}
		// isSub holds the value from the last getFavoriteList reply.
		if("1".equals(isSub))
		{
			Log.i("playlog", "11111===播放订阅收藏==subid=="+subscribeId +"pressIndex=="+pressIndex);
			playDingYueSong(subscribeId,pressIndex,0);
		}
		else
		{
			Log.i("playlog", "11111===播放非订阅收藏");
			// The params are {pressIndex, position}; position is always 0 from this call.
			new PlayList().execute(new Integer[]{pressIndex,0});
		}
	}
	
	/**
	 * Builds the song list JSON for the device. pressIndex 0 takes the first up to three items;
	 * otherwise it takes whichever of list indices pressIndex-3 to pressIndex+1 exist, closing
	 * with "]}" after the last. Example: 10 items and pressIndex 5 give indices 2, 3, 4, 5, 6,
	 * with "]}" after 6.
	 */
	private String getJsonStr(int pressIndex)
	{
		String songsJson = "{\"con\":[";
		if(pressIndex == 0)
		{
			try {
				if(favoritelist.size()>3)
				{
					for(int i=0;i<3;i++)
					{
						FavoriteMode ss = favoritelist.get(i);
						if(i != 2)
						{
							songsJson +=genSingleJsonStr(ss)+",";
						}
						else
						{
							songsJson +=genSingleJsonStr(ss)+"]}";
						}
						
					}
				}
				else
				{
					for(int i=0;i<favoritelist.size();i++)
					{
						FavoriteMode ss = favoritelist.get(i);
						if(i != favoritelist.size()-1)
						{
							songsJson +=genSingleJsonStr(ss)+",";
						}
						else
						{
							songsJson +=genSingleJsonStr(ss)+"]}";
						}
						
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		else
		{
			try {
				//--1
				if(pressIndex-2-1>=0)
				{
				  songsJson += genSingleJsonStr(favoritelist.get(pressIndex-2-1))+",";
				}
				 //--2
				 if(pressIndex-1-1>=0)
				 {
					 songsJson += genSingleJsonStr(favoritelist.get(pressIndex-1-1))+",";
				 } 
				 //0
				 if(pressIndex - 1 >=0 )
				 {
				   // pressIndex equal to the size means the tapped item is last, so it closes the
				   // array.
				   if(pressIndex == favoritelist.size())
				   {
					   songsJson += genSingleJsonStr(favoritelist.get(pressIndex-1))+"]}";
				   }
				   else
				   {
					   songsJson += genSingleJsonStr(favoritelist.get(pressIndex-1))+",";
				   }
				 }
				 //1
				 if(pressIndex  != favoritelist.size())
				 {
					 // The next item is the last one, so it closes the array and the block below
					 // adds nothing.
					 if(pressIndex+1 == favoritelist.size())
					 {
				       songsJson += genSingleJsonStr(favoritelist.get(pressIndex))+"]}";
					 }
					 else
					 {
						 songsJson += genSingleJsonStr(favoritelist.get(pressIndex))+",";
					 }
				 }
				 //2
				 if(pressIndex+1 <= favoritelist.size())
				 {
					 // Reached only when another item follows the next one; this is the fifth and
					 // final entry of the window.
					 if(pressIndex+1 != favoritelist.size())
					 {
				       songsJson += genSingleJsonStr(favoritelist.get(pressIndex+1))+"]}";
					 }
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 // If an exception was caught, the partly built string is still returned.
		 return songsJson;
	}
	
	/**
	 * songId and index are written unquoted exactly as stored; songName is URL-encoded in UTF-8,
	 * or empty if the name is empty; playUrl and the logo go between quotes unchanged.
	 */
	public String genSingleJsonStr(FavoriteMode ss)
	{
		String tempN = "";
		try {
			if (StringUtils.isNotEmpty(ss.getSongName())) {

				tempN = URLEncoder.encode(ss.getSongName(), "utf-8");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String reStr = "{";
		reStr += "\"songId\":" + ss.getSongId() + ",";
		reStr += "\"index\":" + ss.getIndex() + ",";
		reStr += "\"songName\":" + "\"" + tempN + "\",";
		reStr += "\"playUrl\":" + "\"" + ss.getPlayUrl() + "\",";
		reStr += "\"picUrl\":" + "\"" + ss.getLogo() + "\"";
		reStr += "}";
		return reStr;
	}
	
	/**
	 * Sends the play request for a non-dingyue list off the main thread, reading the fields set by
	 * onItemClick or play_all.
	 */
	public class PlayList extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean suc;
			// params[0] is the pressIndex and params[1] the position; songCount is the whole list
			// size as text, not the size of the window.
			String songlistJson = getJsonStr(params[0]);
			 String songCount = favoritelist.size()+"";
			 String encodedProviderName = "";
				String encodedColumnName = "";
				try {
					// The names are URL-encoded in UTF-8; if encoding fails they stay empty and
					// the request is still sent.
					if (StringUtils.isNotEmpty(providerName)) 
					{ 
						encodedProviderName = URLEncoder.encode(providerName, "utf-8"); 
					}
					if (StringUtils.isNotEmpty(columnName)) 
					{ 
						encodedColumnName = URLEncoder.encode(columnName, "utf-8"); 
					}
				} catch (UnsupportedEncodingException e) 
				{ 
					e.printStackTrace();
					if(DialogUtils.isShowWaitDialog())
					{
						DialogUtils.dismissDialog();
					}
				} 
					suc = DeviceControlImpl.getInstance(devid).playSpecial(providerCode,encodedProviderName, columnId, encodedColumnName, songlistJson,params[0],params[1],songCount);
			return suc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success records play points for a logged-in user, stores "type" as "2" and plays the
			// tap animation.
			if (result) 
			{
				if(Constants.isLogin && Constants.userMode != null)
				{
					PlayPointsUtil.getPlayPoints(Constants.userMode.getPhone(), columnId, "0");
				}
				SharePreferenceDataUtil.setSharedStringData(MyFavoriteActivity.this, "type", "2");
				startAnimation(dj_play, startX, tempStartH, endX, endY, 1000);
			}
			else
			{
				DialogShow.showMessage(MyFavoriteActivity.this, "播放失败");
			}
			// Scheduled whether playback worked or not: 1.5 s later message 101 refreshes the
			// playing mark and, when the list is not empty, closes the wait dialog.
			mHandler.sendEmptyMessageDelayed(101, 1500);
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Sends the ids of cancelFavoritelistbak as one comma-separated string, e.g. "a,b,c" for three
	 * entries; only an rt of "1" goes on to sortFavoriteSong.
	 */
	public void cancelFavoriteSong() {
		if(Constants.isLogin || Constants.userMode != null)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < cancelFavoritelistbak.size(); i++) {
				if (i != cancelFavoritelistbak.size()-1) {
					sb.append(cancelFavoritelistbak.get(i).getId() + ",");
				} else {
					sb.append(cancelFavoritelistbak.get(i).getId());
				}
			}
			AjaxParams params = new AjaxParams();
			params.put("ids", sb.toString());
			String url = HttpClentLinkNet.getInstants()
					.getCancelFavoriteUrl();

			HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
					new AjaxCallBack() {
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(Object t) {
							if (t != null&& StringUtils.isNotEmpty(t.toString())) {
								String js = t.toString();
								try {
									JSONObject cp = new JSONObject(js);
									String ret = cp.getString("rt");
									// Only rt "1" continues the chain; any other rt closes the
									// wait dialog.
									if ("1".equals(ret)) {
										sortFavoriteSong();
									} else if (DialogUtils.isShowWaitDialog()) {
										DialogUtils.dismissDialog();
									}
								} catch (Exception e) {
								}

							} else {
								Log.i("devlog", "取消收藏返回：t== " + t);
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
						}
					});
		}

	}
	
	/**
	 * Sends the ids of all remaining entries in their current list order, comma-separated; on rt
	 * "1" it empties both pending lists, syncs an online device, leaves select mode and updates
	 * the shared count.
	 */
	public void sortFavoriteSong() {
		if(Constants.isLogin || Constants.userMode != null)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < favoritelist.size(); i++) {
				if (i != favoritelist.size()-1) {
					sb.append(favoritelist.get(i).getId() + ",");
				} else {
					sb.append(favoritelist.get(i).getId());
				}
			}
			AjaxParams params = new AjaxParams();
			params.put("ids", sb.toString());
			String url = HttpClentLinkNet.getInstants()
					.getSortFavoriteUrl();

			HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
					new AjaxCallBack() {
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(Object t) {
							if (t != null&& StringUtils.isNotEmpty(t.toString())) {
								String js = t.toString();
								try {
									JSONObject cp = new JSONObject(js);
									String ret = cp.getString("rt");
									if ("1".equals(ret)) {
										// Emptying cancelFavoritelist before bulkmanageDel keeps
										// that method from adding the deleted entries back.
										cancelFavoritelist.clear();
										cancelFavoritelistbak.clear();
										DeviceDisplay device = FrameService.getCurrentDevice(devid, false);
										if(device != null && !device.offLine)
										{
											DyDataSync();
										}
										bulkmanageDel();
										Constants.favoriteMusicCount = favoritelist.size();
									} else if (DialogUtils.isShowWaitDialog()) {
										DialogUtils.dismissDialog();
									}
								} catch (Exception e) {
								}

							} else {
								Log.i("devlog", "取消收藏返回：t== " + t);
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
						}
					});
		}

	}
	
	/**
	 * 设备是否激活
	 */
	private void deviceState() {
		// Order of checks: no device id shows the not-found message; offline without the stored
		// telnet flag shows the offline message; otherwise the password check runs through
		// setActivationData.
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", -1);
		}
		String dId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
        DeviceDisplay dev = FrameService.getCurrentDevice(dId, false);
        // Stored per device under devId + "telnet"; when true, an offline device still goes on to
        // the password check.
        boolean isTelnet = SharePreferenceDataUtil.getSharedBooleanData(this, dId + "telnet");

		// This local isOffLine hides the field of the same name; only the field set in onClick
		// reaches the dingyue callbacks.
		boolean isOffLine = true;
		if (dev != null) {
			isOffLine = dev.isOffLine();
		}

		if (StringUtils.isEmpty(dId)) {
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
			DialogShow.dialogShow3(MyFavoriteActivity.this, "提示",
					this.getResources().getString(R.string.not_find_device_state),
					null);
		} else {
			if (isOffLine) {
				if (isTelnet) {
					setActivationData(dId);
				} else {
					if (DialogUtils.isShowWaitDialog()) {
						DialogUtils.dismissDialog();
					}
					DialogShow.dialogShow3(MyFavoriteActivity.this, "提示",
							this.getResources().getString(
									R.string.device_offline_state), null);
				}
			} else {
				setActivationData(dId);
			}
		}
	}
	
	/********************* 点击设置激活事件 **********************/
	public void setActivationData(String devid) {
		// The device's password stored under devid + "pwd"; an empty value is passed on as an
		// empty string.
		pwdT = SharePreferenceDataUtil.getSharedStringData(this, devid + "pwd");

		if (StringUtils.isNotEmpty(pwdT)) {
			checkPwd(this,pwdT ,false);
		} else {
			checkPwd(this,"",false);
		}
	}
	
	/**
	 * Result "1" sends the dingyue request; "3" clears the stored password and setpwd flag and
	 * sends it too; anything else asks for a password. isFirst is true when checking a password
	 * typed into dialog, so that dialog is reused to show the error instead of a new one opening.
	 */
	public void checkPwd(Context cxt,String pwd, final boolean isFirst) {
		final String devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		CheckPassWordUtil.getInstance(cxt, pwd).setCallback(//
				new CheckPassWordUtil.CheckPwdCallBack() {

					@Override
					public void checkPwd(String result, String pwd) {
						if ("1".equals(result)) {
							if (dialog != null) {
								dialog.dismiss();
							}
							if (DialogUtils.isShowWaitDialog()) {
								DialogUtils.dismissDialog();
							}
							sendDy();
						} else if ("3".equals(result)) {
							SharePreferenceDataUtil.setSharedStringData(MyFavoriteActivity.this, devId + "pwd", "");
							SharePreferenceDataUtil.setSharedBooleanData(MyFavoriteActivity.this, devId + "setpwd", false);
							sendDy();
						} else {
							if (isFirst) {
								if (DialogUtils.isShowWaitDialog()) {
									DialogUtils.dismissDialog();
								}
								dialog.setCallBackInfo(PwdInputDialog.TYPE_INPUT_PWD);
								return;
							}
							// A new input dialog is created on each failed check that did not come
							// from the dialog itself.
							dialog = new PwdInputDialog(MyFavoriteActivity.this, PwdInputDialog.TYPE_INPUT_PWD);
							dialog.setOnDialogClickListener(new PwdInputDialog.OnDialogClickListener() {

								@Override
								public void onClickConfirmListener(String retInfo) {
									// Keeps the typed password in pwdT and re-runs the check with
									// isFirst true; the wait dialog shows while it runs.
									pwdT = retInfo;
									MyFavoriteActivity.this.checkPwd(MyFavoriteActivity.this, pwdT, true);

									if (!DialogUtils.isShowWaitDialog()) {
										DialogUtils.showWaitDialog(MyFavoriteActivity.this, "加载中...", -1);
									}
								}

								@Override
								public void onClickCancel() {

									dialog.myDismiss();
								}

								@Override
								public void forgetPwdClick() {
									fdialog = new PwdInputDialog(MyFavoriteActivity.this, PwdInputDialog.TYPE_FORGET_PWD);
									fdialog.setOnDialogClickListener(new PwdInputDialog.OnDialogClickListener() {

										@Override
										public void onClickConfirmListener(String retInfo) {
											// The recovery entry is compared, ignoring case, with
											// the last six characters of the device id; a match
											// asks the server to turn the password off.
											String mac = devId.substring(devId.length() - 6, devId.length());
											if (mac.equalsIgnoreCase(retInfo)) {
												closePwdCheck(devId);
											} else {
												fdialog.setCallBackInfo(PwdInputDialog.TYPE_FORGET_PWD);
											}

										}

										@Override
										public void onClickCancel() {

											fdialog.myDismiss();
										}

										@Override
										public void forgetPwdClick() {

										}
									});
									fdialog.show();
								}
							});
							dialog.show();
						}
					}
				});
	}
	
	private void closePwdCheck(final String devId) {
		// Posts the device id; the reply is parsed by PwdParseDataUtil and handled in
		// canelPwdData. A failed request shows nothing.
		String url = HttpClentLinkNet.getInstants().getPwdCancelUrl();
		AjaxParams params = new AjaxParams();
		params.put("deviceId", devId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						if (t != null) {
							canelPwdData(
									PwdParseDataUtil.paraseActivationResult(String
											.valueOf(t)), devId);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * On rt "1" closes the recovery dialog and clears the stored password and setpwd flag for the
	 * device, so setActivationData then checks with an empty password.
	 */
	public void canelPwdData(HashMap<String, String> valueMap,String devid) {
		String rt = valueMap.get("rt");
		if ("1".equals(rt)) {
			if (fdialog != null) {
				fdialog.myDismiss();
			}

			SharePreferenceDataUtil.setSharedStringData(MyFavoriteActivity.this, devid + "pwd", "");
			SharePreferenceDataUtil.setSharedBooleanData(MyFavoriteActivity.this, devid + "setpwd", false);
			
			DialogShow.dialogShow3(MyFavoriteActivity.this, "提示", "成功！原密码已被重置，密码功能已关闭！",
					new ICallBack() {

						@Override
						public boolean OnCallBackDispath(boolean bSucceed,
								Object obj) {
							return false;
						}
					});
		} else {
			DialogShow.showMessage(this, "取消密码验证失败");
		}
	}
	
	private void sendDy()
	{
		// The dingyue requests take their data from the first item, so an empty list stops here.
		if(favoritelist == null || favoritelist.size() == 0)
		{
			DialogShow.showMessage(this, "频道为空，不能订阅。");
			return;
		}
		// Tag set by message 101 and the dingyue callbacks: "1" sends CancelDingYue, anything else
		// DingYue.
		String isDy = dingyueImg.getTag().toString();
		if("1".equals(isDy))
		{
			CancelDingYue();
		}
		else
		{
			DingYue();
		}
	}
	
	/**
	 * 取消 订阅
	 */
	public void CancelDingYue() {
		if(favoritelist != null && favoritelist.size() > 0)
		{
			String devid = SharePreferenceDataUtil.getSharedStringData(this, "devid");
			FavoriteMode favorite = favoritelist.get(0);
			providerCode = favorite.getVirtualProviderCode();
			providerName = favorite.getVirtualProviderName();
			columnId = favorite.getMobileId();// 栏目
			columnName = favorite.getAlbumName();// 栏目
			
			// GET path is the cancel base path followed by devid/providerCode/columnId, where
			// columnId is the first item's mobileId.
			String url = HttpClentLinkNet.getInstants().getCancelPingDaoPath()
					+ devid+"/" + providerCode + "/" + columnId;
			HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url,
					new AjaxCallBack() {
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}
	
						@Override
						public void onSuccess(Object t) {
							if (t != null) {
								Log.i("test", "取消订阅返回:   " + t.toString());					
								// parseCancelDingYue returns null for bad JSON, which
								// cancelDingYueCallBack handles by only closing the wait dialog.
								cancelDingYueCallBack(parseCancelDingYue(t.toString()));
							} else {
								Log.i("devlog", "取消订阅返回:  返回null ");
							}
	
						}
	
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
		}

	}

	/**
	 * 取消订阅回调
	 * 
	 * {
	 * "rt":"1",
	 * "des":"取消订阅成功"
	 * }
	 * 
	 * @param obj
	 */
	private void cancelDingYueCallBack(Object obj) {
		// On rt "1" sets dingyueImg back to tag "0" and syncs the device when the isOffLine field
		// is false; any parsed reply makes the image clickable again.
		if (obj == null) {
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
		} else {
			HashMap<String, String> valueMap = (HashMap<String, String>) obj;
			String rt = valueMap.get("rt");
			if ("1".equals(rt)) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				DialogShow.showMessage(MyFavoriteActivity.this, "取消订阅成功");
				dingyueImg.setBackgroundResource(R.drawable.subscribe);
				dingyueImg.setTag("0");
				if(!isOffLine)
				{
					DyDataSync();
				}
			} else {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				DialogShow.showMessage(MyFavoriteActivity.this, "取消订阅失败");
			}
			dingyueImg.setClickable(true);
		}
	}

	/**
	 * 订阅数据同步
	 */
	private void DyDataSync() {
		// The device id is read on the calling thread and the blocking sync call runs on a new
		// thread, so callers return at once.
		final String devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceControlImpl.getInstance(devId).setChannelSync();
			}
		}).start();
	}
	
	/**
	 * 解析 取消订阅结果:
	 * 
	 * {
	 * "rt":"1",
	 * "des":"取消订阅成功"
	 * }
	 * 
	 * @param str
	 * @return 
	 */
	private Object parseCancelDingYue(String str) {
		// Returns a map with rt and des, or null if the text is not JSON or lacks either key.
		JSONObject object;
		HashMap<String, String> map = null;
		try {
			object = new JSONObject(str);
			map = new HashMap<String, String>();
			map.put("rt", object.getString("rt"));
			map.put("des", object.getString("des"));
		} catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}
		return map;

	}

	/**
	 * 订阅
	 */
	public void DingYue() {
		if(favoritelist != null && favoritelist.size() > 0)
		{
			// Posts the first item's virtual provider code, its mobileId as columnId, its
			// virtualAlbumName as columnName and its playUrl, with the phone of a logged-in user
			// or an empty string.
			String devid = SharePreferenceDataUtil.getSharedStringData(this, "devid");
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("deviceId", devid);
			ajaxParams.put("providerCode", favoritelist.get(0).getVirtualProviderCode());
			ajaxParams.put("columnId", favoritelist.get(0).getMobileId());
			ajaxParams.put("columnName", favoritelist.get(0).getVirtualAlbumName());
			ajaxParams.put("playUrl", favoritelist.get(0).getPlayUrl());
			String phone;
			if(Constants.isLogin && Constants.userMode != null)
			{
				phone = Constants.userMode.getPhone();
			}
			else
			{
				phone = "";
			}
			ajaxParams.put("phone", phone);
			String url = HttpClentLinkNet.getInstants().getAddPingDaoPath();
			
			HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url,
					ajaxParams, new AjaxCallBack() {
	
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}
						@Override
						public void onSuccess(Object t) {
							if (t != null) {
								try {
									// A JSON error here only prints the stack trace and skips
									// addDingYueCallBack.
									JSONObject object = new JSONObject(t.toString());
									HashMap<String, String> valueMap = new HashMap<String, String>();
									valueMap.put("rt", object.getString("rt"));
									valueMap.put("des", object.getString("des"));
									
									addDingYueCallBack(valueMap);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Log.i("devlog", "订阅频道返回:   返回null ");
							}
	
						}
	
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
		}		

	}

	/**
	 * 添加订阅回调
	 * 
	 * {
	 * "rt":"1",
	 * "des":"订阅成功"
	 * }
	 * 
	 * @param obj
	 */
	private void addDingYueCallBack(Object obj) {
		// Same shape as cancelDingYueCallBack: on rt "1" sets tag "1", so the next press of
		// dingyueImg cancels.
		if (obj == null) {
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
		} else {
			HashMap<String, String> valueMap = (HashMap<String, String>) obj;
			String rt = valueMap.get("rt");
			if ("1".equals(rt)) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				DialogShow.showMessage(MyFavoriteActivity.this, "订阅成功");
				dingyueImg.setBackgroundResource(R.drawable.cancel_subscribe);
				dingyueImg.setTag("1");
				if(!isOffLine)
				{
					DyDataSync();
				}
			} else {
				DialogShow.showMessage(MyFavoriteActivity.this, "订阅失败");
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
			}
			dingyueImg.setClickable(true);
		}
	}
	
	/**
	 * AnimationSet(false) lets each child keep its own interpolator: X moves linearly while Y
	 * accelerates, so the view follows a curve from (startX, startY) to (endX, endY) over the
	 * set's duration.
	 */
	public void startAnimation(View view,int startX,int startY,int endX,int endY,long duration)
	 {
		 AnimationSet set = new AnimationSet(false);
		 TranslateAnimation translateAnimationX = new TranslateAnimation(startX,endX,0,0);
		 translateAnimationX.setInterpolator(new LinearInterpolator());
		 TranslateAnimation translateAnimationY = new TranslateAnimation(0,0,startY,endY);
		 translateAnimationY.setInterpolator(new AccelerateInterpolator());
		 set.addAnimation(translateAnimationY);
		 set.addAnimation(translateAnimationX);
		 set.setDuration(duration);
		 set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// dj_play is visible only while the animation runs.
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
	 * 订阅频道播放
	 * @param dyId
	 * @param index 频道第几个节目
	 */
	private void playDingYueSong(final String dyId,final int index,final int position)
	{
		// The blocking play call runs on a new thread and reports back through mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Uses the devid field set by onItemClick or play_all, with dyId from the last
				// list reply.
				boolean suc = DeviceControlImpl.getInstance(devid).playDingyueSpecial(dyId,index,position);
				if(suc)
				{
					// On success message 102 starts the animation at once, and 101 refreshes the
					// list and closes the wait dialog 1.5 s later.
					mHandler.sendEmptyMessageDelayed(101, 1500);
					Message msg = new Message();
					msg.what = 102;
					mHandler.sendMessage(msg);
				}
				else
				{
					// Toast 需在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MyFavoriteActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
							if(DialogUtils.isShowWaitDialog())
							{
								DialogUtils.dismissDialog();
							}
						}
					});
				}
				
			}
		}).start();
	}
}
