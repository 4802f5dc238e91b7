/*
 * Lets the user pick how long until the speaker stops, from six fixed options held in three
 * parallel arrays indexed alike. InitView marks the option whose minutes equal the totalTime
 * extra. Tapping an option sends its minutes times 60 to the speaker on a worker thread, and the
 * result comes back as message 805 or 806. Success marks the option and closes the page; failure
 * only shows a Toast. isSetting blocks another send until the reply arrives.
 */
package com.dravovel.tbyt.timingplay;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.view.SettingTopView;

/**
 * 功能说明：定时关闭
 * 选一个时间，音箱开始倒计时，到时停止播放(设置页显示倒计时)；选“不开启”取消定时。
 * totalTime：音箱当前的定时时长(分钟)，0为未定时
 */
public class TimingCloseActivity extends CActivity implements View.OnClickListener {
	/** 各选项的分钟数，0为不开启 */
	private static final int[] MINUTES = { 0, 10, 20, 30, 60, 90 };
	/**
	 * LAYOUT_IDS and INDEX_IDS must keep the same length and order as MINUTES, since entry i of
	 * each belongs to option i.
	 */
	private static final int[] LAYOUT_IDS = { R.id.timingclose_layout_0, R.id.timingclose_layout_1,
			R.id.timingclose_layout_2, R.id.timingclose_layout_3, R.id.timingclose_layout_4, R.id.timingclose_layout_5 };
	private static final int[] INDEX_IDS = { R.id.timingclose_index_0, R.id.timingclose_index_1,
			R.id.timingclose_index_2, R.id.timingclose_index_3, R.id.timingclose_index_4, R.id.timingclose_index_5 };

	private SettingTopView topView;
	private RelativeLayout[] layouts = new RelativeLayout[MINUTES.length];
	private ImageView[] indexs = new ImageView[MINUTES.length];
	/** 当前选中的选项，-1为没有 */
	private int selectIndex = -1;
	private boolean isSetting = false;

	@Override
	protected void LoadFram() {
		setContentView(R.layout.timing_close_layout);

		topView = (SettingTopView) findViewById(R.id.timingclose_top_view);
		topView.setTitleStr(getResources().getString(R.string.set_close));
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
		for (int i = 0; i < MINUTES.length; i++) {
			layouts[i] = (RelativeLayout) findViewById(LAYOUT_IDS[i]);
			layouts[i].setOnClickListener(this);
			indexs[i] = (ImageView) findViewById(INDEX_IDS[i]);
		}
	}

	@Override
	protected void setId() {

	}

	@Override
	protected void InitView() {
		// A totalTime that matches no option, such as 45, leaves index at -1 and no option marked.
		int totalTime = getIntent().getIntExtra("totalTime", 0);
		int index = -1;
		for (int i = 0; i < MINUTES.length; i++) {
			if (MINUTES[i] == totalTime) {
				index = i;
			}
		}
		showSelect(index);
	}

	/**
	 * An index of -1 hides every marker.
	 */
	private void showSelect(int index) {
		selectIndex = index;
		for (int i = 0; i < indexs.length; i++) {
			indexs[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes clear isSetting and the wait dialog before the switch.
			isSetting = false;
			if (DialogUtils.isShowWaitDialog()) {
				DialogUtils.dismissDialog();
			}
			switch (msg.what) {
			case 805:
				showSelect(msg.arg1);
				Toast.makeText(TimingCloseActivity.this, "设置成功！", Toast.LENGTH_LONG).show();
				finish();
				overridePendingTransition(0, R.anim.new_push_right_out);
				break;
			case 806:
				Toast.makeText(TimingCloseActivity.this, "设置失败！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Maps the tapped row to its option index; ids not in LAYOUT_IDS are ignored.
		for (int i = 0; i < LAYOUT_IDS.length; i++) {
			if (v.getId() == LAYOUT_IDS[i]) {
				setCloseTime(i);
				break;
			}
		}
	}

	/** 把定时发给音箱(秒)，0为取消 */
	private void setCloseTime(final int index) {
		// Taps during a pending send, or when the DeviceState check fails, do nothing.
		if (isSetting || !DeviceState.isDeviceState(this)) {
			return;
		}
		isSetting = true;
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", 10 * 1000);
		}
		final String deviceId = SharePreferenceDataUtil.getSharedStringData(this, "devid");
		new Thread(new Runnable() {
			public void run() {
				// Index 4 is 60 minutes, so 3600 is sent; index 0 sends 0.
				boolean flag = DeviceControlImpl.getInstance(deviceId).setPowerOffTime(MINUTES[index] * 60);
				Message msg = new Message();
				msg.what = flag ? 805 : 806;
				// arg1 carries the option index so the success case can mark it.
				msg.arg1 = index;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
