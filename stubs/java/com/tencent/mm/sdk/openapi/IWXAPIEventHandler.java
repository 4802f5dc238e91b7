package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler
 * (libammsdk.jar, served by no registry): what IWXAPI.handleIntent hands WeChat's requests and
 * answers to.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
