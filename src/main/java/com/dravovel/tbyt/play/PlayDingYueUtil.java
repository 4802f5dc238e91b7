/*
 * Runs subscribe and unsubscribe requests for the play screen through a single shared instance.
 * deviceState stores the request details, checks that the device is reachable, and verifies the
 * saved device password. If the password is wrong, a password dialog appears and its confirm
 * button runs the check again. Once the password passes, sendDy chooses add or cancel, posts
 * MSG_DINGYUE to the caller's Handler, and starts a device channel sync. All of this state lives
 * in fields shared by the async callbacks, so a new deviceState call overwrites the data of any
 * request still in flight.
 */
package com.dravovel.tbyt.play;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hzlh.cloudbox.deviceinfo.DeviceControlImpl;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.setting.PwdParseDataUtil;
import com.dravovel.tbyt.util.CheckPassWordUtil;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.view.DialogShow;
import com.dravovel.tbyt.view.PwdInputDialog;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 播放界面的订阅/取消订阅：先判断设备状态、校验设备密码，再请求服务器，
 * 成功后给调用者的Handler发 807(Bundle: "dyflag" 为 "add"/"cancel"，"subId" 为订阅ID)，并通知设备同步频道。
 */
public class PlayDingYueUtil {

	public static final int MSG_DINGYUE = 807;

	/**
	 * This is a lazily created singleton, and each getInstance call replaces its context with the
	 * caller's.
	 */
	private static PlayDingYueUtil instance;

	private Context context;
	private Handler handler;
	private String devId;
	/**
	 * The fields isSub through providerCode are written by deviceState and read later by callbacks
	 * on other call paths.
	 */
	private String isSub;
	private String subId;
	private String columnId;
	private String columnName;
	private String playUrl;
	private String providerCode;

	/**
	 * dialog is the password input dialog and fdialog the forgot-password dialog. Each is kept so
	 * later callbacks can update or dismiss it.
	 */
	private PwdInputDialog dialog;
	private PwdInputDialog fdialog;

	private PlayDingYueUtil() {
	}

	public static PlayDingYueUtil getInstance(Context cxt) {
		if (instance == null) {
			instance = new PlayDingYueUtil();
		}
		instance.context = cxt;
		return instance;
	}

	/**
	 * 订阅或取消订阅
	 *
	 * @param isSub "1" 已订阅(取消订阅)；其他 未订阅(订阅)
	 * @param subId 订阅ID
	 * @param columnId 专辑ID，直播为"-1"
	 * @param columnName 专辑名
	 * @param playUrl 第一首歌或直播的播放地址
	 * @param providerCode 开放平台编号
	 * @param handler 接收 807 的Handler
	 */
	public void deviceState(String isSub, String subId, String columnId, String columnName, String playUrl,
			String providerCode, Handler handler) {
		this.isSub = isSub;
		this.subId = subId;
		this.columnId = columnId;
		this.columnName = columnName;
		this.playUrl = playUrl;
		this.providerCode = providerCode;
		this.handler = handler;
		// The device id is read from preferences on every call, so switching devices takes effect
		// on the next request.
		devId = SharePreferenceDataUtil.getSharedStringData(context, "devid");
		if (DeviceState.isDeviceOnlineOrTelnet(context)) {
			// The saved password for the device is stored under the device id plus "pwd".
			String pwd = SharePreferenceDataUtil.getSharedStringData(context, devId + "pwd");
			checkPwd(pwd, false);
		} else {
			// When the device is not reachable, nothing is sent and any wait dialog is closed.
			dismissWait();
		}
	}

	/**
	 * 校验设备密码："1" 密码正确，"3" 设备没有密码，其他 密码错误(弹出密码框)
	 */
	private void checkPwd(String pwd, final boolean isFirst) {
		// isFirst is false for the saved-password check and true for a password typed into the
		// dialog. It decides whether a failure reuses the open dialog or creates one.
		CheckPassWordUtil.getInstance(context, pwd).setCallback(new CheckPassWordUtil.CheckPwdCallBack() {

			@Override
			public void checkPwd(String result, String pwd) {
				if ("1".equals(result)) {
					if (dialog != null) {
						dialog.dismiss();
					}
					sendDy();
				} else if ("3".equals(result)) {
					// A device that has no password ("3") clears the stale saved password and the
					// "setpwd" flag, then proceeds as if the check passed.
					SharePreferenceDataUtil.setSharedStringData(context, devId + "pwd", "");
					SharePreferenceDataUtil.setSharedBooleanData(context, devId + "setpwd", false);
					sendDy();
				} else {
					dismissWait();
					if (isFirst) {
						// When the check comes from the dialog, the existing dialog is updated
						// instead of opening a second one. This relies on dialog having been
						// created by showPwdDialog.
						dialog.setCallBackInfo(PwdInputDialog.TYPE_INPUT_PWD);
					} else {
						showPwdDialog();
					}
				}
			}
		});
	}

	private void showPwdDialog() {
		dialog = new PwdInputDialog(context, PwdInputDialog.TYPE_INPUT_PWD);
		dialog.setOnDialogClickListener(new PwdInputDialog.OnDialogClickListener() {

			@Override
			public void onClickConfirmListener(String retInfo) {
				PlayDingYueUtil.this.checkPwd(retInfo, true);
				// The wait dialog is shown after the check starts, and checkPwd closes it on
				// failure.
				if (!DialogUtils.isShowWaitDialog()) {
					DialogUtils.showWaitDialog(context, "加载中...", -1L);
				}
			}

			@Override
			public void forgetPwdClick() {
				fdialog = new PwdInputDialog(context, PwdInputDialog.TYPE_FORGET_PWD);
				fdialog.setOnDialogClickListener(new PwdInputDialog.OnDialogClickListener() {

					@Override
					public void onClickConfirmListener(String retInfo) {
						// The typed value is compared, ignoring case, with the last six characters
						// of devId, so devId needs at least six characters here.
						String mac = devId.substring(devId.length() - 6);
						if (mac.equalsIgnoreCase(retInfo)) {
							// A match turns off password checking on the server. The subscribe or
							// unsubscribe request is not resumed here.
							closePwdCheck();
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

	/**
	 * 忘记密码：关闭设备的密码验证
	 */
	private void closePwdCheck() {
		String url = HttpClentLinkNet.getInstants().getPwdCancelUrl();
		AjaxParams params = new AjaxParams();
		params.put("deviceId", devId);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				HashMap<String, String> obj = PwdParseDataUtil.paraseActivationResult(String.valueOf(t));
				if ("1".equals(obj.get("rt"))) {
					if (fdialog != null) {
						fdialog.myDismiss();
					}
					if (dialog != null) {
						dialog.myDismiss();
					}
					// This mirrors the "no password" branch of checkPwd so the next check starts
					// without a stale saved password.
					SharePreferenceDataUtil.setSharedStringData(context, devId + "pwd", "");
					SharePreferenceDataUtil.setSharedBooleanData(context, devId + "setpwd", false);
					DialogShow.dialogShow3(context, "提示", "成功！原密码已被重置，密码功能已关闭！", null);
				} else {
					DialogShow.showMessage(context, "取消密码验证失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogShow.showMessage(context, "取消密码验证失败");
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void sendDy() {
		// isSub "1" means the channel is already subscribed, so the action is removal. Any other
		// value, including null, adds the subscription.
		if ("1".equals(isSub)) {
			cancelDingYue();
		} else {
			addDingYue();
		}
	}

	/**
	 * POST /subscribe/add，返回 {"rt":"1","des":"...","subscribeId":"新订阅ID"}
	 */
	private void addDingYue() {
		// The phone is sent empty when no user is logged in.
		String phone = "";
		if (Constants.isLogin && Constants.userMode != null) {
			phone = Constants.userMode.getPhone();
		}
		AjaxParams params = new AjaxParams();
		params.put("deviceId", devId);
		params.put("providerCode", providerCode);
		params.put("columnId", columnId);
		params.put("columnName", columnName);
		params.put("playUrl", playUrl);
		params.put("phone", phone);
		String url = HttpClentLinkNet.getInstants().getAddPingDaoPath();
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				Log.i("devlog", "订阅返回：" + t);
				HashMap<String, String> ret = parseDingYue(String.valueOf(t));
				if ("1".equals(ret.get("rt"))) {
					DialogShow.showMessage(context, "订阅成功");
					// The server's new subscribeId goes to the caller with "add", and the caller
					// uses it for a later cancel.
					sendResult("add", ret.get("subscribeId"));
					dyDataSync();
				} else {
					dismissWait();
					DialogShow.showMessage(context, "订阅失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissWait();
				DialogShow.showMessage(context, "订阅失败");
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * GET /subscribe/remove/{deviceId}/{providerCode}/{columnId}，返回 {"rt":"1","des":"..."}
	 */
	private void cancelDingYue() {
		String url = HttpClentLinkNet.getInstants().getCancelPingDaoPath() + devId + "/" + providerCode + "/"
				+ columnId;
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				Log.i("devlog", "取消订阅返回：" + t);
				HashMap<String, String> ret = parseDingYue(String.valueOf(t));
				if ("1".equals(ret.get("rt"))) {
					DialogShow.showMessage(context, "取消订阅成功");
					// The server reply has no id, so the subId given to deviceState is passed
					// back.
					sendResult("cancel", subId);
					dyDataSync();
				} else {
					dismissWait();
					DialogShow.showMessage(context, "取消订阅失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissWait();
				DialogShow.showMessage(context, "取消订阅失败");
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * optString turns missing keys into empty strings. On a parse error the map stays empty,
	 * get("rt") returns null, and the caller takes the failure branch.
	 */
	private HashMap<String, String> parseDingYue(String json) {
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(json);
			result.put("rt", jo.optString("rt"));
			result.put("des", jo.optString("des"));
			result.put("subscribeId", jo.optString("subscribeId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void sendResult(String dyFlag, String id) {
		Message msg = new Message();
		msg.what = MSG_DINGYUE;
		Bundle data = new Bundle();
		data.putString("dyflag", dyFlag);
		data.putString("subId", id);
		msg.setData(data);
		// The handler passed to deviceState must be non-null by the time a request succeeds.
		handler.sendMessage(msg);
	}

	/**
	 * 订阅变更后通知设备同步
	 */
	private void dyDataSync() {
		// devId is copied into a final local so that a later deviceState call cannot change which
		// device this thread syncs.
		final String deviceId = devId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				DeviceControlImpl.getInstance(deviceId).setChannelSync();
			}
		}).start();
	}

	private void dismissWait() {
		if (DialogUtils.isShowWaitDialog()) {
			DialogUtils.dismissDialog();
		}
	}
}
