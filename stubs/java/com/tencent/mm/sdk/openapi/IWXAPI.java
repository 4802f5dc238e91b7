package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (libammsdk.jar,
 * served by no registry): the app's handle on WeChat. See WXShareService for what it does.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
