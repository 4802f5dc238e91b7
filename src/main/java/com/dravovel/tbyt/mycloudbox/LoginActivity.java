/*
 * Switches one activity between four layouts with setContentView: the login form and the three
 * steps of password recovery. The page field records which one is showing. Login posts phone and
 * password, stores the first user returned in Constants, saves the credentials, and fetches the
 * favorite count before finishing. Recovery carries fpPhone and fpCode forward: step one requests
 * an SMS, step two verifies the code, and step three posts the new password with both. A Handler
 * countdown locks the resend button for 60 seconds and is stopped whenever a layout without that
 * button is shown.
 */
package com.dravovel.tbyt.mycloudbox;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.register.UserRegisterStep1Activity;
import com.dravovel.tbyt.register.UserRegisterStep4Activity;
import com.dravovel.tbyt.util.DialogShow;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 用户登录（手机号+密码），可进入注册和找回密码（找回密码共三步，在本页面内切换）
 */
public class LoginActivity extends CActivity implements View.OnClickListener {

	/** 页面：登录、找回密码1/3、2/3、3/3 */
	private static final int PAGE_LOGIN = 0;
	private static final int PAGE_FIND_1 = 1;
	private static final int PAGE_FIND_2 = 2;
	private static final int PAGE_FIND_3 = 3;

	/** 找回密码的短信类型（注册为"1"） */
	private static final String SMS_TYPE_RESET = "2";

	/**
	 * Each show method sets this before inflating its layout, so backPage and the Back key always
	 * know which step is on screen.
	 */
	private int page = PAGE_LOGIN;

	private EditText userEdit;
	private EditText passwordEdit;
	private CheckBox autoLoginCheckBox;

	/**
	 * These point into the recovery layouts and are reassigned whenever a step is shown. After
	 * setContentView swaps layouts, older references point at detached views.
	 */
	private EditText fpPhoneEdit;
	private EditText fpCheckNumEdit;
	private Button fpCheckBtn;
	private EditText fpPasswordEdit;

	/** 找回密码的手机号和验证码 */
	private String fpPhone = "";
	/**
	 * fpPhone is set only once the server accepts the SMS request, and fpCode only once the code
	 * verifies. By the time step three shows, both hold values the server accepted.
	 */
	private String fpCode = "";

	/** 重发验证码倒计时 */
	private int count;
	/**
	 * Created while the activity is built on the main thread, so countRunnable also runs there and
	 * can update fpCheckBtn directly.
	 */
	private Handler handler = new Handler();
	/**
	 * Ticks once a second and decrements first. Starting from 60, the button shows 59, 58, and so
	 * on; on the tick that reaches 0 it re-enables the button and stops rescheduling.
	 */
	private Runnable countRunnable = new Runnable() {
		@Override
		public void run() {
			count--;
			// A tick that runs after stopCount has cleared the button ends the chain here, without
			// touching any view.
			if (fpCheckBtn == null) {
				return;
			}
			if (count > 0) {
				fpCheckBtn.setText(count + "秒后可重发");
				handler.postDelayed(this, 1000);
			} else {
				fpCheckBtn.setText("重发验证码");
				fpCheckBtn.setEnabled(true);
			}
		}
	};

	/**
	 * The first layout built is always the login form.
	 */
	@Override
	protected void LoadFram() {
		showLoginPage();
	}

	@Override
	protected void setId() {

	}

	/**
	 * The launching Intent is checked too. An activity created fresh after registration closes, as
	 * well as one brought back through onNewIntent.
	 */
	@Override
	protected void InitView() {
		finishIfRegistered(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// onNewIntent does not update getIntent, so the new Intent is passed in directly.
		super.onNewIntent(intent);
		finishIfRegistered(intent);
	}

	/**
	 * 注册成功后回到本页时用户已登录，直接关闭
	 */
	private void finishIfRegistered(Intent intent) {
		// The extra alone does not close the page. Registration must also have left a logged-in
		// user in Constants.
		if (intent != null && intent.getBooleanExtra("isRegisterSuc", false)
				&& Constants.isLogin && Constants.userMode != null) {
			finish();
		}
	}

	/**
	 * Pending countdown ticks are removed so the Handler queue stops holding the destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(countRunnable);
		super.onDestroy();
	}

	/**
	 * 登录页
	 */
	private void showLoginPage() {
		// Leaving step two must cancel the countdown and forget its button, because the new layout
		// replaces the one that held it.
		page = PAGE_LOGIN;
		stopCount();
		setContentView(R.layout.login_activity);
		findViewById(R.id.login_back_img).setOnClickListener(this);
		findViewById(R.id.regist_txt_btn).setOnClickListener(this);
		findViewById(R.id.login_forget_txt).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		userEdit = (EditText) findViewById(R.id.login_user_edit);
		passwordEdit = (EditText) findViewById(R.id.login_password_edit);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.auto_login_checkbox);

		// 记住上次登录的手机号和自动登录选项
		String phone = SharePreferenceDataUtil.getSharedStringData(this,
				Constants.SHARE_PREFERENCE_LOGIN_PHONE);
		// A number from a recovery attempt wins over the saved one, so after a reset the form
		// shows the account just changed.
		if (StringUtils.isNotEmpty(fpPhone)) {
			phone = fpPhone;
		}
		userEdit.setText(phone);
		autoLoginCheckBox.setChecked(SharePreferenceDataUtil.getSharedBooleanData(
				this, Constants.SHARE_PREFERENCE_IS_AUTO_LOGIN));
	}

	/**
	 * 找回密码第一步：输入手机号
	 */
	private void showFindPage1() {
		page = PAGE_FIND_1;
		stopCount();
		setContentView(R.layout.findpassword_layout1);
		((TextView) findViewById(R.id.fp1_title)).setText("找回密码1/3");
		findViewById(R.id.fp1_back_img).setOnClickListener(this);
		findViewById(R.id.fp1_step1_but).setOnClickListener(this);
		fpPhoneEdit = (EditText) findViewById(R.id.fp1_phone);
		// Reuses the number from an earlier visit to this step; otherwise it copies what is typed
		// on the login form. userEdit is null only if the login layout was never built.
		if (StringUtils.isNotEmpty(fpPhone)) {
			fpPhoneEdit.setText(fpPhone);
		} else if (userEdit != null) {
			fpPhoneEdit.setText(userEdit.getText().toString());
		}
	}

	/**
	 * 找回密码第二步：短信验证码
	 */
	private void showFindPage2(boolean startCount) {
		page = PAGE_FIND_2;
		setContentView(R.layout.findpassword_layout2);
		((TextView) findViewById(R.id.fp2_title)).setText("找回密码2/3");
		((TextView) findViewById(R.id.fp2_hint)).setText("验证码短信发送至" + fpPhone);
		findViewById(R.id.fp2_back_img).setOnClickListener(this);
		findViewById(R.id.fp2_step2_but).setOnClickListener(this);
		fpCheckNumEdit = (EditText) findViewById(R.id.fp2_check_num);
		fpCheckBtn = (Button) findViewById(R.id.fp2_check);
		fpCheckBtn.setOnClickListener(this);
		// true starts a fresh 60-second countdown after a new SMS. false, used when coming back
		// from step three, shows the resend button enabled, since stopCount already cancelled the
		// timer.
		if (startCount) {
			startCount();
		} else {
			fpCheckBtn.setText("重发验证码");
			fpCheckBtn.setEnabled(true);
		}
	}

	/**
	 * 找回密码第三步：设置新密码
	 */
	private void showFindPage3() {
		page = PAGE_FIND_3;
		// Step three has no resend button, so the countdown is cancelled and its button reference
		// dropped.
		stopCount();
		setContentView(R.layout.findpassword_layout3);
		((TextView) findViewById(R.id.fp3_title)).setText("找回密码3/3");
		findViewById(R.id.fp3_back_img).setOnClickListener(this);
		findViewById(R.id.fp3_step3_but).setOnClickListener(this);
		fpPasswordEdit = (EditText) findViewById(R.id.fp3_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back_img:
			finish();
			break;
		case R.id.regist_txt_btn:
			// 注册成功后回到登录页（已登录，随即关闭）
			UserRegisterStep4Activity.registerFrom = LoginActivity.class;
			Intent intent = new Intent(LoginActivity.this, UserRegisterStep1Activity.class);
			startActivity(intent);
			break;
		case R.id.login_forget_txt:
			// Clearing both values makes a new attempt start from the login form's number, not one
			// left over from an earlier attempt.
			fpPhone = "";
			fpCode = "";
			showFindPage1();
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.fp1_back_img:
		case R.id.fp2_back_img:
		case R.id.fp3_back_img:
			backPage();
			break;
		case R.id.fp1_step1_but:
			// The number is checked locally before any request. It becomes fpPhone only once the
			// server accepts the SMS.
			String phone = fpPhoneEdit.getText().toString();
			if (checkPhone(phone)) {
				sendResetSms(phone, true);
			}
			break;
		case R.id.fp2_check:
			// Resends to the already accepted fpPhone. toNext is false, so only the countdown
			// restarts and the layout stays.
			sendResetSms(fpPhone, false);
			break;
		case R.id.fp2_step2_but:
			String code = fpCheckNumEdit.getText().toString();
			// Only emptiness is checked here; the code's format is left to the server.
			if (StringUtils.isEmpty(code)) {
				DialogShow.showMessage(this, "请输入验证码！");
			} else {
				sendResetCheckNum(code);
			}
			break;
		case R.id.fp3_step3_but:
			String password = fpPasswordEdit.getText().toString();
			if (checkPassword(password)) {
				resetPassword(password);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 找回密码中返回上一步
		if (keyCode == KeyEvent.KEYCODE_BACK && page != PAGE_LOGIN) {
			backPage();
			return true;
		}
		// On the login page the key falls through to the default handling, which closes the
		// activity.
		return super.onKeyDown(keyCode, event);
	}

	private void backPage() {
		// Goes back one step at a time: from 3 to 2 with the resend button ready, from 2 to 1, and
		// from 1 to the login form.
		switch (page) {
		case PAGE_FIND_3:
			showFindPage2(false);
			break;
		case PAGE_FIND_2:
			showFindPage1();
			break;
		default:
			showLoginPage();
			break;
		}
	}

	/**
	 * 手机号校验：不能为空，必须为11位数字
	 */
	private boolean checkPhone(String phone) {
		if (StringUtils.isEmpty(phone)) {
			DialogShow.showMessage(this, "请输入手机号！");
			return false;
		}
		// For example, "1234567890" has 10 digits and fails, while "12345678901" passes. The regex
		// also rejects spaces and a leading plus sign.
		if (phone.length() != 11 || !phone.matches("[0-9]+")) {
			DialogShow.showMessage(this, "手机号码必须为11位数字");
			return false;
		}
		return true;
	}

	/**
	 * 新密码校验：6-16位
	 */
	private boolean checkPassword(String password) {
		if (StringUtils.isEmpty(password)) {
			DialogShow.showMessage(this, "请输入密码！");
			return false;
		}
		// The bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail. Length is counted in
		// UTF-16 units, as String.length does.
		if (password.length() < 6 || password.length() > 16) {
			DialogShow.showMessage(this, "密码长度为6-16个字符");
			return false;
		}
		return true;
	}

	/**
	 * Chooses the businessType sent with both SMS requests from Constants.APP_NAME: "tb" gives
	 * "32", and anything else gives "6".
	 */
	private String getBusinessType() {
		if (Constants.APP_NAME.equals("tb")) {
			return "32";
		}
		return "6";
	}

	/**
	 * 用户登录
	 */
	private void login() {
		final String phone = userEdit.getText().toString();
		final String password = passwordEdit.getText().toString();
		// Login only needs a non-empty password. The 6 to 16 length rule applies only to the new
		// password in step three.
		if (!checkPhone(phone)) {
			return;
		}
		if (StringUtils.isEmpty(password)) {
			DialogShow.showMessage(this, "请输入密码！");
			return;
		}
		// Read before the request, so the value saved on success is the one ticked when the button
		// was pressed.
		final boolean autoLogin = autoLoginCheckBox.isChecked();

		// The dialog opens only if none is showing, so a second tap does not stack another dialog.
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "登录中...", 10000L);
		}
		String url = HttpClentLinkNet.getInstants().getLoginUrl();
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("password", password);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						LogUtils.i("-------登录--------" + t);
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						String des = "";
						boolean isSuc = false;
						if (t != null && StringUtils.isNotEmpty(t.toString())) {
							try {
								JSONObject cp = new JSONObject(t.toString());
								// getString throws JSONException when rt, con or des is missing.
								// The catch then leaves isSuc false and des empty, so the generic
								// failure message appears even if rt was "1".
								String ret = cp.getString("rt");
								String msgStr = cp.getString("con");
								des = cp.getString("des");
								if ("1".equals(ret)) {
									// con is read as a JSON list of users and only the first
									// becomes the session user. An empty list leaves isSuc false
									// and shows the failure path.
									List<UserMode> list = new Gson().fromJson(msgStr,
											new TypeToken<List<UserMode>>() {
											}.getType());
									if (list != null && list.size() > 0) {
										Constants.userMode = list.get(0);
										Constants.isLogin = true;
										// The phone saved is the one the server returned, not the
										// typed text. The password is stored exactly as typed.
										saveLogin(LoginActivity.this, Constants.userMode.getPhone(),
												password, autoLogin);
										isSuc = true;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (isSuc) {
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							// 收藏列表页只在收藏数大于0时加载，登录后先取收藏数再返回
							getFavoriteCount(LoginActivity.this, new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						} else if (StringUtils.isNotEmpty(des)) {
							DialogShow.showMessage(LoginActivity.this, des);
						} else {
							DialogShow.showMessage(LoginActivity.this, "登录失败，请重试");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						DialogShow.showMessage(LoginActivity.this, "登录失败，请检查网络");
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 保存登录账号（自动登录时启动页读取）
	 */
	public static void saveLogin(Context context, String phone, String password, boolean autoLogin) {
		// Writes the phone, password and auto-login flag, each under its own preferences key. It
		// is public and static and takes any Context, so no LoginActivity instance is needed.
		SharePreferenceDataUtil.setSharedStringData(context,
				Constants.SHARE_PREFERENCE_LOGIN_PHONE, phone);
		SharePreferenceDataUtil.setSharedStringData(context,
				Constants.SHARE_PREFERENCE_LOGIN_PWD, password);
		SharePreferenceDataUtil.setSharedBooleanData(context,
				Constants.SHARE_PREFERENCE_IS_AUTO_LOGIN, autoLogin);
	}

	/**
	 * 获取登录用户的收藏歌曲数，存入Constants.favoriteMusicCount，完成后执行done
	 */
	static void getFavoriteCount(Context context, final Runnable done) {
		// Without a logged-in user the count is reset to 0 and done runs at once, with no request
		// sent.
		if (!Constants.isLogin || Constants.userMode == null) {
			Constants.favoriteMusicCount = 0;
			if (done != null) {
				done.run();
			}
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("mobileId", Constants.userMode.getPhone());
		// deviceId is added only when a "devid" preference exists; the request is sent either way.
		String devid = SharePreferenceDataUtil.getSharedStringData(context, "devid");
		if (StringUtils.isNotEmpty(devid)) {
			params.put("deviceId", devid);
		}
		String url = HttpClentLinkNet.getInstants().getFavoriteListUrl();
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						if (t != null && StringUtils.isNotEmpty(t.toString())) {
							try {
								JSONObject cp = new JSONObject(t.toString());
								String ret = cp.getString("rt");
								if ("1".equals(ret)) {
									JSONArray con = cp.optJSONArray("con");
									// The count is the length of the con array, so three entries
									// give 3. A missing or non-array con gives 0. When rt is not
									// "1", the previous count is kept.
									Constants.favoriteMusicCount = con == null ? 0 : con.length();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (done != null) {
							done.run();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// done also runs on network failure, leaving favoriteMusicCount unchanged,
						// so the caller's next step still happens.
						if (done != null) {
							done.run();
						}
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 找回密码：发送短信验证码
	 */
	private void sendResetSms(final String phone, final boolean toNext) {
		// toNext is true from step one, which moves to step two on success. It is false from the
		// resend button, which only restarts the countdown.
		String url = HttpClentLinkNet.getInstants().getCheckPhoneURL();
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("smsType", SMS_TYPE_RESET);
		params.put("businessType", getBusinessType());
		params.put("type", "1");
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "发送中...", 10000L);
		}
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						String jsonstr = String.valueOf(o);
						try {
							JSONObject jsonObject = new JSONObject(jsonstr);
							String state = jsonObject.getString("rt");
							String des = jsonObject.optString("des");
							if ("1".equals(state)) {
								// fpPhone changes only on an accepted request, so a rejected
								// number never reaches step two or the later calls.
								fpPhone = phone;
								if (toNext) {
									showFindPage2(true);
								} else {
									startCount();
								}
							} else {
								DialogShow.showMessage(LoginActivity.this,
										StringUtils.isNotEmpty(des) ? des : "发送失败，请重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							DialogShow.showMessage(LoginActivity.this, "发送失败，请重试");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						DialogShow.showMessage(LoginActivity.this, "发送失败，请重试");
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 找回密码：验证短信验证码
	 */
	private void sendResetCheckNum(final String code) {
		String url = HttpClentLinkNet.getInstants().getCheckNumURL();
		AjaxParams params = new AjaxParams();
		params.put("phone", fpPhone);
		params.put("code", code);
		params.put("smsType", SMS_TYPE_RESET);
		params.put("businessType", getBusinessType());
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						String jsonstr = String.valueOf(o);
						try {
							JSONObject jsonObject = new JSONObject(jsonstr);
							String state = jsonObject.getString("rt");
							String des = jsonObject.optString("des");
							if ("1".equals(state)) {
								// The accepted code is kept for resetPassword, which sends it
								// again together with fpPhone.
								fpCode = code;
								showFindPage3();
							} else {
								DialogShow.showMessage(LoginActivity.this,
										StringUtils.isNotEmpty(des) ? des : "验证码错误");
							}
						} catch (JSONException e) {
							// A malformed reply is only logged, so the user stays on step two with
							// no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						DialogShow.showMessage(LoginActivity.this, "发送失败，请重试");
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 找回密码：重置密码
	 */
	private void resetPassword(String password) {
		String url = HttpClentLinkNet.getInstants().getResetPasswordURL();
		AjaxParams params = new AjaxParams();
		params.put("phone", fpPhone);
		params.put("password", password);
		// Sends the phone and code verified in step two together with the new password.
		params.put("code", fpCode);
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "提交中...", 10000L);
		}
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						String jsonstr = String.valueOf(o);
						try {
							JSONObject jsonObject = new JSONObject(jsonstr);
							String state = jsonObject.getString("rt");
							String des = jsonObject.optString("des");
							if ("1".equals(state)) {
								Toast.makeText(LoginActivity.this, "密码重置成功，请重新登录",
										Toast.LENGTH_LONG).show();
								// 保存的旧密码已失效，不再用它自动登录
								if (fpPhone.equals(SharePreferenceDataUtil.getSharedStringData(
										LoginActivity.this, Constants.SHARE_PREFERENCE_LOGIN_PHONE))) {
									SharePreferenceDataUtil.setSharedStringData(LoginActivity.this,
											Constants.SHARE_PREFERENCE_LOGIN_PWD, "");
								}
								// fpPhone is still set, so the login form opens filled in with the
								// account that was just reset.
								showLoginPage();
							} else {
								DialogShow.showMessage(LoginActivity.this,
										StringUtils.isNotEmpty(des) ? des : "重置密码失败，请重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						DialogShow.showMessage(LoginActivity.this, "重置密码失败，请重试");
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 获取验证码后，开启60秒倒计时
	 */
	private void startCount() {
		// Removing any queued tick first keeps two chains from running at once, which would count
		// down twice per second.
		handler.removeCallbacks(countRunnable);
		count = 60;
		if (fpCheckBtn != null) {
			// If the SMS reply arrives after the user has left step two, the button is null. The
			// timer still starts, and its first tick ends at the null check.
			fpCheckBtn.setEnabled(false);
			fpCheckBtn.setText(count + "秒后可重发");
		}
		handler.postDelayed(countRunnable, 1000);
	}

	private void stopCount() {
		handler.removeCallbacks(countRunnable);
		// Nulling the button also stops a tick that has already been dequeued.
		fpCheckBtn = null;
	}
}
