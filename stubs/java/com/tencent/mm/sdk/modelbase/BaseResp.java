package com.tencent.mm.sdk.modelbase;

/**
 * Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (libammsdk.jar,
 * served by no registry): WeChat's answer to a request, errCode ErrCode.ERR_OK when done.
 */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String errStr;
	/** the transaction of the request answered */
	public String transaction;

	public abstract int getType();
}
