/*
 * Switches WPS on or off through TcpMander from a toggle, then polls the WPS state until it
 * settles. The toggle sends WPS_ON or WPS_OFF. The listener turns each reply or failure into a
 * message code for handler, which runs on the activity's thread, updates the switch, shows toasts
 * and schedules the next query. After a successful WPS_ON, polling repeats every 3 seconds and
 * shares mQyCount with WPS_QY. Once the count reaches MAX_QUERY_COUNT, WPS_QY sends WPS_OFF
 * instead of querying.
 */
package com.dravovel.tbyt.wps;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;

public class WPSActivity extends CActivity {
	private UISwitchButton switch1;
	private ImageView my_cloudbox_back_img;
	private LinearLayout mTurningOn;
	TcpMander tcpMd;
	/**
	 * Number of queries since the last successful WPS_ON. Setting it to MAX_QUERY_COUNT makes the
	 * next WPS_QY call send WPS_OFF instead of a query.
	 */
	private int mQyCount = 0;
	private final int MAX_QUERY_COUNT = 10;
	/**
	 * Used only to delay the next query. Replies from the listener go to handler instead.
	 */
	private final Handler mPostHandler = new Handler();

	/**
	 * Sent when a reply lacks its status or command type. It follows the 11 to 16 range of the
	 * codes below.
	 */
	static final int UNKOW_ERROR = 17;
	@Override
	protected void LoadFram() {
		setContentView(R.layout.wps_activity);
		mTurningOn = (LinearLayout) findViewById(R.id.aaa);
		switch1 = (UISwitchButton) findViewById(R.id.switch1);
		// Checking the switch sends WPS_ON and unchecking sends WPS_OFF. The handler then sets the
		// switch again from the reply.
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					WPS_QN();
				}else{
					WPS_QFF();
					
				}
				
			}
		});
		tcpMd = new TcpMander(new TcpMander.OnTcpCommunicateListener(){

			@Override
			public void onError(FiberHomeException e, String cmdType) {
				System.out.println("recv str"+cmdType);
				// Failures are matched by the failed request's command type, ignoring case. Any
				// other type posts nothing.
				if(cmdType.equalsIgnoreCase("WPS_QY")){
					handler.obtainMessage(WPS_QY_FAILED).sendToTarget();
				}
				if(cmdType.equalsIgnoreCase("WPS_OFF")){
					handler.obtainMessage(WPS_OFF_FAILED).sendToTarget();
				}
				if(cmdType.equalsIgnoreCase("WPS_ON")){
					handler.obtainMessage(WPS_ON_FAILED).sendToTarget();
				}
			}

			@Override
			public void onComplete(ResponseBean response, Object... args) {
				Parameter p = response.getParameter();
				String status = p.getStatus();
				String cmdType = p.getCmdType();
				// Either field missing ends handling with the unknown-error toast. Here cmdType is
				// matched case-sensitively, unlike in onError.
				if(status==null||cmdType==null){
					handler.obtainMessage(UNKOW_ERROR).sendToTarget();
					return;
				}
				
				if(cmdType.equals("WPS_QY")){
					// The Parameter travels as msg.obj so the handler can read its status.
					handler.obtainMessage(WPS_QY_OK,p).sendToTarget();
				}
				if(cmdType.equals("WPS_ON")){
					handler.obtainMessage(WPS_ON_OK,p).sendToTarget();
				}
				if(cmdType.equals("WPS_OFF")){
					handler.obtainMessage(WPS_OFF_OK,p).sendToTarget();
				}
				
				
			}
			
		});
		my_cloudbox_back_img = (ImageView) findViewById(R.id.my_cloudbox_back_img);
		my_cloudbox_back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	
	}

	@Override
	protected void setId() {
		
	}

	@Override
	protected void InitView() {
		
	}

	
	//开启wps
	void WPS_QN(){
		tcpMd.sendTcp(JsonUtil.WPS_ON("30"));
	}
	
	//关闭wps
	void WPS_QFF(){
		tcpMd.sendTcp(JsonUtil.WPS_OFF());
	}
	//查询wps状态，超过最大次数后关闭wps
	void WPS_QY(){
		// The count rises before the check. After a reset, calls 1 to 9 send a query and call 10
		// sends WPS_OFF.
		mQyCount ++;
		if(mQyCount < MAX_QUERY_COUNT)
			tcpMd.sendTcp(JsonUtil.get_WPS());
		else
			WPS_QFF();
	}
	
	/**
	 * Values of msg.what passed from the listener to handler.
	 */
	static final int WPS_ON_OK = 11;
	static final int WPS_ON_FAILED = 12;
	
	static final int WPS_OFF_OK = 13;
	static final int WPS_OFF_FAILED = 14;
	static final int WPS_QY_OK = 15;
	static final int WPS_QY_FAILED = 16;
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * switch and toast updates run there.
	 */
	private Handler	handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WPS_ON_OK:{
				
				switch1.updateSwitchState(true);
				Parameter p = (Parameter)msg.obj;
				// On status "0" the counter is reset and the first query is sent at once. Any
				// other status counts as a refused start.
				if(p.getStatus().equals("0")){
					showToast(R.string.open_wps_ok);
					switch1.updateSwitchState(true);
					mQyCount = 0;
					WPS_QY();
				}else{
					showToast(R.string.open_wps_failed);
					switch1.updateSwitchState(false);
				}
			}
				
				break;
				
			// A failed WPS_ON request turns the switch back off.
			case WPS_ON_FAILED:
				showToast(R.string.open_wps_failed);
				switch1.updateSwitchState(false);
				break;
				
			case WPS_OFF_OK:{
			
				Parameter p = (Parameter)msg.obj;
				if(p.getStatus().equals("0")){
					showToast(R.string.close_wps_ok);
					switch1.updateSwitchState(false);
				}else{
					showToast(R.string.close_wps_failed);
					// A refused or failed WPS_OFF leaves the switch on.
					switch1.updateSwitchState(true);
				}
			}
				
				
				
				break;
			case WPS_OFF_FAILED:
				showToast(R.string.close_wps_failed);
				switch1.updateSwitchState(true);
				break;
			case WPS_QY_OK:
			{
				Parameter p = (Parameter)msg.obj;
				// Statuses "0" and "2" keep polling. Statuses "1" and "3" stop it by setting the
				// counter to the maximum. Any other status neither updates anything nor schedules
				// a query, so polling just ends.
				if(p.getStatus().equals("0")){
					
				}else if(p.getStatus().equals("1")){
					switch1.updateSwitchState(true);
					mQyCount = MAX_QUERY_COUNT;//wps启动失败..停止查询
					showToast(R.string.wps_start_failed);
				}else if(p.getStatus().equals("2")){
					//wps正在进行设置..
					
				}else if(p.getStatus().equals("3")){
					//设置超时..停止查询
					showToast(R.string.wps__timeout);
					mQyCount = MAX_QUERY_COUNT;
					WPS_QFF();
				}
				// The next query runs 3 seconds later. Queries go out about 0, 3, …, 24 seconds
				// after the reset, and the call at about 27 seconds sends WPS_OFF.
				if(p.getStatus().equals("0")||p.getStatus().equals("2")){
					mPostHandler.postDelayed(new Runnable(){

						@Override
						public void run() {
							WPS_QY();
						}
						
					}, 3000);
				}
				
			}
				
				break;
			case WPS_QY_FAILED:
				// A failed query is retried after 3 seconds and still counts toward
				// MAX_QUERY_COUNT.
				mPostHandler.postDelayed(new Runnable(){

					@Override
					public void run() {
						WPS_QY();
					}
					
				}, 3000);
				break;
			case UNKOW_ERROR:
				showToast(R.string.unkow_error);
				break;
			default:
				break;
			}
		}
	};
	
	public void showToast(int resId) {
		Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}
}
