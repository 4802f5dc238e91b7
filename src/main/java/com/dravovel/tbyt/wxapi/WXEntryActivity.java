/*
 * A dialog-style activity that shares a track or an album page to a WeChat chat or to the timeline
 * through the WeChat SDK. onCreate reads the item from intent extras, builds the description, the
 * share address and the web page address, and registers the API. A tap checks the installed WeChat
 * API level, then shares music when type is 1 and a web page otherwise, and closes the activity.
 * Responses come back through handleIntent to onResp. On success, onResp asks the server to add
 * share points for a logged-in user.
 */
package com.dravovel.tbyt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.mode.SingleSong;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.Util;
import com.dravovel.tbyt.view.DialogShow;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 微信共享弹出对话框
 * 
 */
public class WXEntryActivity extends Activity implements View.OnClickListener,
		IWXAPIEventHandler {
	private ImageView shareWeixinImg; // 共享到微信
	private ImageView shareFriendImg; // 共享到朋友圈
	private LinearLayout cancelLly; // 返回关闭

	private Bitmap thumb = null; // 没有传入图片时使用的默认缩略图
	private byte[] picData = null; // 传进来的byte数组，用作共享图片，
	/**
	 * Stays -1 when the extra is missing. A value of 3 picks the single-item web address in
	 * onCreate, and only 1 is shared as music.
	 */
	private int type = -1; // 共享类型 1代表分享音乐 2代表分享专辑
	/**
	 * Web page address shared by sendWebUrl, built in onCreate from providercode and pid.
	 */
	private String webUrl = "";
	private String playUrl; // 音乐的播放地址
	private String shareUrl; // 共享音乐的地址
	private String shareMsg; // 共享的信息
	private String content = "";
	private ArrayList<SingleSong> songlist = new ArrayList<SingleSong>();

	private static final String TAG = "ShareWeixinDilog";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_weixin_lly);
		shareWeixinImg = (ImageView) findViewById(R.id.share_weixin_img);
		shareFriendImg = (ImageView) findViewById(R.id.share_friend_img);
		cancelLly = (LinearLayout) findViewById(R.id.cancel_lly);

		shareWeixinImg.setOnClickListener(this);
		shareFriendImg.setOnClickListener(this);
		cancelLly.setOnClickListener(this);

		// Every extra is read here, so these fields are fixed before any click.
		type = getIntent().getIntExtra("sendtype", -1);
		String pcode = getIntent().getStringExtra("providercode");
		String pid = getIntent().getStringExtra("pid");
		content = getIntent().getStringExtra("providerName");
		// Type 3 uses the single-item page address. Every other type uses the general one.
		if (type == 3) {
			webUrl = HttpClentLinkNet.getInstants().getWeiXingSingleWebUrl(
					pcode, pid);
		} else {
			webUrl = HttpClentLinkNet.getInstants().getWeiXingWebUrl(pcode,
					pid);
		}

		shareMsg = getIntent().getStringExtra("wxshare");
		shareUrl = getIntent().getStringExtra("shareUrl");
		playUrl = getIntent().getStringExtra("playurl");
		picData = getIntent().getByteArrayExtra("picdata");

		Log.i("test", "分享类型：" + type);
		// The default bitmap is decoded only when no picture bytes came in, so exactly one of
		// thumb and picData is set. Both share methods pick the thumbnail on that basis.
		if (picData == null) {
			thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.logopic);
		}
		// Type 1 uses the track prefix and any other type uses the album prefix. For example,
		// wxshare "X" with type 1 gives "分享曲目：X", and an empty wxshare gives just "分享曲目".
		if (StringUtils.isEmpty(shareMsg)) {
			if (type == 1) {
				shareMsg = "分享曲目";
			} else {
				shareMsg = "分享专辑";
			}
		} else {
			if (type == 1) {
				shareMsg = "分享曲目：" + shareMsg;
			} else {
				shareMsg = "分享专辑：" + shareMsg;
			}
		}
		// An empty address falls back to a fixed one. Otherwise the passed value is appended to
		// wx_ip + WEI_XING_ONLINE.
		if (StringUtils.isEmpty(shareUrl)) {
			Log.i("test", "传过来的分享地址为Null...");
			shareUrl = "http://203.0.113.231:9000/admin/cloudtb/playerMusicWeiXin.action?providerCode=109&columnId=13929469456470&musicId=13929470806640";
		} else {
			shareUrl = HttpClentLinkNet.wx_ip + HttpClentLinkNet.WEI_XING_ONLINE + shareUrl;
		}

		// The same app id creates the API object and is registered before any request is sent.
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT; // 宽度铺满屏幕
		getWindow().setAttributes(params);
		// Lets the SDK route an intent that carries a request or response to onReq or onResp.
		// onNewIntent repeats this for later intents.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons use the same version check and then the same type split. The argument 1
		// selects a chat and 2 selects the timeline.
		case R.id.share_weixin_img:
			Log.i("test", "共享到微信");
			int flags = api.getWXAppSupportAPI();
			if (flags < TimelineSupportedSDKInt) { // 未安装微信或微信版本过低

				DialogShow.dialogShow3(this, "提示", "未安装微信", null);
				break;
			}
			if (type == 1) {
				shareWx(1);
			} else {
				sendWebUrl(1);
			}
			break;
		case R.id.share_friend_img:
			Log.i("test", "共享到朋友圈");
			int wxVersion = api.getWXAppSupportAPI();
			if (wxVersion < TimelineSupportedSDKInt) {
				DialogShow.dialogShow3(this, "提示", "未安装微信", null);
				break;
			}
			if (type == 1) {
				shareWx(2);
			} else {
				sendWebUrl(2);
			}
			break;

		case R.id.cancel_lly:
			finish();
			break;
		}
	}

	/**
	 * 分享到微信
	 * 
	 * @param type
	 *            1.朋友 2.朋友圈
	 */
	public void shareWx(int type) {
		Log.i("test", "分享地址..." + shareUrl);
		Log.i("test", "分享播放地址..." + playUrl);

		WXMusicObject music = new WXMusicObject();
		if (!StringUtils.isEmpty(playUrl)) {
			music.musicUrl = shareUrl;
			music.musicDataUrl = playUrl;
		} else {
			music.musicUrl = shareUrl;
			music.musicDataUrl = shareUrl;
		}

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = "云听宝";
		msg.description = shareMsg;
		if (picData != null) {
			msg.thumbData = picData;
		} else {
			msg.thumbData = Util.bmpToByteArray(thumb, false);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("YT");
		req.message = msg;
		// Any value other than 1, not only 2, goes to the timeline.
		if (type == 1) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		boolean sendWx = api.sendReq(req);
		if (sendWx) {
			Log.i("test", "发送微信成功...");
		} else {
			Log.i("test", "发送微信失败...");
		}

		finish();
	}

	/**
	 * 共享网址
	 * 
	 * @param type
	 *            1 分享给好友 2分享到朋友圈
	 */
	public void sendWebUrl(int type) {
		Log.i("test", "分享网址..." + webUrl);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "云听宝";
		msg.description = shareMsg;
		if (picData != null) {
			msg.thumbData = picData;
		} else {
			msg.thumbData = Util.bmpToByteArray(thumb, false);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("YT");
		req.message = msg;
		if (type == 1) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		boolean sendWx = api.sendReq(req);
		if (sendWx) {
			Log.i("luo111", "分享网址成功...");
		} else {
			Log.i("luo111", "分享网址失败...");
		}

		finish();
	}

	/**
	 * Appends the current time in milliseconds to the prefix, so requests made in the same
	 * millisecond share an id. A null prefix gives the bare time.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
		// No request type is handled, so incoming requests are ignored.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp res) {
		// Only ERR_OK triggers the points request. Every response, whatever its code, closes the
		// activity.
		switch (res.errCode) {
		case BaseResp.ErrCode.ERR_OK:// 分享成功后加积分
			// Points are requested only when the login flag is set and a user object exists. The
			// user's phone identifies them.
			if (Constants.isLogin && Constants.userMode != null) {
				String phone = Constants.userMode.getPhone();
				getSharePoints(phone);
				Log.i("test", "分享成功加分...");
			} else {
				Log.i("test", "分享没有登陆...");
			}
			break;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the activity, and the key event still goes to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {

				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Minimum value of getWXAppSupportAPI needed for either button, chat sharing included.
	 */
	private static final int TimelineSupportedSDKInt = 0x21020001; // 微信朋友圈的限定标志

	/**
	 * 微信分享成功后给与用户分享积分
	 * 
	 * @param phone
	 * 
	 */
	private void getSharePoints(String phone) {
		// A GET sent without waiting for the reply. Each callback only calls super, so the result
		// is neither checked nor shown.
		String url = HttpClentLinkNet.getInstants().getSharePoints(phone);

		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url,
				new AjaxCallBack<Object>() {
					// 下载进度入口
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					// 下载成功入口
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
					}

					// 下载失败入口
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

}
