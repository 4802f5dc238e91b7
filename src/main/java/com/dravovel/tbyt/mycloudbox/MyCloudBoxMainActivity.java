/*
 * Shows the user's cloud box hub: the login or account header, counts for local songs, favourites
 * and points, a red dot for unread system messages, and entries into the page behind each row.
 * Views are bound once in LoadFram. onResume then redraws everything from the shared Constants
 * login state and from preferences each time the page comes back, so returning from login,
 * registration or a scan refreshes it. Favourite and point counts come from the network only while
 * logged in, and the fetched point total is kept to pass to the points page.
 */
package com.dravovel.tbyt.mycloudbox;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.comment.MyCommentActivity;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.favorite.MyFavoriteActivity;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.localplay.LocalPlayActivity;
import com.dravovel.tbyt.mymsg.MyMsgEditActivity;
import com.dravovel.tbyt.register.UserRegisterStep1Activity;
import com.dravovel.tbyt.register.UserRegisterStep4Activity;
import com.dravovel.tbyt.util.IVUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 我的云盒：登录/账号、本地音乐、我的收藏、我的积分、系统消息、我的评论
 */
public class MyCloudBoxMainActivity extends CActivity implements View.OnClickListener {

	private ImageView myPhoto;
	/** 未登录：登录、注册 */
	private LinearLayout loginOrRegistLly;
	/** 已登录：账号 */
	private LinearLayout myAccountLly;
	private TextView accountNameTxt;
	private TextView loginMsgTxt;

	private TextView localMusicNumTxt;
	private TextView favoriteMusicNumTxt;
	private TextView myPointsNumTxt;
	/** 新消息红点 */
	private ImageView myMsgNewImg;

	/** 当前积分 */
	private String totalIntegral = "0";

	@Override
	protected void LoadFram() {
		setContentView(R.layout.mycloudbox_activity);

		findViewById(R.id.my_cloudbox_back_img).setOnClickListener(this);
		myPhoto = (ImageView) findViewById(R.id.my_photo);
		// The photo is a second click target next to the account row, and both go through the same
		// branch in onClick.
		myPhoto.setOnClickListener(this);
		loginOrRegistLly = (LinearLayout) findViewById(R.id.login_or_regist_lly);
		findViewById(R.id.user_login).setOnClickListener(this);
		findViewById(R.id.user_register).setOnClickListener(this);
		myAccountLly = (LinearLayout) findViewById(R.id.my_account);
		myAccountLly.setOnClickListener(this);
		accountNameTxt = (TextView) findViewById(R.id.account_name);
		loginMsgTxt = (TextView) findViewById(R.id.login_msg);

		findViewById(R.id.mycloudbox_rly_1).setOnClickListener(this);
		findViewById(R.id.mycloudbox_rly_2).setOnClickListener(this);
		findViewById(R.id.mycloudbox_rly_3).setOnClickListener(this);
		findViewById(R.id.mycloudbox_rly_4).setOnClickListener(this);
		findViewById(R.id.mycloudbox_rly_5).setOnClickListener(this);

		localMusicNumTxt = (TextView) findViewById(R.id.local_music_num);
		favoriteMusicNumTxt = (TextView) findViewById(R.id.favorite_music_num);
		myPointsNumTxt = (TextView) findViewById(R.id.my_points_num);
		myMsgNewImg = (ImageView) findViewById(R.id.my_msg_new);
	}

	@Override
	protected void setId() {

	}

	@Override
	protected void InitView() {

	}

	@Override
	protected void onResume() {
		// 每次回到本页都刷新登录状态和各项数目（登录、注册、本地扫描、收藏后）
		showLoginState();
		showLocalMusicCount();
		showNewMsg();
		// Logged in means both Constants.isLogin and a non-null userMode, the same test
		// showLoginState uses, so a half-set state is handled as logged out.
		if (Constants.isLogin && Constants.userMode != null) {
			getFavoriteCount();
			getMyTotalPoints();
		} else {
			// When logged out, the shared favourite count is zeroed and both texts are blanked so
			// a previous user's numbers do not stay on screen. totalIntegral goes back to "0",
			// which is what the points page then receives.
			Constants.favoriteMusicCount = 0;
			favoriteMusicNumTxt.setText("");
			myPointsNumTxt.setText("");
			totalIntegral = "0";
		}
		super.onResume();
	}

	/**
	 * 登录状态：已登录显示昵称，未登录显示登录、注册
	 */
	private void showLoginState() {
		if (Constants.isLogin && Constants.userMode != null) {
			loginOrRegistLly.setVisibility(View.GONE);
			loginMsgTxt.setVisibility(View.GONE);
			myAccountLly.setVisibility(View.VISIBLE);
			String name = Constants.userMode.getNickName();
			// With no nickname, the phone number is shown instead.
			if (StringUtils.isEmpty(name)) {
				name = Constants.userMode.getPhone();
			}
			accountNameTxt.setText(name);
			// With no icon URL the default drawable is set explicitly; otherwise an icon loaded
			// for an earlier login would stay on the persistent ImageView.
			if (StringUtils.isNotEmpty(Constants.userMode.getIcon())) {
				IVUtils.setRoundImageView(myPhoto, Constants.userMode.getIcon(), this);
			} else {
				myPhoto.setImageResource(R.drawable.my_icon);
			}
		} else {
			loginOrRegistLly.setVisibility(View.VISIBLE);
			loginMsgTxt.setVisibility(View.VISIBLE);
			myAccountLly.setVisibility(View.GONE);
			accountNameTxt.setText("");
			myPhoto.setImageResource(R.drawable.my_icon);
		}
	}

	/**
	 * 本地音乐数（本地音乐页扫描后保存）
	 */
	private void showLocalMusicCount() {
		int count = Constants.localMusicCount;
		// A count of 0 or less in the static falls back to the value saved in preferences, for
		// example after the process restarts and statics are reset. Twelve songs display as "12首".
		if (count <= 0) {
			count = SharePreferenceDataUtil.getSharedIntData(this,
					Constants.SHARE_PREFERENCE_LOCAL_KEY);
		}
		localMusicNumTxt.setText(count + "首");
	}

	/**
	 * 新消息红点
	 */
	private void showNewMsg() {
		boolean isNewMsg = SharePreferenceDataUtil.getSharedBooleanData(this,
				Constants.SHARE_PREFERENCE_NEW_MSG);
		// The dot follows the stored flag, which the system message row clears.
		myMsgNewImg.setVisibility(isNewMsg ? View.VISIBLE : View.GONE);
	}

	/**
	 * 收藏歌曲数
	 */
	private void getFavoriteCount() {
		LoginActivity.getFavoriteCount(this, new Runnable() {
			@Override
			public void run() {
				// Login is checked again inside the callback because the user may have logged out
				// by the time it runs; only then is Constants.favoriteMusicCount written out.
				if (Constants.isLogin && Constants.userMode != null) {
					favoriteMusicNumTxt.setText(Constants.favoriteMusicCount + "首");
				}
			}
		});
	}

	/**
	 * 获取我的积分余额
	 */
	private void getMyTotalPoints() {
		// The phone is read from preferences under SHARE_PREFERENCE_LOGIN_PHONE, not from
		// Constants.userMode.
		String phone = SharePreferenceDataUtil.getSharedStringData(this,
				Constants.SHARE_PREFERENCE_LOGIN_PHONE);
		String url = HttpClentLinkNet.getInstants().getMyPoints(phone);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object result) {
				// The total is shown only when the reply parses as JSON, rt is "1" and the user is
				// still logged in. totalIntegral takes the value as text whatever its JSON type. A
				// parse error only prints a stack trace, and a failed request leaves the text as
				// onResume set it.
				if (result != null && StringUtils.isNotEmpty(result.toString())) {
					try {
						JSONObject cp = new JSONObject(result.toString());
						String ret = cp.getString("rt");
						if ("1".equals(ret) && Constants.isLogin) {
							totalIntegral = cp.get("totalIntegral").toString();
							myPointsNumTxt.setText(totalIntegral);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.my_cloudbox_back_img:
			finish();
			break;
		case R.id.user_login:
			intent = new Intent(MyCloudBoxMainActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.user_register:
			// 注册成功后回到本页
			UserRegisterStep4Activity.registerFrom = MyCloudBoxMainActivity.class;
			intent = new Intent(MyCloudBoxMainActivity.this, UserRegisterStep1Activity.class);
			startActivity(intent);
			break;
		case R.id.my_photo:
		case R.id.my_account:
			// 已登录进入个人信息，未登录先登录
			if (Constants.isLogin && Constants.userMode != null) {
				intent = new Intent(MyCloudBoxMainActivity.this, MyMsgEditActivity.class);
			} else {
				intent = new Intent(MyCloudBoxMainActivity.this, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.mycloudbox_rly_1:// 本地音乐
			intent = new Intent(MyCloudBoxMainActivity.this, LocalPlayActivity.class);
			startActivity(intent);
			break;
		case R.id.mycloudbox_rly_2:// 我的收藏
			intent = new Intent(MyCloudBoxMainActivity.this, MyFavoriteActivity.class);
			startActivity(intent);
			break;
		case R.id.mycloudbox_rly_3:// 我的积分
			intent = new Intent(MyCloudBoxMainActivity.this, MyPointsActivity.class);
			// Passes the total fetched by getMyTotalPoints, or "0" when logged out or not loaded
			// yet.
			intent.putExtra("totalIntegral", totalIntegral);
			startActivity(intent);
			break;
		case R.id.mycloudbox_rly_4:// 系统消息，打开后清除新消息提醒
			// The stored flag is cleared first so showNewMsg keeps the dot hidden on the next
			// onResume. The dot is also hidden now, and a broadcast with action
			// "cloundbox.play.mycloudbox" goes out before the messages page opens.
			SharePreferenceDataUtil.setSharedBooleanData(this,
					Constants.SHARE_PREFERENCE_NEW_MSG, false);
			myMsgNewImg.setVisibility(View.GONE);
			sendBroadcast(new Intent("cloundbox.play.mycloudbox"));
			intent = new Intent(MyCloudBoxMainActivity.this, MySysMsgActivity.class);
			startActivity(intent);
			break;
		case R.id.mycloudbox_rly_5:// 我的评论
			intent = new Intent(MyCloudBoxMainActivity.this, MyCommentActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
