/*
 * Main screen of the app: it shows one of two four-tab bars, chosen by Constants.APP_NAME, and
 * swaps the fragment for the selected tab into R.id.mainFragment. It also hosts the sliding side
 * menu from DrawerMenuView. On creation it checks for an app update, fetches unread messages,
 * broadcasts a firmware-check request and registers three receivers. Countdown and offline
 * broadcasts arrive on those receivers, which copy values into shared fields and post message 101
 * or 102 to mHandler, where the countdown label is shown or hidden. LoadFram must run before
 * onDestroy, because onDestroy unregisters the receivers that LoadFram registered.
 */
package com.dravovel.tbyt.main1;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hzlh.cloudbox.model.SoundBoxState;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dravovel.tbyt.CntCenteApp;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.choiceness.ChoicenessFragment;
import com.dravovel.tbyt.classify.ClassifyFragment;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.db.CloudBoxDao;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.main.CatogeryDataParseUtil;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.mode.JsonResult;
import com.dravovel.tbyt.mode.UpdateItem;
import com.dravovel.tbyt.mycloudbox.MessagePo;
import com.dravovel.tbyt.partners.PartnerFragment;
import com.dravovel.tbyt.searchhot.SearchHotFragment;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.service.UpdateService;
import com.dravovel.tbyt.setting.AboutMeParseUtil;
import com.dravovel.tbyt.tingbao.ClassifyContent2Fragment;
import com.dravovel.tbyt.tingbao.ClassifyContentFragment;
import com.dravovel.tbyt.tingbao.JiFenDuiHuanFragment;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.VersionUtil;
import com.dravovel.tbyt.view.DialogShow;
import com.dravovel.tbyt.view.DrawerMenuView;
import com.dravovel.tbyt.view.ICallBack;
import com.dravovel.tbyt.view.TopView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 主界面
 *
 */

@SuppressLint("NewApi") 
public class  MainActivity extends CActivity implements View.OnClickListener{
	
	/**
	 * Drawer returned by DrawerMenuView; stays null until initSlidingMenu runs with a non-null
	 * menu, so the top-bar button, the back key and onNewIntent check it first.
	 */
	protected SlidingMenu side_drawer;
	private TopView topView;
	private DrawerMenuView menu;
	/**
	 * Set true in LoadFram and cleared by the first onResume, which uses it to tell the first
	 * resume from later ones.
	 */
	private boolean isFirst;//第一次进入程序
	/**
	 * Clicking one of the _ytb containers sets selectIndex to 4–7; clicking one of the plain
	 * containers sets it to 0–3.
	 */
	private RelativeLayout tabRly1_ytb,tabRly2_ytb,tabRly3_ytb,tabRly4_ytb;
	private ImageView tabImg1_ytb,tabImg2_ytb,tabImg3_ytb,tabImg4_ytb;
	private LinearLayout tabRly1,tabRly2,tabRly3,tabRly4;
	private ImageView tabImg1,tabImg2,tabImg3,tabImg4;
	private TextView tabtext1,tabtext2,tabtext3,tabtext4;
	/**
	 * Starts at the Java default 0, so the first plain tab is built when LoadFram calls
	 * setChangeView. It is saved as "tabindex" on every click and on exit.
	 */
	private int selectIndex;
	/**
	 * Width of the double-press-to-exit window in milliseconds; touchTime holds the time of the
	 * last press that showed the toast.
	 */
	private long waitTime = 2000;  
    private long touchTime = 0;
    private ArrayList<UpdateItem> update = null;
    private String version = "";
    /**
     * Rebuilt with eight new fragments on every tab switch; the list position equals selectIndex.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private DeviceDisplay device;
    private DeviceChangeReceiver devChangeReceiver;
    private CutDownTimeReceiver cutdownReceiver = null;
    private DeviceOffLineReceiver deviceofflineReceiver = null;
    /**
     * curTime is the remaining countdown in seconds; totalTime holds the broadcast value divided
     * by 60 with integer division.
     */
    private int curTime = 0, totalTime = 0;
    private String timeDeviceId = "";//倒计时对应的设备ID
    private LinearLayout  cutdownLly;
    private TextView cutdownTimeTxt;
    private long time = 0;//最近一次收到倒计时的时间戳
    private int count = 0;//连续收到无效倒计时的次数
    private LinearLayout   yuntingbao ,tingbao;
    /**
     * Empty; all view setup happens in LoadFram.
     */
    @Override
    protected void InitView() {

    }
    
    @Override
    protected void LoadFram() {
    	// The layout must be inflated first, because every findViewById below depends on it.
    	setContentView(R.layout.main_activity_layout);
		yuntingbao = (LinearLayout) findViewById(R.id.yuntingbao);
		tingbao = (LinearLayout) findViewById(R.id.tab_tingbao);
		
		// When APP_NAME is "tb" only the tab_tingbao bar is visible; for any other value only the
		// yuntingbao bar is.
		if(Constants.APP_NAME.equals("tb")){
			yuntingbao.setVisibility(View.GONE);
			tingbao.setVisibility(View.VISIBLE);
		}else{
			yuntingbao.setVisibility(View.VISIBLE);
			tingbao.setVisibility(View.GONE);
		}
		
    	// Set here so the drawer is built immediately below, and so the first onResume rebuilds it
    	// only if it is already shown.
    	isFirst = true;
    	
    	version = getIntent().getStringExtra("version");
    	
    	// The stored preference value replaces the intent extra; compareToVersion later overwrites
    	// version with the installed versionName.
    	version = SharePreferenceDataUtil.getSharedStringData(this,"version");
   	    topView = (TopView)findViewById(R.id.top_view_cutom);
    	topView.setFlag(CntCenteApp.getApplication().getActivityId("MainActivity"));
    	topView.setCallBack(new TopView.TopCallBack(){
    		@Override
    		public void onMenueClick(){
    			if(side_drawer != null){
    				if (side_drawer.isMenuShowing()) {
						side_drawer.showContent();
					}else{
						side_drawer.showMenu();
					}
    			}
    		}
    	});
    	
    	cutdownLly = (LinearLayout)findViewById(R.id.cutdown_time_lly);
    	cutdownTimeTxt=(TextView)findViewById(R.id.cutdown_time_txt);
    	
    	device = FrameService.getCurrentDevice(SharePreferenceDataUtil.getSharedStringData(this, "devid"), false);
		if (device == null) {
			Log.i("devlog","---> CatogeryMusicActivity 音箱为null...");
		}else{
			String name = device.getDevice().getDeviceName();
			String devid =	device.getDevice().getDeviceid();
			// The preference key is the device id followed by "telnet". When it is true and the id
			// is not yet in the local box table, the device is inserted, so each id is stored at
			// most once.
			boolean isTelnet =  SharePreferenceDataUtil.getSharedBooleanData(this, devid+"telnet");
			if(isTelnet){
				ArrayList<SoundBoxState>  boxs = CloudBoxDao.queryAllBox(this);
				if(!havaDevInDB(boxs,device.getDevice().getDeviceid())){
					CloudBoxDao.insertBox(this,device.getDevice().getDeviceid(), name);
				}
			}
		}
    	
    	// isFirst was set true a few lines above, so this branch always runs from LoadFram.
    	if(isFirst){
			menu = DrawerMenuView.getInstants();
    		initSlidingMenu(false);
    	}
    	
    	// getViews must bind the tab views before setChangeView, because initTopTab dereferences
    	// all of them.
    	getViews();
    	setChangeView();
    	
    	boolean  isFirstLogin = getIntent().getBooleanExtra("isFirstLogin",false);
    	boolean isLoginSuc =  getIntent().getBooleanExtra("isLoginSuc",false);
    	String   password = SharePreferenceDataUtil.getSharedStringData(this, "loginpassword");
    	// The toast appears only when the screen comes from a first login, auto-login failed, and
    	// a saved password exists.
    	if(isFirstLogin && !isLoginSuc && StringUtils.isNotEmpty(password) ){
    		Toast.makeText(this, "自动登录失败，请重新登录！", Toast.LENGTH_LONG).show();
    	}
    	boolean isUpdate =SharePreferenceDataUtil.getSharedBooleanData(this,"versionFlag");
    	if(isUpdate){
    		// sendVersionReq clears versionFlag before its request, so the check runs once each
    		// time the flag is set true.
    		sendVersionReq();
    	}
    	
    	// An empty firmwareUrl asks listeners of "android.device.state" to check device firmware
    	// state.
    	sendDeviceIntent("");//判断设备固件升级
    	
    	registBroadcast();
    	
    	getMyMessageInfo();
    	boolean  devlist = getIntent().getBooleanExtra("devlist",false);
    	// The "devlist" extra triggers the Wi-Fi setup reminder.
    	if(devlist){
    		wifiSetRemind();
    	}
    	
    	//倒计时
    	cutdownReceiver = new CutDownTimeReceiver();
		// Both receivers registered here are unregistered in onDestroy without a null check.
		IntentFilter infoFilter = new IntentFilter("android.cutdowntime.info");
		this.registerReceiver(cutdownReceiver, infoFilter);
		//设备掉线
		deviceofflineReceiver = new DeviceOffLineReceiver();
		IntentFilter offlineFilter = new IntentFilter("android.offlinemsg.infos");
		this.registerReceiver(deviceofflineReceiver, offlineFilter);
    	
    }
    
    /**
     * Returns true on the first box whose id equals id; an empty list returns false.
     */
    public boolean  havaDevInDB(ArrayList<SoundBoxState>  boxs,String id){
    	for(SoundBoxState  d : boxs){
    		if(d.getDeviceid().equals(id)){
    			return true;
    		}
    	}
    	return false;
    }
    
    protected void initSlidingMenu(boolean reload) {
    	if(menu != null){
    		// The reload flag is passed straight to DrawerMenuView. The activity is then marked as
    		// main, which onNewIntent reads through menu.isMain.
    		side_drawer  = menu.initSlidingMenu(this,reload,true);
    		side_drawer.isShown();
    		menu.setMain(true);
    	}
    }
    
    /**
     * Both helpers dereference menu, so they may only be called after LoadFram has assigned it.
     */
    public void setNoShow(){
    	menu.reSetHeight();
    }
    public void setShow(){
    	menu.setHeight();
    }
    
    /**
     * Binds both tab sets. All eight containers report to onClick, which maps each one to a
     * selectIndex.
     */
    public void getViews(){
       
    	tabRly1_ytb = (RelativeLayout)findViewById(R.id.top_tab_rly_1_ytb);
    	tabRly2_ytb = (RelativeLayout)findViewById(R.id.top_tab_rly_2_ytb);
    	tabRly3_ytb = (RelativeLayout)findViewById(R.id.top_tab_rly_3_ytb);
    	tabRly4_ytb = (RelativeLayout)findViewById(R.id.top_tab_rly_4_ytb);
    	
    	tabImg1_ytb = (ImageView)findViewById(R.id.top_tab_img_1_ytb);
    	tabImg2_ytb = (ImageView)findViewById(R.id.top_tab_img_2_ytb);
    	tabImg3_ytb = (ImageView)findViewById(R.id.top_tab_img_3_ytb);
    	tabImg4_ytb = (ImageView)findViewById(R.id.top_tab_img_4_ytb);
    	
    	tabRly1_ytb.setOnClickListener(this);
    	tabRly2_ytb.setOnClickListener(this);
    	tabRly3_ytb.setOnClickListener(this);
    	tabRly4_ytb.setOnClickListener(this);
    	
    	tabRly1 = (LinearLayout)findViewById(R.id.top_tab_rly_1);
    	tabRly2 = (LinearLayout)findViewById(R.id.top_tab_rly_2);
    	tabRly3 = (LinearLayout)findViewById(R.id.top_tab_rly_3);
    	tabRly4 = (LinearLayout)findViewById(R.id.top_tab_rly_4);
    	
    	tabImg1 = (ImageView)findViewById(R.id.top_tab_img_1);
    	tabImg2 = (ImageView)findViewById(R.id.top_tab_img_2);
    	tabImg3 = (ImageView)findViewById(R.id.top_tab_img_3);
    	tabImg4 = (ImageView)findViewById(R.id.top_tab_img_4);
    	
    	tabtext1 = (TextView)findViewById(R.id.tab_hitfm_text);
    	tabtext2 = (TextView)findViewById(R.id.tab_event_text);
    	tabtext3 = (TextView)findViewById(R.id.tab_club_text);
    	tabtext4 = (TextView)findViewById(R.id.tab_me_text);
    	
    	tabRly1.setOnClickListener(this);
    	tabRly2.setOnClickListener(this);
    	tabRly3.setOnClickListener(this);
    	tabRly4.setOnClickListener(this);
    	
    }
    
    public void setChangeView(){
    	//按当前选中的标签初始化
		initTopTab();
    }
    
	@Override
	protected void onResume() {
		// On every later resume the drawer is rebuilt with reload true and the menu is marked not
		// main. On the first resume this happens only if the drawer is already shown.
		if(!isFirst){
    		initSlidingMenu(true);
    		menu.setMain(false);
		}else{
			if((side_drawer != null) && (side_drawer.isShown())){
	    		initSlidingMenu(true);
	    		menu.setMain(false);
			}
		}
		isFirst = false;
    	if(topView != null){
    		// The top bar's receiver is registered again on every resume.
    		topView.registerReceiverTopView();
    	}
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When the menu is not marked main, an open drawer is closed so the new intent shows the
		// content. menu must already be non-null here.
		if(!menu.isMain()){
			if(side_drawer != null){
				if (side_drawer.isMenuShowing()) {
					side_drawer.showContent();
				}else{
					Log.i("test","side_drawer no show... ");
				}
			}else{
				Log.i("test","side_drawer is null... ");
			}
		}
		super.onNewIntent(intent);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Defaults to true, so the back key and the menu key count as consumed; only other keys
    	// reach the superclass.
    	boolean ret = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if((side_drawer != null) && ((side_drawer.isMenuShowing() == true) || side_drawer.isSecondaryMenuShowing() == true)){
				side_drawer.showContent();
			}else{
				long currentTime = System.currentTimeMillis();  
                // Example: a press at 10000 ms sets touchTime. A press at 11500 gives 1500 < 2000
                // and exits. A press at 12500 instead gives 2500 and shows the toast again.
                if ((currentTime - touchTime) >= waitTime) {  
                    Toast.makeText(this, "再按一次 退出程序", Toast.LENGTH_LONG).show();  
                    touchTime = currentTime;  
                } else {
                	// Saves the current tab, stops FrameService and UpdateService, then ends the
                	// whole process.
                	SharePreferenceDataUtil.setSharedIntData(this, "tabindex", selectIndex);
            		Intent intent = new Intent(this,FrameService.class);
            		stopService(intent);
            		intent = new Intent(this,UpdateService.class);
            		stopService(intent);
            		
            		ActivityManager am =(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);   
            		am.restartPackage(getPackageName());
                	android.os.Process.killProcess(android.os.Process.myPid());   
                }
			}
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			//菜单键直接消费，其余交给父类处理
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
    }
    
    @Override
    protected void setId() {
    	id = CntCenteApp.getApplication().getActivityId("MainActivity");
    }
    
	/**
	 * Index is 1-based, always selectIndex + 1, so case 1 matches list position 0. An index
	 * outside 1–8 commits an empty transaction, and the previous fragment stays.
	 */
	public void initFragmentData(int index) {
		fragments.clear();
		Fragment choicenessFragment = new ChoicenessFragment();
		fragments.add(0, choicenessFragment);
		
		Fragment classifyContentFragment= new ClassifyContentFragment();
		fragments.add(1, classifyContentFragment);
		
		Fragment classifyContent2Fragment= new ClassifyContent2Fragment();
		fragments.add(2, classifyContent2Fragment);
		
		Fragment jiFenDuiHuanFragment= new JiFenDuiHuanFragment();
		fragments.add(3, jiFenDuiHuanFragment);
		
		Fragment choicenessFragment_ytb = new ChoicenessFragment();
		fragments.add(4, choicenessFragment_ytb);
		
		Fragment  classifyFragment = new ClassifyFragment();
		fragments.add(5, classifyFragment);
		
		Fragment partnerfragment = new PartnerFragment();
		fragments.add(6, partnerfragment);
		
		Fragment  	searchFragment_ytb = new SearchHotFragment();
		fragments.add(7, searchFragment_ytb);
		
		// replace removes whatever fragment is in R.id.mainFragment before adding the chosen one.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (index) {
		case 1:
			transaction.replace(R.id.mainFragment, choicenessFragment);
			break;
		case 2:
			transaction.replace(R.id.mainFragment, classifyContentFragment);
			break;
		case 3:
			transaction.replace(R.id.mainFragment, classifyContent2Fragment);
			break;
		case 4:
			transaction.replace(R.id.mainFragment, jiFenDuiHuanFragment);
			break;
		case 5:
			transaction.replace(R.id.mainFragment, choicenessFragment_ytb);
			break;
		case 6:
			transaction.replace(R.id.mainFragment, classifyFragment);
			break;
		case 7:
			transaction.replace(R.id.mainFragment,  partnerfragment);
			break;
		case 8:
			transaction.replace(R.id.mainFragment,   searchFragment_ytb);
			break;
		default:
			break;
		}
		transaction.commit();
	}
    
	/**
	 * 检测是否有新版本
	 */
    public void sendVersionReq(){
		// Cleared before the request, so a failed request is not retried on the next launch unless
		// the flag is set again.
		SharePreferenceDataUtil.setSharedBooleanData(this,"versionFlag",false);
		String url = HttpClentLinkNet.getInstants().getUpdateUrlPath();
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url,
			new AjaxCallBack() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					// A null response becomes an empty string before it reaches the parser.
					String jsv = "";
					if (t != null) {
						jsv = String.valueOf(t);
					}
					compareToVersion(AboutMeParseUtil.getAboutMeData(jsv));
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					// On failure only the wait dialog is closed; no update prompt is shown.
					if(DialogUtils.isShowWaitDialog()){
						DialogUtils.dismissDialog();
					}
					super.onFailure(t, errorNo, strMsg);
				}
		});
	}
    
    private void compareToVersion(JsonResult<UpdateItem> updateR) {
    	// Kept in a field so the dialog callback can read the download URL after this method
    	// returns.
    	update = updateR.getList();
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			// When the package lookup fails, version keeps the preference value read in LoadFram.
			version = info.versionName;
		}
		Log.i("devlog","--->现版本："+version);
		// A null or empty list does nothing. Otherwise only the first entry is compared, as the
		// server's version.
		if (update != null && update.size() != 0) {
			Log.i("devlog","--->服务器版本："+update.get(0).getVersionNo());
			if(DialogUtils.isShowWaitDialog()){
				DialogUtils.dismissDialog();
			}
			if (CatogeryDataParseUtil.isUpdate(version,update.get(0).getVersionNo())) {
				//判断是否需要更新   
				DialogShow.dialogShow(this,"提示", "\n发现新版本，是否升级？\n",new ICallBack(){
					@Override
					public boolean OnCallBackDispath(boolean bSucceed,Object obj) {
						// When VersionUtil.isCanDown returns false, a no-space dialog is shown
						// instead of starting the download service.
						if(VersionUtil.isCanDown()){
							Intent intent = new Intent();
			    			intent.setClass(MainActivity.this,UpdateService.class);
			    			intent.putExtra("url", update.get(0).getDownUrl());
			    			startService(intent);
						}else{
							DialogShow.dialogShow3(MainActivity.this, "提示","空间不足，无法安装",null);
						}
						return false;
					}
				});
			}
		}
	}
    
	@Override
	public void onClick(View v) {
		// The _ytb containers 1–4 map to selectIndex 4–7 and the plain ones to 0–3. An unknown
		// view keeps the old index but still saves it below.
		switch (v.getId()) {
		case R.id.top_tab_rly_1_ytb:
			selectIndex = 4;
			initTopTab();
			break;
		case R.id.top_tab_rly_2_ytb:
			selectIndex = 5;
			initTopTab();
			break;
		case R.id.top_tab_rly_3_ytb:
			selectIndex = 6;
			initTopTab();
			break;
		case R.id.top_tab_rly_4_ytb:
			selectIndex = 7;
			initTopTab();
			break;
		case R.id.top_tab_rly_1:
			selectIndex = 0;
			initTopTab();
			break;
		case R.id.top_tab_rly_2:
			selectIndex = 1;
			initTopTab();
			break;
		case R.id.top_tab_rly_3:
			selectIndex = 2;
			initTopTab();
			break;
		case R.id.top_tab_rly_4:
			selectIndex = 3;
			initTopTab();
			break;

		default:
			break;
		}
		SharePreferenceDataUtil.setSharedIntData(this, "tabindex", selectIndex);
	}
	
	private void initTopTab(){
		
		// Index 0 sends "-1" to the top bar; every other tab sends "-2".
		if(selectIndex == 0){
			topView.setProCode("-1");
		}else{
			topView.setProCode("-2");
		}
		
		// Every plain tab is first reset to its normal icon and grey text, so only the selected
		// tab is highlighted after the switch below.
		tabImg1.setImageResource(R.drawable.jingxuan);
		tabImg2.setImageResource(R.drawable.jingpinjiaoxue);
		tabImg3.setImageResource(R.drawable.yuedutiandi);
		tabImg4.setImageResource(R.drawable.shangcheng);
		
		tabtext1.setTextColor(getResources().getColor(R.color.c_999999));
		tabtext2.setTextColor(getResources().getColor(R.color.c_999999));
		tabtext3.setTextColor(getResources().getColor(R.color.c_999999));
		tabtext4.setTextColor(getResources().getColor(R.color.c_999999));
		
		// The _ytb images are hidden here, and only the selected one is shown again, which makes
		// it a selection marker.
		tabImg1_ytb.setVisibility(View.GONE);
		tabImg2_ytb.setVisibility(View.GONE);
		tabImg3_ytb.setVisibility(View.GONE);
		tabImg4_ytb.setVisibility(View.GONE);
		
		
		switch (selectIndex) {
		case 0:
			tabImg1.setVisibility(View.VISIBLE);
			tabImg1.setImageResource(R.drawable.jingxuanpressed);
			tabtext1.setTextColor(getResources().getColor(R.color.c_ea5504));
			initFragmentData(1);
			break;
		case 1:
			tabImg2.setVisibility(View.VISIBLE);
			tabImg2.setImageResource(R.drawable.jingpinjiaoxuepressed);
			tabtext2.setTextColor(getResources().getColor(R.color.c_ea5504));
			initFragmentData(2);
			break;
		case 2:
			tabImg3.setVisibility(View.VISIBLE);
			tabImg3.setImageResource(R.drawable.yuedutiandipressed);
			tabtext3.setTextColor(getResources().getColor(R.color.c_ea5504));
			initFragmentData(3);
			break;
		case 3:
			tabImg4.setVisibility(View.VISIBLE);
			tabImg4.setImageResource(R.drawable.shangchengpressed);
			tabtext4.setTextColor(getResources().getColor(R.color.c_ea5504));
			initFragmentData(4);
			break;
			
		case 4:
			tabImg1_ytb.setVisibility(View.VISIBLE);
			initFragmentData(5);
			break;
		case 5:
			tabImg2_ytb.setVisibility(View.VISIBLE);
			initFragmentData(6);
			break;
		case 6:
			tabImg3_ytb.setVisibility(View.VISIBLE);
			initFragmentData(7);
			break;
		case 7:
			tabImg4_ytb.setVisibility(View.VISIBLE);
			initFragmentData(8);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 判断是否固件升级
	 * @param url
	 */
	private void sendDeviceIntent(String url){
		// Every caller in this class passes an empty URL.
		Intent infoIntent = new Intent("android.device.state");
		infoIntent.putExtra("firmwareUrl", url);
		sendBroadcast(infoIntent);
	}
	
	/**
	 * Notifies listeners of "cloundbox.play.mycloudbox" after new messages are stored.
	 */
	private void sendMyCloudBoxIntent(){
		Intent infoIntent = new Intent("cloundbox.play.mycloudbox");
		sendBroadcast(infoIntent);
	}
	//倒计时
	private class CutDownTimeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The fields are updated even for other devices; only the handler post depends on the
			// device id. For example, a totalTime extra of 1800 is stored as 30.
			curTime = intent.getIntExtra("curTime",0);
			totalTime = intent.getIntExtra("totalTime",0)/60;
			timeDeviceId = intent.getStringExtra("deviceId");
			//定时器只针对当前绑定的设备
			if(timeDeviceId.equals(SharePreferenceDataUtil.getSharedStringData(MainActivity.this, "devid"))){
				// Posting to mHandler moves the view updates onto the thread that created the
				// handler.
				mHandler.sendEmptyMessage(101);
			}
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// Stamped on every 101 so that message 102 can tell whether the countdown has gone
				// stale.
				time = System.currentTimeMillis();
				if(totalTime > 0){
					count = 0 ;
					// Example: curTime 125 gives m = 2 and s = 5, each padded to two digits, which
					// displays "02:05". When curTime is 0 the label is hidden.
					if(curTime > 0){
						// The device id is read again when the message is handled, so a device
						// switch after the broadcast hides the label.
						if(timeDeviceId.equals(SharePreferenceDataUtil.getSharedStringData(MainActivity.this, "devid"))){
								cutdownLly.setVisibility(View.VISIBLE);
									String timeStr = "";
									int m = curTime / 60;
									int s = curTime % 60;
									String mStr = m +"";
									if(m < 10){
										mStr = 0 + mStr;
									}
									
									String sStr = s +"";
									if( s < 10){
										sStr = 0 + sStr;
									}
										
									timeStr = mStr + ":" + sStr ; 
								cutdownTimeTxt.setText(timeStr);
						}else{
							cutdownTimeTxt.setText("");
							cutdownLly.setVisibility(View.GONE);
						}
					}else{
						cutdownTimeTxt.setText("");
						cutdownLly.setVisibility(View.GONE);
					}
				}else{
					// While totalTime stays 0 the label is hidden only after more than 10 such
					// messages in a row, that is on the 11th; any positive totalTime resets the
					// count.
					count++;
					if(count > 10){
						cutdownTimeTxt.setText("");
						cutdownLly.setVisibility(View.GONE);
					}
				}
				break;
			case 102:
				// Hides the label only if no countdown message arrived in the last 5000 ms, so a
				// fresh countdown is not cut off.
				if((System.currentTimeMillis()- time)>(5*1000)){
					cutdownLly.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	public class DeviceOffLineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Posts 102 only when the serialized device is offline and is the device the current
            // countdown belongs to.
            DeviceDisplay device = (DeviceDisplay)intent.getSerializableExtra("device");
            if(device.offLine){
            	if(timeDeviceId.equals(device.getDevice().getDeviceid())){
            		mHandler.sendEmptyMessage(102);
            	}
            }
        }
    }
	
	private void wifiSetRemind(){
		//设备在线且未设置wifi时提醒，已标记不再提醒的设备不提醒
		String   deviceId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		// Also replaces the device field with a fresh lookup.
		device = FrameService.getCurrentDevice(deviceId, false);
		if(device != null && !device.isOffLine()){
			String wifi = device.getDevice().getWifi();
			if(StringUtils.isNotEmpty(wifi)){
					// Boolean.valueOf is true only for "true", ignoring case, so any other
					// non-empty value counts as Wi-Fi not set. A stored flag of "1" under the
					// device id followed by "wifiset" suppresses the reminder.
					boolean  wifibool = Boolean.valueOf(wifi);
					String flag =SharePreferenceDataUtil.getSharedStringData(this, deviceId+"wifiset");
				 	if(!wifibool && !"1".equals(flag)){
				 		Intent intent = new Intent(this,WifiSetDialog.class);
				 		startActivity(intent);
				 	}
			}
		}
	}
	
	private void registBroadcast(){
		devChangeReceiver = new DeviceChangeReceiver();
		IntentFilter infoFilter = new IntentFilter(DeviceChangeReceiver.DEVINFO_CHANGE_ACTION);
		this.registerReceiver(devChangeReceiver, infoFilter);
	}
	
	private void unregistBroacast(){
		if(devChangeReceiver != null){
			// The field is set to null after unregistering, so a second call does nothing.
			this.unregisterReceiver(devChangeReceiver);
			devChangeReceiver = null;
		}
	}
	  
	private class DeviceChangeReceiver extends BroadcastReceiver{
		final static String DEVINFO_CHANGE_ACTION = "cloundbox.play.devchange";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any device-change broadcast re-runs the Wi-Fi reminder for the current device.
			wifiSetRemind();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// The two unguarded unregister calls assume LoadFram registered those receivers.
		unregistBroacast();
		this.unregisterReceiver(cutdownReceiver);
		this.unregisterReceiver(deviceofflineReceiver);
		super.onDestroy();
	}
	
	/**
	 * 
	 * <li>方法说明：获取未读消息
	 */
	private void getMyMessageInfo(){
		MessagePo   message = CloudBoxDao.getLastMessage(this);
		// With no stored message, lastId stays empty and the URL is built with an empty id.
		String lastId = "";
		if(message != null)
		{
			lastId = message.getId();
		}
		String url = HttpClentLinkNet.getInstants().getMyMessageUrl(lastId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				if (t != null
						&& StringUtils.isNotEmpty(t.toString())) {
					String   js = t.toString();
					JSONObject cp;
					try {
						cp = new JSONObject(js);
						// getString throws JSONException when "rt" or "con" is missing; the catch
						// below only prints it.
						String ret = cp.getString("rt");
						String  msgStr = cp.getString("con");
						// Only rt "1" is handled. In that case "con" is parsed by Gson as a JSON
						// array of MessagePo.
						if ("1".equals(ret)) {
							Gson gson = new Gson();
							List<MessagePo> list = gson.fromJson(
									msgStr,
									new TypeToken<List<MessagePo>>() {}.getType());
							if (list != null && list.size() > 0) {
								for(int i=0;i<list.size();i++){
									CloudBoxDao.insert_message(list.get(i),MainActivity.this);
								}
								
								// Set only when at least one message was stored. The two
								// broadcasts then let listeners refresh device state and the cloud
								// box view.
								SharePreferenceDataUtil.setSharedBooleanData(MainActivity.this,"isnewmsg",true);
								sendDeviceIntent("");
								sendMyCloudBoxIntent();
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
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
	
}
