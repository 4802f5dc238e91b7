/*
 * Scans the device's audio library, lists the tracks, lets the user hide tracks in an edit mode,
 * and sends a tapped track to a remote device to play. LoadFram loads the hidden tracks from the
 * database into Constants.delList and, once a first scan has succeeded, calls asyncScan. That runs
 * scannerMusic on a worker thread, which fills sList and posts message 102 or 103 to mHandler, so
 * the shown list listPlaylist is only swapped and the views only changed on the main thread.
 * Playback goes through PlayList, which reads the shared fields music, deviceId and songsJson, so
 * those must be set before execute() is called. Deleting marks entries in Constants.delList,
 * strips them from listPlaylist and stores them through CloudBoxDao, and message 104 then restores
 * the normal view.
 */
package com.dravovel.tbyt.localplay;

import android.app.Dialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.db.CloudBoxDao;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogShow;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.NetWorkUtil;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.SortListUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.view.DrawerMenuView;
import com.dravovel.tbyt.view.TopView;
import com.dravovel.tbyt.view.pull.XListView1;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener, pull-list listener and touch handler for its own views; the
 * pull-to-refresh and load-more callbacks at the end do nothing.
 */
public class LocalPlayActivity extends CActivity implements View.OnClickListener,XListView1.IXListViewListener, XListView1.ListViewHandleEvent{
	private RelativeLayout localListRly;
	/**
	 * Set true on ACTION_DOWN and false once the finger moves more than 10 px vertically, so it
	 * stays true only for a tap.
	 */
	private boolean dj;
	private MusicAdapter musicAdapter;
	/**
	 * The adapter holds this same list object, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<LocalMusicMode> listPlaylist = new ArrayList<LocalMusicMode>();
	/**
	 * Written by the worker-thread scan, then copied into listPlaylist and cleared by message 102.
	 */
	private ArrayList<LocalMusicMode> sList = new ArrayList<LocalMusicMode>();
	/**
	 * Track chosen for playback; PlayList.onPreExecute reads it when building songsJson.
	 */
	private LocalMusicMode music=null;
	private boolean isFirst;
	protected SlidingMenu side_drawer;
	private XListView1 localListView;
	private ImageView dj_play;
	/**
	 * deviceId is re-read from the "devid" preference before each play; songsJson is built in
	 * onPreExecute and sent in doInBackground.
	 */
	private String deviceId="",songsJson="";
	/**
	 * startX and startY hold the last ACTION_DOWN position and become the start of the fly-out
	 * animation after a successful play.
	 */
	private int startX,startY,endX,endY,moveY,interval,tempStartH;
	private LinearLayout localSearchLly;
	private Button localSearchBtn;
	private Dialog pd;
	private TopView topView;
	//编辑相关
	private TextView localEditBtn;
	private RelativeLayout delRly;
	private View bottom_line;
	private LinearLayout selectAllLly;
	private ImageView selectDelAllImg;
	private TextView localDelBtn;
	private DrawerMenuView menu;//滑动菜单对象
	private TextView refreshBtn;//刷新本地
	/**
	 * Created during activity construction, so it handles messages on the main thread; the worker
	 * scan and the play task report back only through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Posted 1.5 s after a successful play to redraw rows.
			case 101:
				musicAdapter.notifyDataSetChanged();
				break;
			case 102://加载本地完成
				// Copies instead of reassigning because the adapter keeps the listPlaylist
				// reference.
				listPlaylist.clear();
				listPlaylist.addAll(sList);
				sList.clear();
				
				// A non-empty result sets "firstlocal", so later launches rescan on their own
				// instead of showing the search panel; the track count is saved under
				// "localnumkey" in both branches.
				if (listPlaylist!=null && listPlaylist.size()>0) {
					SharePreferenceDataUtil.setSharedStringData(LocalPlayActivity.this, "firstlocal", "yes");
					localListRly.setVisibility(View.VISIBLE);
					localSearchLly.setVisibility(View.GONE);
					musicAdapter.setEditFlag(false);
					musicAdapter.notifyDataSetChanged();
					Constants.localMusicCount=listPlaylist.size();
					SharePreferenceDataUtil.setSharedIntData(LocalPlayActivity.this, "localnumkey", Constants.localMusicCount);
				}else{
					localListRly.setVisibility(View.GONE);
					localSearchLly.setVisibility(View.VISIBLE);
					musicAdapter.setEditFlag(false);
					musicAdapter.notifyDataSetChanged();
					Constants.localMusicCount=0;
					SharePreferenceDataUtil.setSharedIntData(LocalPlayActivity.this, "localnumkey", Constants.localMusicCount);
				}
				// Closes the scanning dialog one second after the list is updated (case 105).
				mHandler.sendEmptyMessageDelayed(105, 1000);
				break;
			// Posted only when the media query returned no usable rows; listPlaylist is left
			// unchanged here.
			case 103://本地没有可播放的歌曲
				Toast.makeText(LocalPlayActivity.this, "本地没有可播放的音频文件", Toast.LENGTH_LONG).show();
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				Constants.localMusicCount=0;
				SharePreferenceDataUtil.setSharedIntData(LocalPlayActivity.this, "localnumkey", Constants.localMusicCount);
				break;
				
			// Restores the non-edit view after deletion and re-enables the delete button, which
			// was disabled when it was clicked.
			case 104://编辑删除后操作
				delRly.setVisibility(View.GONE);
				delRly.setVisibility(View.INVISIBLE);
				bottom_line.setVisibility(View.GONE);
				musicAdapter.setEditFlag(false);
				musicAdapter.notifyDataSetChanged();
				localDelBtn.setClickable(true);
				
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				// listPlaylist has already had the deleted entries removed, so this stores the
				// remaining count.
				Constants.localMusicCount=listPlaylist.size();//去掉删除的歌曲数
				SharePreferenceDataUtil.setSharedIntData(LocalPlayActivity.this, "localnumkey", Constants.localMusicCount);
				break;
				
			case 105://关闭等待框
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				break;
			}
		}
	};

	@Override
	protected void InitView() {
		
	}
	@Override
	protected void LoadFram() {
		// isFirst is set true here so the sliding menu is built once in this method; onResume
		// rebuilds it only on later resumes.
		setContentView(R.layout.activity_local);
		isFirst=true;
		localListRly = (RelativeLayout) findViewById(R.id.local_list_rly);
		localListView=(XListView1) findViewById(R.id.loacl_listview);
		
		localListView.setPullLoadEnable(true);
		localListView.setPullRefreshEnable(true);
		localListView.setXListViewListener(this, 2);
		localListView.setClickable(true);
		localListView.setLVHE(this);
		localListView.setNoreset(false);
		
		// Shares listPlaylist with the adapter, so every later change to the list shows up after a
		// notify.
		musicAdapter = new MusicAdapter(this, listPlaylist);		
		//点击播放
		musicAdapter.setPlayClick(new MusicAdapter.PlayClickInf(){

			@Override
			public void mClick(int pos) {
					deviceId=SharePreferenceDataUtil.getSharedStringData(LocalPlayActivity.this, "devid");
					music=listPlaylist.get(pos);
					deviceId=SharePreferenceDataUtil.getSharedStringData(LocalPlayActivity.this, "devid");
					// Plays only when a track was found and DeviceState reports the device usable.
					if (music!=null && DeviceState.isDeviceState(LocalPlayActivity.this)) {
						new PlayList().execute();
					}
			}});
		localListView.setAdapter(musicAdapter);
	    localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
	    	  // In edit mode a row tap toggles that track's mark for deletion instead of playing
	    	  // it.
	    	  if (musicAdapter.isEditFlag()) {
	    		  String is_select_all=selectAllLly.getTag().toString();//判断是否是全选状态
	    		  // List positions are one ahead of listPlaylist indexes: tapping position 1 works
	    		  // on listPlaylist index 0.
	    		  boolean is_sel=listPlaylist.get(pos-1).isDelete();
	    		  if (!is_sel) {//判断当前点击行是否已经选中，true已经选中，false未选中
	    			  // Matches by playUrl, not by object, because entries loaded from the
	    			  // database are separate objects; this stops the same track from being added
	    			  // twice.
	    			  int index=-1;
	    			  for (int i = 0; i < Constants.delList.size(); i++) {
	    				  if (Constants.delList.get(i).getPlayUrl().equals(listPlaylist.get(pos-1).getPlayUrl())) {
	    					  index=i;
	    				  }
	    			  }
	    			  if (index==-1) {
	    				  Constants.delList.add(listPlaylist.get(pos-1));
	    			  }
	    			  String str="删除("+Constants.delList.size()+")";
						localDelBtn.setText(str);
	    			  listPlaylist.get(pos-1).setDelete(true);	    			  
	    			  musicAdapter.setEditFlag(true);
	    			  musicAdapter.notifyDataSetChanged();
	    			  
	    			  // When every row is marked, the select-all control switches to its selected
	    			  // state, for example after the 8th mark in an 8-track list.
	    			  if (Constants.delList.size()==listPlaylist.size()) {
	    				  selectAllLly.setTag("1");
	      				  selectDelAllImg.setBackgroundResource(R.drawable.local_selected);
					  }
					
				}else{
					// Unmarking any row clears the select-all state.
					if ("1".equals(is_select_all)) {
						selectAllLly.setTag("0");
	      				selectDelAllImg.setBackgroundResource(R.drawable.local_no_select);
					}
					Constants.delList.remove(listPlaylist.get(pos-1));	
					String str="删除("+Constants.delList.size()+")";
					localDelBtn.setText(str);
	    			listPlaylist.get(pos-1).setDelete(false);
	    			musicAdapter.setEditFlag(true);
 				  	musicAdapter.notifyDataSetChanged();
				}								
			}else
			{
			  // Outside edit mode a row tap plays that track.
			  deviceId=SharePreferenceDataUtil.getSharedStringData(LocalPlayActivity.this, "devid");
		  	  music=listPlaylist.get(pos-1);
		  	  if (music!=null && DeviceState.isDeviceState(LocalPlayActivity.this)) {
					new PlayList().execute();
			  }
		   }
	      }
	    });
		refreshBtn = (TextView) findViewById(R.id.refresh_local_btn);
		refreshBtn.setOnClickListener(this);
		localSearchLly=(LinearLayout) findViewById(R.id.local_search_lly);
		localSearchBtn=(Button) findViewById(R.id.local_search_btn);
		localSearchBtn.setOnClickListener(this);
		dj_play = (ImageView) findViewById(R.id.local_anim_play);
		
		topView=(TopView)findViewById(R.id.local_play_top_view);
		localEditBtn=(TextView) findViewById(R.id.local_edit_btn);
		delRly=(RelativeLayout)findViewById(R.id.bottom_del_rly);
		delRly.setWillNotDraw(false);
		bottom_line=(View)findViewById(R.id.bottom_line);
		selectAllLly=(LinearLayout)findViewById(R.id.select_all_lly);
		selectAllLly.setOnClickListener(this);
		selectDelAllImg=(ImageView) findViewById(R.id.select_del_all_img);
		// The tag "0" or "1" stores the select-all state; it is read by both the row click
		// listener and onClick.
		selectAllLly.setTag("0");
		selectDelAllImg.setBackgroundResource(R.drawable.local_no_select);
		localDelBtn=(TextView) findViewById(R.id.local_del_btn);
		localDelBtn.setOnClickListener(this);
		localEditBtn.setOnClickListener(this);
		
		topView.setCallBack(new TopView.TopCallBack() {
            @Override
            public void onMenueClick() {
                if(side_drawer != null){
                    if(side_drawer.isMenuShowing()){
                    	side_drawer.showContent();
                    }else{
                    	side_drawer.showMenu();
                    }
                }
            }
        });
		topView.setProCode("-2");
		if(isFirst){//仅初始化一次,添加侧边栏菜单
			menu = DrawerMenuView.getInstants();
			initSlidingMenu(false);
		}
		//获取已经删除歌曲   从数据库
		Constants.delList.clear();
		Constants.delList.addAll(CloudBoxDao.queryAllLocalMusic(this));
		//判断是第一次加载本地数据？
		if (!StringUtils.isEmpty(SharePreferenceDataUtil.getSharedStringData(this, "firstlocal"))) {//非第一次
			asyncScan();//重新扫描本地音乐
			localListRly.setVisibility(View.VISIBLE);
			localSearchLly.setVisibility(View.GONE);
		}else{//第一次
			localListRly.setVisibility(View.GONE);
			localSearchLly.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * 实时同步本地库
	 */
	public void asyncScan(){
		// Shows the wait dialog only if none is open; case 103 or case 105 in mHandler closes it.
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(LocalPlayActivity.this, "扫描中...", -1);
		}
		// The media query runs off the main thread, and its result reaches the views only through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				scannerMusic();
			}
       }).start();
	}
	/**
	 * 从列表中移除要删除的项，并将其记入数据库
	 */
	public void asyncInsertDeleteData(){
		// Removes each marked track from the shown list by playUrl, then saves the whole marked
		// list to the database and passes mHandler along.
		for(LocalMusicMode musiceMode:Constants.delList){
			for(int j=0;j<listPlaylist.size();j++){
				if (musiceMode.getPlayUrl().equals(listPlaylist.get(j).getPlayUrl())) {
					listPlaylist.remove(j);
				}
			}
		}
		CloudBoxDao.insert_localList(Constants.delList, this,mHandler);
	}
	@Override
	protected void setId() {
	}
	
	// 初始化左侧菜单
	protected void initSlidingMenu(boolean tag) {
		// Keeps the drawer returned by DrawerMenuView so the top bar's menu button can toggle it.
		side_drawer =menu.initSlidingMenu(this,tag, true);	
	}	
	
    @Override
    public void onResume() {
      	// Before a first successful scan the list panel shows only if it already has entries;
      	// after that it is shown even when empty.
      	if (StringUtils.isEmpty(SharePreferenceDataUtil.getSharedStringData(this, "firstlocal"))) {
	    	if (listPlaylist!=null && listPlaylist.size()>0) {
				localListRly.setVisibility(View.VISIBLE);
				localSearchLly.setVisibility(View.GONE);
				musicAdapter.notifyDataSetChanged();
			}else{
				localListRly.setVisibility(View.GONE);
				localSearchLly.setVisibility(View.VISIBLE);
			}
    	}else{
    		if (listPlaylist!=null && musicAdapter!=null) {
				localListRly.setVisibility(View.VISIBLE);
				localSearchLly.setVisibility(View.GONE);
				musicAdapter.notifyDataSetChanged();
			}
    	}
		// The menu was already built in LoadFram, so only later resumes rebuild it with the true
		// flag.
		if(!isFirst){//非第一次加载，刷新滑动菜单
			initSlidingMenu(true);
		}
		isFirst = false;
		super.onResume();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_edit_btn:
			// Entering edit mode starts with no tracks marked and a delete label showing a count
			// of 0.
			if(!musicAdapter.isEditFlag()){
				musicAdapter.setEditFlag(true);
				musicAdapter.notifyDataSetChanged();
				Constants.delList.clear();
				delRly.setVisibility(View.VISIBLE);
				bottom_line.setVisibility(View.VISIBLE);
				String num=	"删除("+Constants.delList.size()+")";
				localDelBtn.setText(num);
			}
			break;
		case R.id.refresh_local_btn:
			// Leaves edit mode, deletes every hidden-track record from the database so all tracks
			// come back, and then rescans.
			selectDelAllImg.setBackgroundResource(R.drawable.local_no_select);
			delRly.setVisibility(View.GONE);
			bottom_line.setVisibility(View.GONE);
			Constants.delList.clear();
			//先清空数据库中已删除歌曲的记录
			List<LocalMusicMode> list=CloudBoxDao.queryAllLocalMusic(this);
			for(int i=0;i<list.size();i++){
				CloudBoxDao.deleteLocalMusic(this, list.get(i));
			}
			listPlaylist.clear();
			musicAdapter.notifyDataSetChanged();
			asyncScan();
			break;
		case R.id.select_all_lly:
			// Toggles between marking every shown track and none, based on the select-all tag.
			String isAllSelect = selectAllLly.getTag().toString();
			if("0".equals(isAllSelect)){
				Constants.delList.clear();
				Constants.delList.addAll(listPlaylist);
				for(int i=0;i<listPlaylist.size();i++){
					listPlaylist.get(i).setDelete(true);
				}
				// The delete label shows the number of marked tracks, for example 12 when all 12
				// shown tracks are selected.
				String str="删除("+listPlaylist.size()+")";
				localDelBtn.setText(str);
				selectDelAllImg.setBackgroundResource(R.drawable.local_selected);
				selectAllLly.setTag("1");
			}else{
				Constants.delList.clear();
				for(int i=0;i<listPlaylist.size();i++){
					listPlaylist.get(i).setDelete(false);
				}
				String str="删除("+0+")";
				localDelBtn.setText(str);
				selectDelAllImg.setBackgroundResource(R.drawable.local_no_select);
				selectAllLly.setTag("0");
			}
			musicAdapter.notifyDataSetChanged();
			break;
		case R.id.local_del_btn:
			// Stays unclickable until case 104 re-enables it, which blocks a second delete while
			// the first is still running.
			localDelBtn.setClickable(false);
			if(!DialogUtils.isShowWaitDialog()){
				DialogUtils.showWaitDialog(this, "删除中...", -1);
			}
			asyncInsertDeleteData();
			break;
		case R.id.local_search_btn:
			//重新扫描
			Constants.delList.clear();
			//先清空数据库中已删除歌曲的记录
			List<LocalMusicMode> list2=CloudBoxDao.queryAllLocalMusic(this);
			for(int i=0;i<list2.size();i++){
				CloudBoxDao.deleteLocalMusic(this, list2.get(i));
			}
			listPlaylist.clear();
			musicAdapter.notifyDataSetChanged();
			asyncScan();
			break;
		default:
			break;
		}
	}
	
	//扫描本地文件数据
	public void scannerMusic(){
		// Runs on the worker thread started by asyncScan and queries external audio sorted by
		// TITLE_KEY.
		List<LocalMusicMode> list= new ArrayList<LocalMusicMode>();
		Cursor cursor =LocalPlayActivity.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
		if(cursor!=null&&cursor.moveToFirst())
		{
			while (!cursor.isAfterLast()) {
			    int id =cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			    int albumId =cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			    String title =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			    String album =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			    String artist =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			    String url=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			    int duration =cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
			    long size =cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
			    String displayName =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
			    
				LocalMusicMode music=new LocalMusicMode();
				// The song id is taken from the album id column, not the row's _ID.
				music.setSongId(albumId+"");
				music.setSongName(title);
				music.setDuration(duration+"");
				music.setArtist(artist);
				music.setPlayUrl(url);
				//判断过滤3gp 和mp4不添加
				String suffix=url==null||url.lastIndexOf(".")<0?"":url.substring(url.lastIndexOf("."));
				// Skips rows with no path and .mp4 or .3gp files in any case; the if covers only
				// the add, so moveToNext runs for every row.
				if(url!=null && !suffix.equalsIgnoreCase(".mp4") && !suffix.equalsIgnoreCase(".3gp"))//没有路径的不放入，放入集合中
		        	list.add(music);
					cursor.moveToNext();  
		        }  
			cursor.close();
		}
		else if(cursor!=null)
		{
			cursor.close();
		}
		
		if(list!=null && list.size()>0){
			// Sorts first and then drops hidden tracks, so sList is replaced by the sorted copy.
			sList=SortListUtil.sortArrayList(list);//先按字母进行排序
			if (Constants.delList.size() > 0) {//不添加已经删除的歌曲
				for(LocalMusicMode musiceMode:Constants.delList){
					for(int j=0;j<sList.size();j++){
						if (musiceMode.getPlayUrl().equals(sList.get(j).getPlayUrl())) {
							sList.remove(j);
						}
					}
				}
			}
			// Message 103 means the query returned nothing usable; if every row was hidden, 102 is
			// still sent with an empty list, which brings back the search panel.
			Message msg = new Message();
			msg.what = 102;
			mHandler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.what = 103;
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Turns the track's file path into a URL on the local server, for example
	 * "/storage/emulated/0/Music/a b.mp3" → "/sdcard/Music/a b.mp3" → "sdcard/Music/a b.mp3" after
	 * the server URL → last segment "a%20b.mp3".
	 */
	public String genJsonStr(LocalMusicMode music){
		String tempN="";
		try {
			// URLEncoder turns spaces in the song name into "+"; only the file name below has them
			// replaced with %20.
			tempN=URLEncoder.encode(music.getSongName(), "utf-8");
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}
		String path = music.getPlayUrl();
		String rootPath = "/storage/emulated/0/";
		if(path.contains(rootPath)){
			int tagLen = rootPath.length();
			int index = path.indexOf(rootPath);
			String nextParth = path.substring(index + tagLen);
			path = "/sdcard/" + nextParth;
		}
		int index=1;
		String serverUrl = NetWorkUtil.getLocalServerUrl(this);
		int pathtag = path.indexOf("/");
	    String fileUrl=serverUrl+""+path.substring(pathtag+1);
		// Only the last path segment is encoded, so the slashes in the directory part stay as they
		// are.
		String url = fileUrl.substring(0, fileUrl.lastIndexOf("/") + 1);
		String urlEncoder = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
		try {
			urlEncoder = URLEncoder.encode(urlEncoder,"UTF-8");
			urlEncoder = urlEncoder.replaceAll("\\+", "%20");//处理空格无法播放的问题
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String playUrl = url + urlEncoder;
		// Built by string joining: songId is written without quotes, and a null picUrl becomes the
		// text "null" inside quotes.
		String reStr = "{";
		reStr += "\"songId\":"+music.getSongId()+",";
		reStr += "\"index\":"+index+",";
		reStr += "\"songName\":"+"\""+tempN+"\",";
		reStr += "\"playUrl\":"+"\""+playUrl+"\",";
		reStr += "\"picUrl\":"+"\""+music.getPicUrl()+"\"";
		reStr+="}";
		return reStr;
	}
    //获取滑动的y坐标
	@Override
    public void handleTouchEvent(MotionEvent event) {
		// Records where the touch began; these coordinates are the origin of the play animation.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			dj = true;
			startX = (int) event.getX();
			startY = (int) event.getY();
		}	
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			moveY = (int) event.getY();
			int moveDistance = Math.abs(moveY - startY);
			// A vertical move of more than 10 px counts as a drag, not a tap.
			if(moveDistance > 10){
				dj = false;
			}
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(dj){
				tempStartH = interval + startY;
			}
		}
    }

	
	/**
	 * onPreExecute runs on the main thread and builds songsJson from music; doInBackground then
	 * sends it with deviceId, so both fields must be ready before execute().
	 */
	public class PlayList extends AsyncTask<Integer, Void, Boolean> {
		
        @Override  
        protected void onPreExecute() {
        	// Wraps the single track object in a "con" array.
        	songsJson = "{\"con\":[" + genJsonStr(music) + "]}";
            super.onPreExecute();  
        }  
  
        @Override  
        protected Boolean doInBackground(Integer... params) {
        	String encodedColumnName="";
        	String encodedProviderName="";
			try {
				// The column name and provider name get the same URL-encoded fixed label.
				encodedColumnName=URLEncoder.encode("本地音乐", "utf-8");
				encodedProviderName=URLEncoder.encode("本地音乐", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	return DeviceControlImpl.getInstance(deviceId).playSpecial("-1",encodedProviderName,"-2", encodedColumnName,songsJson, 1, 0, "1");
        }  
  
        @Override  
        protected void onPostExecute(Boolean result) {  
        	if(result){
				// For a 1080 px wide screen, w is 360, so the icon starts 360 px left of the touch
				// point and moves to endX + 1080, off the right edge.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenW = dm.widthPixels;
				int w = screenW / 3;
		        startAnimation(dj_play,startX-w,startY,endX+screenW,endY,1000);
		        SharePreferenceDataUtil.setSharedStringData(LocalPlayActivity.this, "type", "4");
				// Row redraw is scheduled 1.5 s later, after the 1 s animation has finished.
				mHandler.sendEmptyMessageDelayed(101, 1500);
		   }else{
			   DialogShow.showMessage(LocalPlayActivity.this,"播放失败");
		   }
            super.onPostExecute(result);  
        }  
    }
	
	/**
	 * 动画控制器
	 * 
	 * @param view
	 * @param startXP
	 * @param startYP
	 * @param stopXP
	 * @param stopYP
	 * @param mDuration
	 */
	public void startAnimation(final View view,
			final int startXP, final int startYP, final int stopXP,
			final int stopYP, long mDuration) {
		
		// With false, each child keeps its own interpolator: the steady horizontal move and the
		// accelerating vertical move together trace a curve.
		AnimationSet queueAnimationSet = new AnimationSet(false);// 不共用一个
																// interpolator

		TranslateAnimation transAnimationX = new TranslateAnimation(
				startXP, stopXP, 0, 0);
		transAnimationX.setInterpolator(new LinearInterpolator());
		TranslateAnimation transAnimationY = new TranslateAnimation(
				0, 0, startYP, stopYP);
		transAnimationY
				.setInterpolator(new AccelerateInterpolator());
		queueAnimationSet.addAnimation(transAnimationY);// 平移动画
		queueAnimationSet.addAnimation(transAnimationX);// 平移动画
		queueAnimationSet.setDuration(mDuration);

		// Shows dj_play only while the animation runs, whatever view was passed in.
		queueAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			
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
		view.startAnimation(queueAnimationSet);
	}

	/**
	 * The pull list's load-more and refresh callbacks do nothing; rescans come only from the
	 * buttons and LoadFram.
	 */
	@Override
	public void onLoadMore(int id) {
		
	}
	@Override
	public void onRefresh(int id) {
		
	}
}
