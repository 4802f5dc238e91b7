package com.tencent.mm.sdk.modelbase;

/**
 * Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (libammsdk.jar,
 * served by no registry; Maven Central has only the renamed com.tencent.mm.opensdk): a request to
 * WeChat.
 */
public abstract class BaseReq {

	/** the caller's id of this request, handed back in the response */
	public String transaction;

	public abstract int getType();
}
