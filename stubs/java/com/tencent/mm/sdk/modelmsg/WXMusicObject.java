package com.tencent.mm.sdk.modelmsg;

/**
 * Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMusicObject
 * (libammsdk.jar, served by no registry): a shared piece of music (page and stream address).
 */
public class WXMusicObject implements WXMediaMessage.IMediaObject {

	public String musicUrl;
	public String musicDataUrl;

	public WXMusicObject() {
	}

	@Override
	public boolean checkArgs() {
		boolean url = musicUrl != null && musicUrl.length() > 0 && musicUrl.length() <= 10240;
		boolean data = musicDataUrl != null && musicDataUrl.length() > 0 && musicDataUrl.length() <= 10240;
		return url || data;
	}
}
