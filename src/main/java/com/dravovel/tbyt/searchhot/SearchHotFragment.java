/*
 * Hot-search tab with two panels in one layout: the hot keyword list and the search results,
 * swapped by visibility. Both lists come from JSON replies whose rt must be "1"; Gson maps the con
 * array into hotKeyList or searchList. Those lists are cleared and refilled in place, so the
 * adapters, which read them directly, always see current data. Every search path (keyboard key,
 * search button, hot keyword tap, retry) goes through doSearch, which records searchKey for
 * retries. A tap on a result checks the item type and either opens an album page or starts
 * playback on the speaker through ZhuanJiPlayUtil.
 */
package com.dravovel.tbyt.searchhot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CFragment;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.main1.MainActivity;
import com.dravovel.tbyt.single.SingleActivity;
import com.dravovel.tbyt.util.DeviceState;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.PhoneUtils;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.zhuanji.ZhuanJiPlayUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 热门搜索标签页（云听宝版本）：热门关键字（/wifimusicbox/search/hotkey）和按关键字搜索
 * （POST /wifimusicbox/search/{providerCode}/{page}，参数 word；providerCode 为"-1"时搜全部开放平台）。
 * 点专辑进入专辑详情，点歌曲在音箱上从这首开始播放它所在的专辑。
 */
public class SearchHotFragment extends CFragment implements View.OnClickListener {
	/** 搜索全部开放平台 */
	private static final String ALL_PROVIDER = "-1";

	/**
	 * Set in onAttach before onCreateView runs, so it can serve as the Context for adapters,
	 * toasts and dialogs.
	 */
	private Activity activity;
	/**
	 * The root view; the network callbacks test it before touching the list views.
	 */
	private View view;
	private EditText searchEdt;
	private TextView cancelSearchTxt;
	private TextView searchBackTxt;
	private View hotKeyLly;
	private ListView hotKeyListView;
	private TextView hotLoadFailTxt;
	private View searchResultLly;
	private ListView searchListView;
	private TextView searchLoadFailTxt;

	private HotKeyAdapter hotKeyAdapter;
	private SearchAdapter searchAdapter;
	/**
	 * The adapters read these lists directly; they are only cleared and refilled, never replaced
	 * by new objects.
	 */
	private List<HotKeyMode> hotKeyList = new ArrayList<HotKeyMode>();
	private List<SearchItemMode> searchList = new ArrayList<SearchItemMode>();
	/** 当前搜索的关键字 */
	private String searchKey = "";

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.search_hot, container, false);
		// 本页没有广告栏，侧边菜单不必避开顶部区域
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setNoShow();
		}
		searchEdt = (EditText) view.findViewById(R.id.searchkey_search);
		cancelSearchTxt = (TextView) view.findViewById(R.id.imgCancelSearch);
		searchBackTxt = (TextView) view.findViewById(R.id.search_back);
		hotKeyLly = view.findViewById(R.id.hot_key_lly);
		hotKeyListView = (ListView) view.findViewById(R.id.search_hot_key_listview);
		hotLoadFailTxt = (TextView) view.findViewById(R.id.hot_list_load_fail_lly);
		searchResultLly = view.findViewById(R.id.search_result_lly);
		searchListView = (ListView) view.findViewById(R.id.search_listView);
		searchLoadFailTxt = (TextView) view.findViewById(R.id.search_load_fail_lly);

		view.findViewById(R.id.search_hot_btn).setOnClickListener(this);
		cancelSearchTxt.setOnClickListener(this);
		searchBackTxt.setOnClickListener(this);
		hotLoadFailTxt.setOnClickListener(this);
		searchLoadFailTxt.setOnClickListener(this);

		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the box holds text, including text set from a
				// hot keyword tap.
				cancelSearchTxt.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled and consumed; other actions return
				// false and get default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(searchEdt.getText().toString());
					return true;
				}
				return false;
			}
		});

		hotKeyAdapter = new HotKeyAdapter(activity);
		hotKeyListView.setAdapter(hotKeyAdapter);
		hotKeyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The keyword is copied into the box first so the box text, the clear button and
				// the search all match.
				String key = hotKeyList.get(position).getKeyword();
				searchEdt.setText(key);
				doSearch(key);
			}
		});

		searchAdapter = new SearchAdapter(activity);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				SearchItemMode item = searchList.get(position);
				// Type 3 opens the album page and type 4 plays the song. Any other type is ignored
				// on tap, although the adapter draws it as an album.
				if (Constants.SEARCH_ITEM_TYPE_ZHANJI.equals(item.getType())) {
					openAlbum(item);
				} else if (Constants.SEARCH_ITEM_TYPE_MUSIC.equals(item.getType())) {
					playSong(item);
				}
			}
		});

		// Each new view requests the hot list again, so rebuilding the tab refreshes it.
		getHotKeyData();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_hot_btn:
			doSearch(searchEdt.getText().toString());
			break;
		case R.id.imgCancelSearch:
			searchEdt.setText("");
			break;
		case R.id.search_back:
			showHotKey();
			break;
		case R.id.hot_list_load_fail_lly:
			getHotKeyData();
			break;
		case R.id.search_load_fail_lly:
			// The retry reuses the last trimmed key, not the current box text, which may have been
			// edited since.
			doSearch(searchKey);
			break;
		default:
			break;
		}
	}

	/**
	 * 回到热门关键字
	 */
	private void showHotKey() {
		// Only visibility changes; the previous results stay in searchList until the next search
		// replaces them.
		searchBackTxt.setVisibility(View.GONE);
		searchResultLly.setVisibility(View.GONE);
		hotKeyLly.setVisibility(View.VISIBLE);
	}

	/**
	 * 请求热门关键字：{"rt":"1","des":"...","con":[{"keyword","count"}]}
	 */
	private void getHotKeyData() {
		String url = HttpClentLinkNet.getInstants().getHotKeyUrl();
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				// A parse error, a missing rt or an rt other than "1" leaves suc false. The list
				// is then neither cleared nor shown, and the failure text appears; it doubles as a
				// retry button.
				boolean suc = false;
				try {
					JSONObject cp = new JSONObject(String.valueOf(t));
					if ("1".equals(cp.getString("rt"))) {
						List<HotKeyMode> list = new Gson().fromJson(cp.getJSONArray("con").toString(),
								new TypeToken<List<HotKeyMode>>() {
								}.getType());
						hotKeyList.clear();
						if (list != null) {
							hotKeyList.addAll(list);
						}
						hotKeyAdapter.notifyDataSetChanged();
						suc = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (view != null) {
					hotKeyListView.setVisibility(suc ? View.VISIBLE : View.GONE);
					hotLoadFailTxt.setVisibility(suc ? View.GONE : View.VISIBLE);
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (view != null) {
					hotKeyListView.setVisibility(View.GONE);
					hotLoadFailTxt.setVisibility(View.VISIBLE);
				}
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 按关键字搜索（第一页）
	 */
	private void doSearch(String key) {
		// Null, empty or blank input only shows a toast. For input "  abc ", searchKey becomes
		// "abc", and that is what the server receives.
		if (StringUtils.isEmpty(key) || key.trim().length() == 0) {
			Toast.makeText(activity, getString(R.string.search_default), Toast.LENGTH_SHORT).show();
			return;
		}
		searchKey = key.trim();
		PhoneUtils.hideInputMethod(searchEdt);
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(activity, getString(R.string.searching), 10 * 1000);
		}
		// The result panel and back button appear before the reply, so earlier results stay
		// visible under the wait dialog until they are replaced.
		hotKeyLly.setVisibility(View.GONE);
		searchResultLly.setVisibility(View.VISIBLE);
		searchBackTxt.setVisibility(View.VISIBLE);

		AjaxParams params = new AjaxParams();
		params.put("word", searchKey);
		// Always requests the first page across all providers; no later pages are requested here.
		String url = HttpClentLinkNet.getInstants().getOnSearchKeyPath(ALL_PROVIDER, "0");
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				// The dialog is closed first on both the success and the failure path.
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				boolean suc = false;
				try {
					JSONObject cp = new JSONObject(String.valueOf(t));
					if ("1".equals(cp.getString("rt"))) {
						List<SearchItemMode> list = new Gson().fromJson(cp.getJSONArray("con").toString(),
								new TypeToken<List<SearchItemMode>>() {
								}.getType());
						searchList.clear();
						if (list != null) {
							searchList.addAll(list);
						}
						searchAdapter.notifyDataSetChanged();
						suc = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (view != null) {
					// There are three outcomes: results fill the list; rt "1" with an empty array
					// shows the no-results text; a bad reply shows the load-fail text. Both texts
					// act as a retry that searches searchKey again.
					if (suc && searchList.size() > 0) {
						searchListView.setVisibility(View.VISIBLE);
						searchLoadFailTxt.setVisibility(View.GONE);
					} else {
						searchListView.setVisibility(View.GONE);
						searchLoadFailTxt.setVisibility(View.VISIBLE);
						searchLoadFailTxt.setText(suc ? "没有找到相关内容" : getString(R.string.load_fail_str));
					}
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				if (view != null) {
					searchListView.setVisibility(View.GONE);
					searchLoadFailTxt.setVisibility(View.VISIBLE);
					searchLoadFailTxt.setText(R.string.load_fail_str);
				}
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 进入专辑详情
	 */
	private void openAlbum(SearchItemMode item) {
		// Album extras come from the result item; titleName, providerType and providerLogo are
		// fixed values passed as they stand.
		Intent intent = new Intent(activity, SingleActivity.class);
		intent.putExtra("zjId", item.getAlbumId());
		intent.putExtra("zjName", item.getAlbumName());
		intent.putExtra("zjPic", item.getLogo());
		intent.putExtra("providerCode", item.getProviderCode());
		intent.putExtra("titleName", "");
		intent.putExtra("providerType", "");
		intent.putExtra("providerName", item.getProviderName());
		intent.putExtra("providerLogo", "-2");
		intent.putExtra("clumnId", item.getColumnId());
		intent.putExtra("isTab", true);
		intent.putExtra("isTime", item.getIsTime());
		startActivity(intent);
	}

	/**
	 * 在音箱上从这首歌开始播放它所在的专辑
	 */
	private void playSong(SearchItemMode item) {
		// If DeviceState.isDeviceState returns false, nothing more happens here.
		if (!DeviceState.isDeviceState(activity)) {
			return;
		}
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(activity, "加载中...", -1);
		}
		// index is the item's string turned into an int by StringUtils.stringToInt and passed to
		// playAlbum unchanged.
		int index = StringUtils.stringToInt(item.getIndex());
		ZhuanJiPlayUtil.playAlbum(activity, item.getProviderCode(), item.getAlbumId(), index, 0,
				new ZhuanJiPlayUtil.PlayCallBack() {

					@Override
					public void onPlayResult(boolean isSuccess) {
						// Either way the callback closes the wait dialog and reports the result
						// with a toast.
						if (DialogUtils.isShowWaitDialog()) {
							DialogUtils.dismissDialog();
						}
						if (activity != null) {
							Toast.makeText(activity, isSuccess ? "已在音箱上播放" : "播放失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 热门关键字适配器：名次、关键字、搜索次数
	 */
	private class HotKeyAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public HotKeyAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return hotKeyList.size();
		}

		@Override
		public Object getItem(int position) {
			return hotKeyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotKeyHolder holder;
			if (convertView == null) {
				holder = new HotKeyHolder();
				convertView = layoutInflater.inflate(R.layout.search_hot_key_item, null);
				holder.num = (TextView) convertView.findViewById(R.id.hot_key_num);
				holder.key = (TextView) convertView.findViewById(R.id.hot_key_txt);
				holder.count = (TextView) convertView.findViewById(R.id.hot_num_txt);
				convertView.setTag(holder);
			} else {
				holder = (HotKeyHolder) convertView.getTag();
			}
			HotKeyMode hotKey = hotKeyList.get(position);
			// The rank is the 1-based position, so the first row shows 1; the count is shown
			// exactly as the server sent it.
			holder.num.setText(String.valueOf(position + 1));
			holder.key.setText(hotKey.getKeyword());
			holder.count.setText(hotKey.getCount());
			return convertView;
		}
	}

	/**
	 * Cached views for one hot keyword row.
	 */
	private final class HotKeyHolder {
		public TextView num;
		public TextView key;
		public TextView count;
	}

	/**
	 * 搜索结果适配器：类型、名称、歌手或开放平台、所属专辑
	 */
	private class SearchAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public SearchAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchHolder holder;
			if (convertView == null) {
				holder = new SearchHolder();
				convertView = layoutInflater.inflate(R.layout.search_item, null);
				holder.type = (TextView) convertView.findViewById(R.id.search_logo);
				holder.name = (TextView) convertView.findViewById(R.id.songName);
				holder.author = (TextView) convertView.findViewById(R.id.author_search_tv);
				holder.source = (TextView) convertView.findViewById(R.id.source_search_tv);
				convertView.setTag(holder);
			} else {
				holder = (SearchHolder) convertView.getTag();
			}
			SearchItemMode item = searchList.get(position);
			// Only type 4 is drawn as a song; every other type takes the album branch.
			if (Constants.SEARCH_ITEM_TYPE_MUSIC.equals(item.getType())) {
				// 歌曲：蓝色标记
				holder.type.setText("歌曲");
				holder.type.setBackgroundColor(0xFF157DBF);
				holder.name.setText(item.getSongName());
				holder.author.setText(item.getArtist());
				holder.source.setText("专辑：" + item.getAlbumName());
			} else {
				// 专辑：橙色标记
				holder.type.setText("专辑");
				holder.type.setBackgroundColor(0xFFEA5504);
				holder.name.setText(item.getAlbumName());
				// Album rows clear the author text because a recycled song row may still show an
				// artist.
				holder.author.setText("");
				holder.source.setText("来源：" + item.getProviderName());
			}
			return convertView;
		}
	}

	private final class SearchHolder {
		public TextView type;
		public TextView name;
		public TextView author;
		public TextView source;
	}
}
