package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Plain stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX
 * (libammsdk.jar, served by no registry): sharing a message to a chat (WXSceneSession) or to the
 * timeline (WXSceneTimeline), and WeChat's answer.
 */
public class SendMessageToWX {

	/** the command type of a share */
	public static final int COMMAND_TYPE = 2;

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		public Req() {
		}

		@Override
		public int getType() {
			return COMMAND_TYPE;
		}

		/** whether the request can be sent */
		public boolean checkArgs() {
			return message != null && message.checkArgs()
					&& (scene == WXSceneSession || scene == WXSceneTimeline);
		}
	}

	public static class Resp extends BaseResp {

		public Resp() {
		}

		@Override
		public int getType() {
			return COMMAND_TYPE;
		}
	}
}
