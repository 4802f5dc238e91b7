package com.tencent.mm.sdk.modelmsg;

/**
 * Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject
 * (libammsdk.jar, served by no registry): a shared web page.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}

	@Override
	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= 10240;
	}
}
