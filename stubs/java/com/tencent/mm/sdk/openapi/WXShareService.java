package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the plain stand-in for the old WeChat SDK com.tencent.mm.sdk (a share service;
 * libammsdk.jar is served by no registry): the IWXAPI WXAPIFactory makes. WeChat counts as
 * installed (getWXAppSupportAPI() is SUPPORTED_API). Once registerApp has been called, sendReq
 * takes a share whose message checks out, keeps it (getShared(), for a run or test to see), and
 * answers the way WeChat does: it starts the app's "<package>.wxapi.WXEntryActivity" with the
 * answer in the intent (ERR_OK and the request's transaction), where handleIntent hands it to
 * onResp. Nothing leaves the machine.
 */
public class WXShareService implements IWXAPI {

	/** the API level the stand-in WeChat reports (it supports sharing to the timeline) */
	public static final int SUPPORTED_API = 0x21020001;

	private static final String KEY_COMMAND = "_wxapi_command_type";
	private static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";
	private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

	private static final List<SendMessageToWX.Req> SHARED = new ArrayList<SendMessageToWX.Req>();

	private final Context context;
	private boolean registered;

	WXShareService(Context context, String appId) {
		this.context = context == null ? null : context.getApplicationContext();
	}

	/** the shares taken so far, oldest first */
	public static List<SendMessageToWX.Req> getShared() {
		synchronized (SHARED) {
			return new ArrayList<SendMessageToWX.Req>(SHARED);
		}
	}

	/** forgets the shares taken (for tests) */
	public static void clearShared() {
		synchronized (SHARED) {
			SHARED.clear();
		}
	}

	@Override
	public boolean registerApp(String appId) {
		if (appId == null || appId.length() == 0) {
			return false;
		}
		registered = true;
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return SUPPORTED_API;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!registered || context == null || !(req instanceof SendMessageToWX.Req)) {
			return false;
		}
		SendMessageToWX.Req share = (SendMessageToWX.Req) req;
		if (!share.checkArgs()) {
			return false;
		}
		synchronized (SHARED) {
			SHARED.add(share);
		}
		final Intent answer = new Intent();
		answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		answer.putExtra(KEY_COMMAND, share.getType());
		answer.putExtra(KEY_ERRCODE, BaseResp.ErrCode.ERR_OK);
		answer.putExtra(KEY_TRANSACTION, share.transaction);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(answer);
			}
		});
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null || !intent.hasExtra(KEY_COMMAND)) {
			return false;
		}
		if (intent.getIntExtra(KEY_COMMAND, 0) != SendMessageToWX.COMMAND_TYPE) {
			return false;
		}
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = intent.getIntExtra(KEY_ERRCODE, BaseResp.ErrCode.ERR_OK);
		resp.errStr = intent.getStringExtra(KEY_ERRSTR);
		resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
		handler.onResp(resp);
		return true;
	}
}
