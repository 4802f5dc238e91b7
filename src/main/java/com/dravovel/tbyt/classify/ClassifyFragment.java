/*
 * Category tab: when its view is created it requests the channel menu, parses it with Gson into
 * classifyList and lays the channels out alternately in two columns. Tapping a channel opens
 * ClassifyContentActivity with that channel's title and id. A failed request, a bad rt or an empty
 * list hides the scroll view and shows the fail text, and tapping that text repeats the request.
 * The host activity captured in onAttach serves as context for the dialog, inflater, image loader
 * and intents.
 */
package com.dravovel.tbyt.classify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.classifycontent.ClassifyContentActivity;
import com.dravovel.tbyt.common.CFragment;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.image.ImageLoader;
import com.dravovel.tbyt.main1.MainActivity;
import com.dravovel.tbyt.mode.ClassifyItem;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 分类标签页（云听宝版本）：内容分类菜单（/classification/channelType）的频道排成两列，
 * 点一个频道进入该频道的分类内容页（ClassifyContentActivity）。
 */
public class ClassifyFragment extends CFragment implements View.OnClickListener {
	private Activity activity;
	private View view;
	private View scrollView;
	private LinearLayout classifyList1;
	private LinearLayout classifyList2;
	private TextView loadFailTxt;
	/**
	 * Cleared and refilled on each successful response, so a retry never duplicates channels.
	 */
	private List<ClassifyItem> classifyList = new ArrayList<ClassifyItem>();

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.classify_layout, container, false);
		// 本页没有广告栏，侧边菜单不必避开顶部区域
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setNoShow();
		}
		scrollView = view.findViewById(R.id.classify_scrollview);
		classifyList1 = (LinearLayout) view.findViewById(R.id.classify_list1);
		classifyList2 = (LinearLayout) view.findViewById(R.id.classify_list2);
		loadFailTxt = (TextView) view.findViewById(R.id.classify_fail_lly);
		// The fail text doubles as the retry button.
		loadFailTxt.setOnClickListener(this);

		// The request runs every time the view is created, so returning to the tab reloads the
		// menu.
		getClassifyData();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classify_fail_lly:
			getClassifyData();
			break;
		case R.id.classify_i:
			// 频道
			ClassifyItem item = (ClassifyItem) v.getTag();
			if (item != null) {
				Intent intent = new Intent(activity, ClassifyContentActivity.class);
				intent.putExtra("classifyTitle", item.getTitle());
				// These extra keys must match what ClassifyContentActivity reads in InitView.
				intent.putExtra("channelId", item.getChannelId());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求分类菜单：{"rt":"1","des":"...","con":[ClassifyItem]}
	 */
	private void getClassifyData() {
		// Avoids opening a second wait dialog when one is already up, for example on a quick retry
		// tap.
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(activity, "加载中...", 10 * 1000);
		}
		String url = HttpClentLinkNet.getInstants().getClassifyPath();
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				// suc stays false when rt is not "1", when parsing throws or when con is empty;
				// all three lead to the fail view.
				boolean suc = false;
				try {
					JSONObject cp = new JSONObject(String.valueOf(t));
					if ("1".equals(cp.getString("rt"))) {
						List<ClassifyItem> list = new Gson().fromJson(cp.getJSONArray("con").toString(),
								new TypeToken<List<ClassifyItem>>() {
								}.getType());
						classifyList.clear();
						// Guards against Gson returning null, which would otherwise make addAll
						// throw.
						if (list != null) {
							classifyList.addAll(list);
						}
						suc = classifyList.size() > 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (suc) {
					showClassify();
				} else {
					showLoadFail();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				showLoadFail();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 频道依次放入左右两列
	 */
	private void showClassify() {
		// Skips layout work when there is no view or host to draw into.
		if (view == null || activity == null) {
			return;
		}
		scrollView.setVisibility(View.VISIBLE);
		loadFailTxt.setVisibility(View.GONE);
		// Both columns are emptied first, so a successful retry rebuilds them instead of
		// appending.
		classifyList1.removeAllViews();
		classifyList2.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		ImageLoader imgLoader = ImageLoader.getInstance(activity);
		for (int i = 0; i < classifyList.size(); i++) {
			ClassifyItem item = classifyList.get(i);
			// Even indices go left and odd ones right: with five channels, 0, 2 and 4 land in the
			// first column and 1 and 3 in the second.
			LinearLayout column = i % 2 == 0 ? classifyList1 : classifyList2;
			// Inflating against the column without attaching gives the item that column's layout
			// params; addView below attaches it.
			View itemView = inflater.inflate(R.layout.classify_item, column, false);
			TextView nameTxt = (TextView) itemView.findViewById(R.id.classify_tv);
			ImageView img = (ImageView) itemView.findViewById(R.id.classify_iv);
			nameTxt.setText(item.getTitle());
			// A channel without an image URL keeps the layout's default picture.
			if (StringUtils.isNotEmpty(item.getImgUrl())) {
				imgLoader.addTask(item.getImgUrl(), img);
			}
			itemView.setTag(item);
			itemView.setOnClickListener(this);
			column.addView(itemView);
		}
	}

	private void showLoadFail() {
		if (view == null) {
			return;
		}
		// Hides any previously shown channels, so a failed retry leaves only the fail text
		// visible.
		scrollView.setVisibility(View.GONE);
		loadFailTxt.setVisibility(View.VISIBLE);
	}
}
