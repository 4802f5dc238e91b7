/*
 * Tracks a firmware upgrade on the speaker. InitView shows the state handed over by the previous
 * screen, then starts a worker thread that sleeps one second, queries checkUpgradeState_my and
 * posts the result as message 901 with the reported software version in obj. On the main thread,
 * showState maps each code to a step through setStep, which only moves forward, and end() marks
 * the upgrade finished. After a success the handler keeps reading polls until the version equals
 * softNo or MAX_WAIT_VERSION polls pass, then broadcasts once. The running flag, cleared by the
 * handler or onDestroy, stops the thread.
 */
package com.dravovel.tbyt.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.hzlh.cloudbox.model.SoundBoxState;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.mode.DeviceDisplay;
import com.dravovel.tbyt.service.FrameService;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.view.SettingTopView;

/**
 * 功能说明：固件升级进度
 * 每秒向音箱查询升级状态(checkUpgradeState_my)，按五步显示：
 * 2 下载固件、3 校验固件、4 写入固件、音箱重启中查询不到(-1)、1 升级完成；
 * 5/6/7/8 为下载、校验、写入、升级失败，0 为音箱没有在升级。
 * 升级完成后等音箱报告新的软件版本，再发 android.device.state 广播(firmwareUrl为空)，各处的红点随之消失
 */
public class FirmwareStateActivity extends CActivity implements View.OnClickListener {
	private SettingTopView topView;
	private ProgressBar updateProgress;
	private TextView updateMsg;
	private LinearLayout confirmLly;
	private Button confirmBtn;
	/**
	 * Five step circles, and eight connector segments: two for each of the four gaps between
	 * adjacent circles.
	 */
	private View[] states = new View[5];
	private View[] lines = new View[8];

	private String firmwareUrl = "";
	private String softNo = "";
	private String devId = "";
	/** 已到的步骤 0-5 */
	private int step = 0;
	/** 升级已结束(完成或失败) */
	private boolean isEnd = false;
	/** 是否已发红点广播 */
	private boolean isNotified = false;
	/** 升级完成后等待音箱报告新版本的次数 */
	private int waitVersion = 0;
	/**
	 * Written on the main thread and read by the polling thread on every loop, hence volatile.
	 */
	private volatile boolean running = false;

	/**
	 * At one poll per second, success waits about six seconds for the new version before
	 * broadcasting anyway.
	 */
	private static final int MAX_WAIT_VERSION = 6;

	@Override
	protected void LoadFram() {
		setContentView(R.layout.firmware_state_activity);

		topView = (SettingTopView) findViewById(R.id.firmware_state_top_view);
		topView.setTitleStr(getResources().getString(R.string.set_firmware));
		topView.setCallBack(new SettingTopView.SetCallBack() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onBackClick() {
				finish();
				overridePendingTransition(0, R.anim.new_push_right_out);
			}
		});
		updateProgress = (ProgressBar) findViewById(R.id.update_progress);
		updateMsg = (TextView) findViewById(R.id.update_msg);
		confirmLly = (LinearLayout) findViewById(R.id.firmware_state_confirm_lly);
		confirmBtn = (Button) findViewById(R.id.firmware_state_confirm);
		confirmBtn.setOnClickListener(this);

		int[] stateIds = { R.id.state_1, R.id.state_2, R.id.state_3, R.id.state_4, R.id.state_5 };
		for (int i = 0; i < stateIds.length; i++) {
			states[i] = findViewById(stateIds[i]);
		}
		int[] lineIds = { R.id.line_1, R.id.line_2, R.id.line_3, R.id.line_4, R.id.line_5, R.id.line_6,
				R.id.line_7, R.id.line_8 };
		for (int i = 0; i < lineIds.length; i++) {
			lines[i] = findViewById(lineIds[i]);
		}
	}

	@Override
	protected void setId() {

	}

	@Override
	protected void InitView() {
		Intent intent = getIntent();
		firmwareUrl = intent.getStringExtra("firmwareUrl");
		softNo = intent.getStringExtra("softNo");
		if (softNo == null) {
			softNo = "";
		}
		devId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		// -1 stands for a missing or non-numeric extra. showState treats it like any unknown code:
		// the device is not reachable yet.
		int state = -1;
		try {
			state = Integer.parseInt(intent.getStringExtra("state"));
		} catch (Exception e) {
			state = -1;
		}
		// Shown before polling starts so the screen is not blank during the first one-second
		// sleep.
		showState(state);
		startPoll();
	}

	/** 在子线程里每秒查询一次升级状态 */
	private void startPoll() {
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					// Checked again after the sleep so a stop requested during the sleep skips one
					// more device query.
					if (!running) {
						return;
					}
					DeviceDisplay dev = FrameService.getCurrentDevice(devId, false);
					SoundBoxState device = dev != null ? dev.getDevice() : null;
					int state = DeviceControlImpl.getInstance(devId).checkUpgradeState_my(device);
					Message msg = new Message();
					msg.what = 901;
					msg.arg1 = state;
					// The version travels in obj. The handler compares it with softNo using
					// equals, so a null here never counts as a match.
					msg.obj = device != null ? device.getSoftvers() : null;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 901:
				// Before the end, every poll redraws the state. After the end, polls matter only
				// while a success (step 5) still waits to broadcast. The message that triggers
				// end() does not count toward waitVersion.
				if (!isEnd) {
					showState(msg.arg1);
				} else if (step == 5 && !isNotified) {
					// 音箱报告新版本后(或等够了)通知清除红点
					waitVersion++;
					// Example with softNo "2.3.1": if the third poll after success reports
					// "2.3.1", the broadcast goes out then. If that version never appears, the
					// sixth poll sends it regardless.
					if (softNo.equals(msg.obj) || waitVersion >= MAX_WAIT_VERSION) {
						notifyDeviceState();
					}
				}
				// Polling stops once the upgrade has ended, unless a success is still waiting to
				// broadcast. A failure stops on the same message that ended it.
				if (isEnd && (step != 5 || isNotified)) {
					running = false;
				}
				break;
			}
		}
	};

	/** 按音箱的升级状态显示步骤和文字 */
	private void showState(int state) {
		// Failure codes do not call setStep, so the lit circles keep showing the step that was
		// reached when it failed.
		switch (state) {
		case 2:
			setStep(1);
			updateMsg.setText("正在下载固件...");
			break;
		case 3:
			setStep(2);
			updateMsg.setText("正在校验固件...");
			break;
		case 4:
			setStep(3);
			updateMsg.setText("正在写入固件，请勿断电...");
			break;
		case 1:
			setStep(5);
			updateMsg.setText("升级成功！当前固件版本：" + softNo);
			end();
			break;
		case 5:
			updateMsg.setText("固件下载失败，请稍后重试");
			end();
			break;
		case 6:
			updateMsg.setText("固件校验失败，请稍后重试");
			end();
			break;
		case 7:
			updateMsg.setText("固件写入失败，请稍后重试");
			end();
			break;
		case 8:
			updateMsg.setText("升级失败，请稍后重试");
			end();
			break;
		case 0:
			// Code 0 after the writing step (step 3 or later) is read as the speaker having
			// rebooted back to idle, so it counts as success. Before that step it means no upgrade
			// is running. Both cases end the upgrade.
			if (step >= 3) {
				// 重启后已回到空闲：升级完成
				setStep(5);
				updateMsg.setText("升级成功！当前固件版本：" + softNo);
			} else {
				updateMsg.setText("音箱当前没有在升级");
			}
			end();
			break;
		default:
			// 查询不到音箱：升级写完后音箱在重启
			if (step >= 3) {
				setStep(4);
				updateMsg.setText("音箱正在重启...");
			} else {
				updateMsg.setText("正在连接音箱...");
			}
			break;
		}
	}

	/** 点亮前 n 步和其间的线段 */
	private void setStep(int n) {
		// Lower values are ignored so a late or repeated earlier state cannot move the display
		// backwards. An equal value just redraws.
		if (n < step) {
			return;
		}
		step = n;
		for (int i = 0; i < states.length; i++) {
			states[i].setBackgroundResource(i < n ? R.drawable.step_orange_circle : R.drawable.step_gray_circle);
		}
		for (int i = 0; i < lines.length; i++) {
			// line_(2k-1)、line_(2k) 在第k步和第k+1步之间
			int k = i / 2 + 1;
			lines[i].setBackgroundResource(k < n ? R.drawable.step_orange_line : R.drawable.step_gray_line);
		}
		// Twenty per step against the ProgressBar's default maximum of 100: step 3 gives 60, step
		// 5 gives 100.
		updateProgress.setProgress(n * 20);
	}

	private void end() {
		// Never reset, so once set the handler stops calling showState for later polls.
		isEnd = true;
		confirmLly.setVisibility(View.VISIBLE);
	}

	/** 固件已是新版本：通知各处重新检查固件，清除红点 */
	private void notifyDeviceState() {
		// Set before sending so the handler's check allows exactly one broadcast, and polling can
		// stop on the same message.
		isNotified = true;
		Intent infoIntent = new Intent("android.device.state");
		infoIntent.putExtra("firmwareUrl", "");
		sendBroadcast(infoIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.firmware_state_confirm:
			finish();
			overridePendingTransition(0, R.anim.new_push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Lets the polling thread exit after its current sleep. A message already posted may still
		// reach the handler.
		running = false;
		super.onDestroy();
	}
}
