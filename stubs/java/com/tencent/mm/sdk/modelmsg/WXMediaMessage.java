package com.tencent.mm.sdk.modelmsg;

/**
 * Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage
 * (libammsdk.jar, served by no registry): what is shared, with its title, description, thumbnail
 * (at most 32 KB) and media object (a WXMusicObject or WXWebpageObject).
 */
public class WXMediaMessage {

	public interface IMediaObject {
		/** whether the object can be sent */
		boolean checkArgs();
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** whether the message can be sent: a valid media object, sizes in WeChat's limits */
	public boolean checkArgs() {
		if (thumbData != null && thumbData.length > 32 * 1024) {
			return false;
		}
		if (title != null && title.length() > 512) {
			return false;
		}
		if (description != null && description.length() > 1024) {
			return false;
		}
		return mediaObject != null && mediaObject.checkArgs();
	}
}
