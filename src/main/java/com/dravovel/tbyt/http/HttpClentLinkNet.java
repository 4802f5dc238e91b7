/*
 * Builds server endpoint URLs and sends HTTP requests. The path constants are joined onto the
 * static base address BaseAddr, or onto wx_ip for share pages, by small builder methods whose
 * results callers pass to the request methods. Asynchronous requests use a new FinalHttp per call,
 * which reports back through the given AjaxCallBack. onLinkNet makes a blocking form POST on a
 * client from getHttpClient and returns the body as text. The builders read only static fields, so
 * the shared instance from getInstants is just an access point. BaseAddr is computed from ip once,
 * when the class loads, so reassigning ip later leaves it unchanged.
 */
package com.dravovel.tbyt.http;

import android.util.Log;

import com.dravovel.tbyt.mode.RequestParam;
import com.dravovel.tbyt.util.StringUtils;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * http传输,封装getHttpClient,与服务器通信.
 * 
 */
public class HttpClentLinkNet {

	/** 是否为测试版本. */
	public static final boolean isTestVersion = false;

	/** 厂商ID. */
	public static String BusinessmanID = "13769617961070";
	/** 微信分享服务器域名. */
	public static String wx_ip = "http://203.0.113.178:8086/cloudSound/cloudtb/";
	/** 服务器地址. */
	public static String ip = "http://app.example/tb";
	/** 服务器接口基础地址. */
	public static String BaseAddr = ip + "lhsrv/srv";
	/** 是否打开测试设置. */
	public static boolean isOpenTestSetting = true;

	/** 微信分享播放地址(在线音频)，接在当前的 wx_ip 之后. */
	public static final String WEI_XING_ONLINE = "playerMusicWeiXin.action";
	/**
	 * Prefix for share pages: getWeiXingWebUrl appends the providerCode and pid query parameters
	 * right after its trailing question mark.
	 */
	public static final String WEI_XING_WEB_SHARE = "control.action?";
	/**
	 * Same query pattern as WEI_XING_WEB_SHARE; getWeiXingSingleWebUrl uses it.
	 */
	public static final String WEI_XING_SINGLE_WEB_SHARE = "albumDetail.action?";

	/**
	 * Part of SHAREPREFERENCE_FILENAME, so changing this number changes which preferences file
	 * name the app uses.
	 */
	public static final int DATABASE_VERSION = 220;
	/**
	 * With the current version this is "framekelmssp_ytb_220". Values stored under a name built
	 * from another version are not reached through this constant.
	 */
	public static final String SHAREPREFERENCE_FILENAME = "framekelmssp_ytb_" + DATABASE_VERSION;
	public static final String software_url = "http://download.example/download_test/cloudsoundplayer.apk";// 软件升级下载地址
	public static final String software_version = "2.3.0";// 软件版本号
	public static final String firmware_url = "http://download.example/download_test/cloudsoundplayer.gz";// 固件升级下载地址
	public static final String firmware_version = "2014-11-21 12:05";// 固件版本号
	public static final boolean isXJZhiBo = false;

	/**
	 * Charset used to encode form parameters and decode response bodies in onLinkNet, and set as
	 * the content charset in getHttpClient.
	 */
	private static String UTF = "UTF-8";

	/**
	 * Holds the same path as ContentSearch; the builders shown use only ContentSearch.
	 */
	public static final String ContentSear = "/wifimusicbox/search";

	/**
	 * Created lazily by getInstants. It holds no per-request state.
	 */
	private static HttpClentLinkNet instance = null;

	private HttpClentLinkNet() {
	}

	/**
	 * Returns the shared instance and creates it on the first call. Every builder reads only
	 * static fields, so any instance yields the same URLs.
	 */
	public static HttpClentLinkNet getInstants() {
		if (instance == null) {
			instance = new HttpClentLinkNet();
		}
		return instance;
	}

	/**
	 * Get请求.
	 * 
	 * @param url
	 * @param callBack
	 */
	public void sendReqFinalHttp_Get(String url, AjaxCallBack callBack) {
		// A fresh FinalHttp per call means the timeout set here applies only to this request;
		// 30000 is passed to configTimeout unchanged.
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(30000);
		// Returns at once; the response or the failure arrives later through callBack.
		fh.get(url, callBack);
	}

	/**
	 * Post 请求.
	 * 
	 * @param url
	 * @param params
	 * @param callBack
	 */
	public void sendReqFinalHttp_Post(String url, AjaxParams params, AjaxCallBack callBack) {
		// Same fixed 30000 timeout as sendReqFinalHttp_Get, but params are sent as the POST body.
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(30000);
		fh.post(url, params, callBack);
	}

	/**
	 * Get请求.
	 * 
	 * @param url
	 * @param callBack
	 * @param configTimeout
	 *            :超时时间
	 */
	public void sendReqFinalHttp_Get1(String url, AjaxCallBack callBack, int configTimeout) {
		// The caller picks the timeout, in the same unit configTimeout takes in the fixed-timeout
		// variants.
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(configTimeout);
		fh.get(url, callBack);
	}

	/**
	 * Post 请求.
	 * 
	 * @param url
	 * @param params
	 * @param callBack
	 * @param configTimeout
	 *            :超时时间
	 */
	public void sendReqFinalHttp_Post1(String url, AjaxParams params, AjaxCallBack callBack, int configTimeout) {
		// POST counterpart of sendReqFinalHttp_Get1; the caller's timeout applies to this request
		// only.
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(configTimeout);
		fh.post(url, params, callBack);
	}
	
	/**
	 * 获取用户上传图片服务器的地址.
	 * 
	 * @return
	 */
	public String getUploadImg() {
		// Static paths only: the result is BaseAddr followed by "/phoneUser/icon".
		String url = BaseAddr + UPLOAD_IMG;
		return url;
	}

	/**
	 * 查看点播播放地址.
	 * 
	 * @return
	 */
	public String getOnWifiDian() {
		// Uses BoxCurDianBoInfo, which holds the same path as BoxInfoADD.
		String url = BaseAddr + BoxCurDianBoInfo;
		return url;
	}

	/**
	 * 查看直播播放地址.
	 * 
	 * @return
	 */
	public String getOnWifiZhiPath() {
		String url = BaseAddr + BoxCurZhiBoInfo;
		return url;
	}

	// 设置提交图片的url地址
	public static final String UPLOAD_IMG = "/phoneUser/icon";

	// 点播Tab栏显示
	public static final String SHOW_DEMO = "/wifimusicbox/show_index";
	// 获取历史播放列表
	public static final String PLAY_HISTORY = "/play/playHisAblum";

	public static final String SMART_URL = "/smartKey/plist";

	// 自定义标签
	public static final String TAG_LIST_URL = "/tag/list";

	public static final String TAG_ADD_URL = "/tag/add";

	public static final String TAG_REMOVE_URL = "/tag/remove";

	// 热词搜索
	public static final String HOT_KEY = "/wifimusicbox/search/hotkey";

	public static final String CONTENT_CLASSIFY = "/classification/channelType";
	public static final String CLASSIFY_CONTENT_URL = "/classification/channelIndex/";
	public static final String CLASSIFY_ZHUANJI_LIST = "/classification/channelAlbumDetail/list/";

	public static final String CHOICE_URL = "/choice/index/";

	/**
	 * Same path as BoxCurDianBoInfo.
	 */
	public static final String BoxInfoADD = "/wifimusicbox/demand/current";
	public static final String DianBoList1 = "/wifimusicbox/demand/list";
	public static final String DianBoXiangQing = "/wifimusicbox/demand/detail";
	public static final String WIFI_PLAY_LIST = "/wifimusicbox/demand/playlist";
	public static final String ZhiBoPinDao = "/wifimusicbox/live/list";
	public static final String QingTingZhiBo = "/qt/radio/category";
	public static final String QingTingZhiBoList = "/qt/radio/item";
	public static final String BroadInfoAddr = "/wifimusicbox/live/current";
	public static final String RandomPlay = "/wifimusicbox/random";

	// 天天动听接口
	public static final String TT_REQ = "/ttdt/index";
	/**
	 * Ends with a slash so getTianTianHotSong can append the page number directly; the other TT_
	 * search paths below follow the same rule.
	 */
	public static final String TT_HOTSONG = "/wifimusicbox/demand/search/26001/1/";
	public static final String TT_HOTRANK = "/wifimusicbox/demand/search/26003/1/";
	public static final String TT_SINGER = "/wifimusicbox/demand/search/26005/-1/";
	public static final String TT_CLASSIFY = "/wifimusicbox/demand/search/26004/-1/";

	// 天天动听制定
	public static final String INTEGRAL_RULE = "/integral/list/";
	public static final String GOODS_INFO = "/radio/integralProduct";
	public static final String EXCHANGE_GOODS = "/integral/exchange";
	public static final String SEARCH_GOODS = "/radio/getProductByName";
	public static final String MY_POINTS = "/integral/totalScore/";
	public static final String SHARE_POINTS = "/integral/shareCompute/";
	public static final String PLAY_POINTS = "/integral/playAlbumCompute/";
	public static final String MY_COMMENTS = "/radio/myComment_list";
	public static final String SONG_COMMENTS = "/radio/newcomment_list";
	public static final String PRAISE = "/radio/praise";
	public static final String COMMIT_COMMENT = "/radio/commentsReply";
	public static final String TWO_COMMIT_LIST = "/radio/secondComment_list";
	public static final String MY_MSG_INFO_COMMIT = "/phoneUser/updateInfo";
	public static final String PLAY_ALBUM_TIME = "/choice/album/";
	public static final String MY_MESSAGE = "/message/list/";
	public static final String CHECK_PHONE = "/phoneUser/sendSMS";
	public static final String CHECK_NUM = "/phoneUser/valiCode";
	public static final String REG_USER_INFO = "/phoneUser/register";
	public static final String SAVE_USER_PASSWORD = "";
	public static final String RESET_PASSWORD = "/phoneUser/resetPassword";

	public static final String POINTS_LIMIT = "/integral/upLimit";

	// 个人电台
	public static final String PERSONAL_RADIO_LIST = "/bespoke/list/";
	public static final String CREATE_TIMING_PLAY_LIST = "/bespoke/recommend/list";
	public static final String ADD_PERSONAL_RADIO = "/bespoke/save";
	public static final String DELETE_PERSONAL_RADIO = "/bespoke/delete/";

	// 收藏功能
	public static final String ADD_FAVORITE_SONG = "/collect/add";
	public static final String REMOVE_FAVORITE_SONG = "/collect/remove";
	public static final String FAVORITE_LIST_SONG = "/collect/songList/";
	public static final String CHECK_FAVORITE = "/collect/check";
	public static final String SORT_FAVORITE_LIST = "/collect/sort";
	public static final String CHECK_STARTRATING = "/wifimusicbox/getStartRating";
	public static final String ADD_STARTRATING = "/wifimusicbox/setStartRating";
	public static final String ADVERTISEMENT = "/wifimusicbox/getAllTrans";

	public static final String BoxCurDianBoInfo = "/wifimusicbox/demand/current";
	public static final String BoxCurZhiBoInfo = "/qt/radio/live/current";
	public static final String PINGDAO_ADD = "/subscribe/add";
	public static final String PINGDAO_QUERY = "/subscribe/list";
	public static final String PINGDAO_EDIT = "/subscribe/sort";
	public static final String PINGDAO_CANCEL = "/subscribe/remove/";
	/**
	 * Shared by getMyMsgInfo and getLoginUrl, so both return the same URL.
	 */
	public static final String MY_MSG_INFO = "/phoneUser/login";
	public static final String JINGCAITYPE = "/sparkling/category/";
	public static final String JINGCAI = "/sparkling/list";
	public static final String UPDATE = "/wifimusicbox/demand/version";
	public static final String UPDATE_DEVICE = "/wifimusicbox/box/version/";
	public static final String FEEDBACK = "/wifimusicbox/proposal/add";
	public static final String ACTIVATION = "/activation/message";
	public static final String ACTIVATION_CHECK = "/activation/verification";
	public static final String ACTIVATION_CMD = "/activation/command";
	public static final String ACTIVATION_CANCEL = "/activation/empty";

	public static final String ContentSearch = "/wifimusicbox/search";
	public static final String SONG_LRC = "/wifimusicbox/song/lrc";

	// 标签列表接口
	public static final String TAB_TAB_ZHANJI_LIST = "/cloudtb/channel/channelAlbumDetail/list/";

	// 标签菜单内容接口
	public static final String TAG_MENU_CONTENT = "/cloudtb/channel/channelType";

	// 标签二级列表接口
	public static final String TAG_TAB_SECOND_COLUMN_LIST = "/cloudtb/channel/channelAlbum/list/";

	// 标签主页接口
	public static final String TAG_TAB_HOMEPAGE = "/cloudtb/channel/channelIndex/";

	public String getAddPingDaoPath() {
		String url = BaseAddr + PINGDAO_ADD;
		return url;
	}

	public String getQueryPingDaoPath(RequestParam rp) {
		// rp must not be null, because its device id is read without a check. A device id of "abc"
		// gives BaseAddr + "/subscribe/list/abc", the same URL getPingDaoPath builds from a plain
		// string.
		String url = BaseAddr + PINGDAO_QUERY + "/" + rp.getDevId();
		return url;
	}

	// 主页接口
	public static String MAIN_DATA = "/wifimusicbox/sparkling_index";

	/**
	 * MAIN_DATA is not final and is read on each call, so reassigning it changes later home page
	 * URLs.
	 */
	public String getHomePagePath(String devId) {
		String url = null;
		// An empty device id is replaced by the literal segment "devId", so the path keeps the
		// same number of segments; for example "" gives BaseAddr +
		// "/wifimusicbox/sparkling_index/devId".
		if (StringUtils.isNotEmpty(devId)) {
			url = BaseAddr + MAIN_DATA + "/" + devId;
		} else {
			url = BaseAddr + MAIN_DATA + "/devId";
		}
		return url;
	}

	/**
	 * 获取验证密码接口.
	 * 
	 * @return String
	 */
	public String getCheckActivationPath() {
		String url = BaseAddr + ACTIVATION_CHECK;
		return url;
	}

	/**
	 * 设置密码的接口.
	 * 
	 * @return String
	 */
	public String getSettingPwdUrl() {
		String url = BaseAddr + ACTIVATION_CMD;
		return url;
	}

	/**
	 * 忘记密码的接口.
	 */
	public String getPwdCancelUrl() {
		String url = BaseAddr + ACTIVATION_CANCEL;
		return url;
	}

	/**
	 * 查询精彩频道分类接口.
	 * 
	 * @param clumnId
	 *            :分类id
	 * @param page
	 *            :当前页数
	 * @return String
	 */
	public String getJingCaiTypePath(String clumnId, String page) {
		// JINGCAITYPE ends with a slash, so clumnId "7" and page "2" give BaseAddr +
		// "/sparkling/category/7/2".
		String url = BaseAddr + JINGCAITYPE + clumnId + "/" + page;
		return url;
	}

	/**
	 * 播放历史的地址.
	 * 
	 * @param deviceId
	 * @return String
	 */
	public String getPlayHistoryUrl(String deviceId) {
		String url = BaseAddr + PLAY_HISTORY + "/" + deviceId;
		return url;
	}

	/**
	 * 热词数据接口.
	 * 
	 * @return
	 */
	public String getHotKeyUrl() {
		String url = BaseAddr + HOT_KEY;
		return url;
	}

	/**
	 * 查询精彩频道接口.
	 * 
	 * @return String
	 */
	public String getJingCaiPath() {
		String url = BaseAddr + JINGCAI;
		return url;
	}

	/**
	 * 标签菜单内容接口.
	 * 
	 * @return
	 */
	public String getTabMenuContentPath() {
		String url = BaseAddr + TAG_MENU_CONTENT;
		return url;
	}

	/**
	 * 标签主页接口.
	 * 
	 * @param channelid
	 * @return
	 */
	public String getTabHomepagePath(String channelid) {
		// No separator is added because TAG_TAB_HOMEPAGE already ends with one; channelid is
		// appended as given.
		String url = BaseAddr + TAG_TAB_HOMEPAGE + channelid;
		return url;
	}

	/**
	 * 标签二级列表接口.
	 * 
	 * @param columnId
	 * @param pageIndex
	 * @return
	 */
	public String getTabSecondColumnListPath(String columnId, String pageIndex) {
		// columnId "3" and pageIndex "1" give BaseAddr + "/cloudtb/channel/channelAlbum/list/3/1".
		String url = BaseAddr + TAG_TAB_SECOND_COLUMN_LIST + columnId + "/" + pageIndex;
		return url;
	}

	/**
	 * 标签专辑列表接口.
	 * 
	 * @param atypeId
	 * @param pageIndex
	 * @return
	 */
	public String getTabZhanjiList(String atypeId, String pageIndex) {
		String url = BaseAddr + TAB_TAB_ZHANJI_LIST + atypeId + "/" + pageIndex;
		return url;
	}

	/**
	 * 内容分类接口（分类菜单的列表）.
	 * 
	 * @return String
	 */
	public String getClassifyPath() {
		String url = BaseAddr + CONTENT_CLASSIFY;
		return url;
	}

	/**
	 * 查询点播列表的地址.
	 * 
	 * @return String
	 */
	public String getMusicListPath(String providerCode, String columnid, String page) {
		// Gives the same URL as getZhuanJiPath: provider code, column id and page become three
		// path segments after "/wifimusicbox/demand/list".
		String url = BaseAddr + DianBoList1 + "/" + providerCode + "/" + columnid + "/" + page;
		return url;
	}

	/**
	 * 查询直播列表的地址.
	 * 
	 * @return String
	 */
	public String getZhiBoPath(String page) {
		String url = BaseAddr + ZhiBoPinDao + "/" + page;
		return url;
	}

	/**
	 * 查询电台分类.
	 * 
	 * @return String
	 */
	public String getNewZhiBoPath(String id) {
		String url = BaseAddr + QingTingZhiBo + "/" + id;
		return url;
	}

	/**
	 * 查询电台列表数据.
	 * 
	 * @return String
	 */
	public String getZhiBoListPath(String deviceId, String id, int page) {
		String url = null;
		// With no device id the literal segment "deviceId" holds its place; id "5" and page 2 then
		// give BaseAddr + "/qt/radio/item/deviceId/5/2".
		if (StringUtils.isEmpty(deviceId)) {
			url = BaseAddr + QingTingZhiBoList + "/deviceId/" + id + "/" + page;
		} else {
			url = BaseAddr + QingTingZhiBoList + "/" + deviceId + "/" + id + "/" + page;
		}
		return url;
	}

	/**
	 * 查询随机专辑.
	 * 
	 * @return String
	 */
	public String getRandomZhuanjiPath(String providerCode, String listId, String devId) {
		// All three values become path segments in the order provider code, list id, device id, so
		// an empty value leaves an empty segment such as "//".
		String url = BaseAddr + RandomPlay + "/" + providerCode + "/" + listId + "/" + devId;
		return url;
	}

	/**
	 * 查询频道接口.
	 * 
	 * @return String
	 */
	public String getPingDaoPath(String devid) {
		String url = BaseAddr + PINGDAO_QUERY + "/" + devid;
		return url;
	}

	/**
	 * 删除频道接口.
	 * 
	 * @return String
	 */
	public String getCancelPingDaoPath() {
		String url = BaseAddr + PINGDAO_CANCEL;
		return url;
	}

	/**
	 * 编辑频道接口.
	 * 
	 * @return
	 */
	public String getEditPintDaoPath() {
		String url = BaseAddr + PINGDAO_EDIT;
		return url;
	}

	/**
	 * 按关键字搜索.
	 * 
	 * @return
	 */
	public String getOnSearchKeyPath(String providerCode, String page) {
		// providerCode and page follow "/wifimusicbox/search"; the search keyword itself is not
		// part of this URL.
		String url = BaseAddr + ContentSearch + "/" + providerCode + "/" + page;
		return url;
	}

	/**
	 * 获取点播详情.
	 * 
	 * @param rp
	 * @return String
	 */
	public String getOnXiangqingPath(RequestParam rp) {
		/* /wifimusicbox/demand/detail */
		String url = BaseAddr + DianBoXiangQing;
		return url;
	}

	/**
	 * 获取专辑播放接口.
	 * 
	 * @param provicderCode
	 * @param columnid
	 * @param page
	 *            :当前页数
	 */
	public String getZhuanJiPath(String provicderCode, String columnid, String page) {
		String url = BaseAddr + DianBoList1 + "/" + provicderCode + "/" + columnid + "/" + page;
		return url;
	}

	/**
	 * 获取activation接口.
	 * 
	 * @return String
	 */
	public String getActivationPath() {
		String url = BaseAddr + ACTIVATION;
		return url;
	}

	/**
	 * 获取软件升级的地址.
	 * 
	 * @return String
	 */
	public String getUpdateUrlPath() {
		String url = BaseAddr + UPDATE;
		return url;
	}

	/**
	 * 获取设备升级的地址.
	 * 
	 * @return String
	 */
	public String getUpdateDevicePath() {
		// UPDATE_DEVICE ends with a slash, and nothing is appended to it here.
		String url = BaseAddr + UPDATE_DEVICE;
		return url;
	}

	/**
	 * 获取用户反馈意见的地址.
	 * 
	 * @return
	 */
	public String getFeedBackPath() {
		String url = BaseAddr + FEEDBACK;
		return url;
	}

	/*****************************************************************
	 * 天天动听
	 ****************************************************************/

	/**
	 * 天天动听基本请求接口.
	 * 
	 * @return
	 */
	public String getTianTianReqPath() {
		String url = BaseAddr + TT_REQ;
		return url;
	}

	/**
	 * 天天动听热门歌曲.
	 * 
	 * @return
	 */
	public String getTianTianHotSong(int page) {
		// page is an int appended after the constant's trailing slash, so page 3 gives BaseAddr +
		// TT_HOTSONG + "3".
		String url = BaseAddr + TT_HOTSONG + page;
		return url;
	}

	/**
	 * 天天动听热门榜单.
	 * 
	 * @return
	 */
	public String getTianTianHotRank(int page) {
		String url = BaseAddr + TT_HOTRANK + page;
		return url;
	}

	/**
	 * 天天动听歌手推荐.
	 * 
	 * @return
	 */
	public String getTianTianSinger(int page) {
		String url = BaseAddr + TT_SINGER + page;
		return url;
	}

	/**
	 * 天天动听分类.
	 * 
	 * @return
	 */
	public String getTianTianClassify(int page) {
		String url = BaseAddr + TT_CLASSIFY + page;
		return url;
	}

	/**
	 * 进行链接网络,提交数据到服务器.
	 * 
	 * @param url
	 *            :网络链接地址
	 * @param formparams
	 *            :NameValuePair
	 * @return
	 */
	public String onLinkNet(String url, List<NameValuePair> formparams) {
		// Stays "" when the status is not 200. A caller therefore cannot tell a failed status
		// apart from rejected input or a caught exception.
		String returnData = "";
		HttpClient client = null;
		try {
			// Null or empty input is rejected before any client exists, so in those cases the
			// finally block has nothing to shut down.
			if (formparams == null)
				return "";
			if (url == null)
				return "";
			if (formparams.size() <= 0)
				return "";
			// 链接网络执行的帖子
			HttpPost request = new HttpPost(url);
			// url格式编码
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, UTF);
			// 设置参数实体
			request.setEntity(entity);
			// 获取HttpClient对象
			client = getHttpClient();
			// 获取HttpResponse实例
			HttpResponse res = client.execute(request);
			// 连接成功
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取服务器返回的数据
				HttpEntity resEntity = res.getEntity();
				String retSrc = "";
				// A response without an entity sets returnData to null; the emptiness check below
				// then decides whether "" is returned instead.
				if (resEntity == null) {
					retSrc = null;
				} else {
					// Reads the whole body into memory and decodes it as UTF-8.
					retSrc = EntityUtils.toString(resEntity, UTF);
				}
				returnData = retSrc;
				// A body that StringUtils.isEmpty rejects is replaced by "" before returning; the
				// finally block still runs on this return.
				if (StringUtils.isEmpty(returnData))
					return "";
			}
		} catch (Exception e) {
			// Every exception is logged and reported as "" rather than thrown. That includes
			// timeouts from the 2000 limits in getHttpClient and encoding errors.
			Log.e("error", "---> onLinkNet1() 发送错误 : " + e.getMessage());
			returnData = "";
		} finally {
			// 每次请求都新建连接管理器，用完即关闭其连接
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		// On status 200 this is the decoded body, or whatever the emptiness check let through; on
		// every other path it is "".
		return returnData;
	}

	/**
	 * Builds a new client with its own connection manager on every call. onLinkNet shuts that
	 * manager down after one request, so no connections are reused between calls.
	 */
	public static HttpClient getHttpClient() {
		HttpParams httpParam = new BasicHttpParams();
		// HTTP/1.1 with Expect: 100-continue makes the client wait for the server's go-ahead
		// before it sends a POST body.
		HttpProtocolParams.setVersion(httpParam, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParam, UTF);
		HttpProtocolParams.setUseExpectContinue(httpParam, true);
		// Waiting for a pooled connection, connecting and reading are each limited to 2000
		// milliseconds, far shorter than the 30000 passed to the FinalHttp methods.
		ConnManagerParams.setTimeout(httpParam, 2000L);
		/* 从连接池中取连接的超时时间 */
		HttpConnectionParams.setConnectionTimeout(httpParam, 2000);
		/* 连接超时 */
		HttpConnectionParams.setSoTimeout(httpParam, 2000);
		/* 请求超时 */

		SchemeRegistry schReg = new SchemeRegistry();
		// Only the http scheme on port 80 and the https scheme on port 443 are registered. A URL
		// with any other scheme fails in execute and ends in onLinkNet's catch block.
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// ThreadSafeClientConnManager lets the returned client run concurrent requests if a caller
		// keeps it, though onLinkNet uses each client for one request only.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParam, schReg);

		return new DefaultHttpClient(conMgr, httpParam);
	}

	/**
	 * 微信分享的播放地址.
	 * 
	 * @param providerCode
	 * @param pid
	 * @return
	 */
	public String getWeiXingWebUrl(String providerCode, String pid) {
		String webUrl = "";
		// wx_ip is read on each call, so reassigning it changes later share links; providerCode
		// "p1" and pid "42" give wx_ip + "control.action?providerCode=p1&pid=42".
		webUrl = wx_ip + WEI_XING_WEB_SHARE + "providerCode=" + providerCode + "&pid=" + pid;
		return webUrl;
	}

	/**
	 * 获取微信分享单曲页面.
	 * 
	 * @param providerCode
	 * @param pid
	 * @return
	 */
	public String getWeiXingSingleWebUrl(String providerCode, String pid) {
		String webUrl = "";
		// Built like getWeiXingWebUrl, with the page name from WEI_XING_SINGLE_WEB_SHARE in place
		// of the one from WEI_XING_WEB_SHARE.
		webUrl = wx_ip + WEI_XING_SINGLE_WEB_SHARE + "providerCode=" + providerCode + "&pid=" + pid;
		return webUrl;
	}

	/**
	 * 获取动态广告页面.
	 * 
	 * @return
	 */
	public String getAdvertisementUrl() {
		String url = BaseAddr + ADVERTISEMENT;
		return url;
	}

	/**
	 * 设备信息显示Demo.
	 * 
	 * @return
	 */
	public String getShowDemo() {
		String url = BaseAddr + SHOW_DEMO;
		return url;
	}

	/**
	 * 获取智能按键列表数据.
	 * 
	 * @param deviceId
	 * @return
	 */
	public String getSmartUrl(String deviceId) {
		String url = BaseAddr + SMART_URL + "/" + deviceId;
		return url;
	}

	/**
	 * 获取自定义标签列表.
	 * 
	 * @param deviceId
	 * @return
	 */
	public String getTagList(String deviceId) {
		String url = "";
		url = BaseAddr + TAG_LIST_URL + "/" + deviceId;
		return url;
	}

	/**
	 * 添加自定义标签.
	 * 
	 * @return
	 */
	public String getAddTagUrl() {
		String url = "";
		url = BaseAddr + TAG_ADD_URL;
		return url;
	}

	/**
	 * 删除自定义标签.
	 * 
	 * @return
	 */
	public String getRemoveTagUrl() {
		String url = "";
		url = BaseAddr + TAG_REMOVE_URL;
		return url;
	}

	/**
	 * 获取内容分类Content的内容.
	 * 
	 * @param channelId
	 * @return
	 */
	public String getClassifyContentUrl(String channelId) {
		// CLASSIFY_CONTENT_URL ends with a slash, so channelId "8" gives BaseAddr +
		// "/classification/channelIndex/8".
		String url = BaseAddr + CLASSIFY_CONTENT_URL + channelId;
		return url;
	}

	/**
	 * 获取精选的内容.
	 * 
	 * @return
	 */
	public String getChoicenessDataUrl() {
		String url = BaseAddr + CHOICE_URL;
		return url;
	}

	/**
	 * 切换热门专辑的地址.
	 * 
	 * @param devid
	 * @return
	 */
	public String getHotAlbum(String devid) {
		String url = null;
		if (StringUtils.isNotEmpty(devid)) {
			// HISTORY_URL already ends with a slash, so devid is appended directly; an empty devid
			// is replaced by the literal "devid" so the segment is never missing.
			url = BaseAddr + HISTORY_URL + devid;
		} else {
			url = BaseAddr + HISTORY_URL + "devid";
		}
		return url;
	}

	/**
	 * 分类专辑列表.
	 * 
	 * @param atypeId
	 * @param pageIndex
	 * @return
	 */
	public String getClassifyZhuanjiList(String atypeId, String pageIndex) {
		// atypeId "4" and pageIndex "1" give BaseAddr +
		// "/classification/channelAlbumDetail/list/4/1".
		String url = BaseAddr + CLASSIFY_ZHUANJI_LIST + atypeId + "/" + pageIndex;
		return url;
	}

	public String getMyMsgInfo() {
		String url = BaseAddr + MY_MSG_INFO;

		return url;
	}

	/**
	 * 提交个人信息.
	 * 
	 * @return
	 */
	public String getMyMsgInfoCommitURL() {
		String url = BaseAddr + MY_MSG_INFO_COMMIT;
		return url;
	}

	/**
	 * 发送手机短信验证码.
	 * 
	 * @return
	 */
	public String getCheckPhoneURL() {
		String url = BaseAddr + CHECK_PHONE;
		return url;
	}

	/**
	 * 验证验证码.
	 * 
	 * @return
	 */
	public String getCheckNumURL() {
		String url = BaseAddr + CHECK_NUM;
		return url;
	}

	/**
	 * 注册用户信息.
	 * 
	 * @return
	 */
	public String getRegUserInfoURL() {
		String url = BaseAddr + REG_USER_INFO;
		return url;
	}

	/**
	 * 存储用户密码.
	 * 
	 * @return
	 */
	public String getSaveUserPasswordURL() {
		String url = BaseAddr + SAVE_USER_PASSWORD;
		return url;
	}

	/**
	 * 重置用户密码.
	 * 
	 * @return
	 */
	public String getResetPasswordURL() {
		String url = BaseAddr + RESET_PASSWORD;
		return url;
	}

	/**
	 * 积分规则.
	 * 
	 * @return
	 */
	public String getIntegralRuleUrl() {
		// INTEGRAL_RULE is returned as is, so the URL ends with the trailing slash of
		// "/integral/list/".
		String url = BaseAddr + INTEGRAL_RULE;
		return url;
	}

	/**
	 * 积分商品列表.
	 * 
	 * @return
	 */
	public String getGoodsInfo() {
		String url = BaseAddr + GOODS_INFO;
		return url;
	}

	/**
	 * 积分商品兑换.
	 * 
	 * @return
	 */
	public String getExchangeGoods() {
		String url = BaseAddr + EXCHANGE_GOODS;
		return url;
	}

	/**
	 * 根据名字搜索商品.
	 * 
	 * @return
	 */
	public String getSearchGoods() {
		String url = BaseAddr + SEARCH_GOODS;
		return url;
	}

	/**
	 * 我的消息列表URL.
	 * 
	 * @return
	 */
	public String getMyMessageUrl(String lastId) {
		String url = null;
		// With no lastId the URL ends in MY_MESSAGE's bare trailing slash, as in BaseAddr +
		// "/message/list/". Otherwise lastId follows it, so "12" gives ".../message/list/12".
		if (StringUtils.isNotEmpty(lastId)) {
			url = BaseAddr + MY_MESSAGE + lastId;
		} else {
			url = BaseAddr + MY_MESSAGE;
		}
		return url;
	}

	/**
	 * 获取用户积分信息.
	 * 
	 * @return
	 */
	public String getMyPoints(String phone) {
		String url = null;
		// Same pattern as getMyMessageUrl: an empty phone leaves MY_POINTS' trailing slash as the
		// last character.
		if (StringUtils.isNotEmpty(phone)) {
			url = BaseAddr + MY_POINTS + phone;
		} else {
			url = BaseAddr + MY_POINTS;
		}
		return url;
	}

	/**
	 * 获取用户登录URL.
	 * 
	 * @return
	 */
	public String getLoginUrl() {
		// Returns the same URL as getMyMsgInfo.
		String url = BaseAddr + MY_MSG_INFO;
		return url;
	}

	/**
	 * 分享获积分接口.
	 * 
	 * @return
	 */
	public String getSharePoints(String phone) {
		// Unlike getMyPoints, phone is appended without an emptiness check, and Java string
		// concatenation turns null into the text "null".
		String url = BaseAddr + SHARE_POINTS + phone;
		return url;
	}

	/**
	 * 用户的评论列表.
	 * 
	 * @return
	 */
	public String getMyCommentList() {
		return BaseAddr + MY_COMMENTS;
	}

	/**
	 * 歌曲评论列表.
	 * 
	 * @return
	 */
	public String getSongCommentList() {
		return BaseAddr + SONG_COMMENTS;
	}

	/**
	 * 留言点赞提交.
	 * 
	 * @return
	 */
	public String getPraise() {
		return BaseAddr + PRAISE;
	}

	/**
	 * 留言回复提交.
	 * 
	 * @return
	 */
	public String getCommitCommentReply() {
		return BaseAddr + COMMIT_COMMENT;
	}

	/**
	 * 二级评论详情.
	 * 
	 * @return
	 */
	public String getTwoCommitList() {
		return BaseAddr + TWO_COMMIT_LIST;
	}

	/**
	 * 播放专辑获取积分的时间控制.
	 * 
	 * @param columnId
	 * @param albumId
	 * @param deviceId
	 * @return
	 */
	public String getAlbumTimePlay(String columnId, String albumId, String deviceId) {
		// columnId, albumId and deviceId follow the trailing slash of PLAY_ALBUM_TIME in that
		// order, so "1", "2" and "3" give BaseAddr + "/choice/album/1/2/3".
		String url = BaseAddr + PLAY_ALBUM_TIME + columnId + "/" + albumId + "/" + deviceId;
		return url;
	}

	/**
	 * 获取播放积分的地址.
	 * 
	 * @return
	 */
	public String getPlayPoints() {
		String url = BaseAddr + PLAY_POINTS;
		return url;
	}

	/*****************************************************************
	 * 个人电台
	 ****************************************************************/
	/**
	 * 获取个人电台列表.
	 * 
	 * @return
	 */
	public String getPersonalRadioListUrl(String devid) {
		// ids is appended directly after the trailing slash; how several ids are combined is up to
		// the caller.
		String url = BaseAddr + PERSONAL_RADIO_LIST + devid;
		return url;
	}

	/**
	 * 获取创建预约电台推荐列表.
	 * 
	 * @return
	 */
	public String getCreateTimingPlayListUrl() {
		String url = BaseAddr + CREATE_TIMING_PLAY_LIST;
		return url;
	}

	/**
	 * 添加个人播放栏目.
	 * 
	 * @return
	 */
	public String getAddPersonalRadioUrl() {
		String url = BaseAddr + ADD_PERSONAL_RADIO;
		return url;
	}

	/**
	 * 删除个人播放栏目.
	 * 
	 * @return
	 */
	public String getDeletePersonalRadioUrl(String ids) {
		String url = BaseAddr + DELETE_PERSONAL_RADIO + ids;
		return url;
	}

	/*****************************************************************
	 * 收藏功能.
	 ****************************************************************/
	/**
	 * 添加到我的收藏.
	 * 
	 * @return
	 */
	public String getAddFavoriteUrl() {
		String url = BaseAddr + ADD_FAVORITE_SONG;
		return url;
	}

	/**
	 * 取消收藏我的歌曲.
	 * 
	 * @return
	 */
	public String getCancelFavoriteUrl() {
		String url = BaseAddr + REMOVE_FAVORITE_SONG;
		return url;
	}

	/**
	 * 收藏歌曲列表.
	 * 
	 * @return
	 */
	public String getFavoriteListUrl() {
		// FAVORITE_LIST_SONG ends with a slash but nothing is appended here, so any further
		// segment must be added by the caller.
		String url = BaseAddr + FAVORITE_LIST_SONG;
		return url;
	}

	/**
	 * 收藏歌曲排序的列表.
	 * 
	 * @return
	 */
	public String getSortFavoriteUrl() {
		String url = BaseAddr + SORT_FAVORITE_LIST;
		return url;
	}

	/**
	 * 获取积分兑换的上限url.
	 * 
	 * @return
	 */
	public String getPointsLimitUrl() {
		String url = BaseAddr + POINTS_LIMIT;
		return url;
	}

	/**
	 * 检查收藏歌曲的接口.
	 * 
	 * @return
	 */
	public String getCheckFavoriteUrl() {
		String url = BaseAddr + CHECK_FAVORITE;
		return url;
	}

	/**
	 * 检查点播评分的url.
	 * 
	 * @return
	 */
	public String getCheckStartRaingUrl() {
		String url = BaseAddr + CHECK_STARTRATING;
		return url;
	}

	/**
	 * 点播评分的url.
	 * 
	 * @return
	 */
	public String setStartRatingUrl() {
		String url = BaseAddr + ADD_STARTRATING;
		return url;
	}

	/**
	 * 获取歌曲Lrc的url.
	 * 
	 * @return
	 */
	public String getSongLrcUrl(String providerCode, String songId) {
		// providerCode "p1" and songId "9" give BaseAddr + "/wifimusicbox/song/lrc/p1/9".
		String url = BaseAddr + SONG_LRC + "/" + providerCode + "/" + songId;
		return url;
	}

	public static final String WEI_XING_TEXT = "http://203.0.113.231:9000/admin/cloudtb/playerMusicWeiXin.action?providerCode=109&columnId=13929469456470&musicId=13929470806640";
	/**
	 * Read by getHotAlbum. A static final String with a constant value is a compile-time constant,
	 * so declaring it after that method has no effect on the result.
	 */
	public static final String HISTORY_URL = "/play/hotAblum/";
};
