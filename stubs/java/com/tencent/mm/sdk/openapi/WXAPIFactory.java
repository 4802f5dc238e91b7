package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (libammsdk.jar,
 * served by no registry): makes the IWXAPI of WXShareService.
 */
public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXShareService(context, appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXShareService(context, appId);
	}
}
