/*
 * Shows a grid of goods that can be exchanged for points. The user can sort it by sales, newest or
 * price, search it by name, and redeem an item. Each list comes from a POST request whose callback
 * replaces the shared goods list and installs a new GoodsAdapter; a loading dialog held in dialog
 * is shown before each request and dismissed in its callbacks. Tapping an item first fetches the
 * user's point total, and the purchase dialog opens only when that total covers the item's cost.
 * The dialog's confirm button posts the exchange and saves the entered address fields to shared
 * preferences for the next time. Sort state lives in type, orderByPrice and isClick, which the
 * list callback reads when results arrive.
 */
package com.dravovel.tbyt.tingbao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CFragment;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.main1.MainActivity;
import com.dravovel.tbyt.mode.GoodsInfo;
import com.dravovel.tbyt.util.IVUtils;
import com.dravovel.tbyt.util.ParserJsonUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.UIUtils;
import com.dravovel.tbyt.view.LHAdapter;
import com.dravovel.tbyt.view.MyLoadingDialog;
import com.dravovel.tbyt.view.pullableview.PullToRefreshLayout;
import com.dravovel.tbyt.view.pullableview.PullableGridView;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class JiFenDuiHuanFragment extends CFragment implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	private View view;
	private MainActivity activity;
	private boolean orderByPrice; // 是否按价格排序
	/**
	 * Flipped on every price-sort click. The list callback reads it when the response arrives,
	 * which is after the flip, and reverses the results when both it and orderByPrice are true.
	 */
	private boolean isClick = false; // 按价格排序时是否倒序显示
	private TextView tvHot, tvNew, tvPrice;
	private ImageView ivOrderPrice;

	/**
	 * Set when the purchase dialog opens, so repeated item taps cannot stack dialogs. The cancel
	 * and confirm buttons clear it.
	 */
	private boolean isShowing; // 判断当前是否显示对话框
	private AlertDialog buyDialog;

	private EditText searchEdt;
	private ImageView searchHotBtn;
	private String keyword;
	private ImageView clearBtn;

	/**
	 * Shared by the list callback, the search callback and the item click listener. The click
	 * listener indexes it by grid position, so it must be the same list the current adapter was
	 * built from; both callbacks assign it and build the adapter from it together.
	 */
	private List<GoodsInfo.GoodsInfoItem> goods;

	private PullableGridView goodsGridView;
	private PullToRefreshLayout pullToResfLayout;

	/**
	 * Last chosen sort, kept so that onRefresh reloads with the same order; it starts as sales
	 * order.
	 */
	private String type = "0";// 0--销量;1--最新;2--价格

	/**
	 * Only the most recent loading dialog; showWaitDialog overwrites it on every call.
	 */
	private Dialog dialog;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity, or this cast throws ClassCastException.
		this.activity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Dismissed by the callback of the first getGoodesInfo call below, on success or failure.
		showWaitDialog(activity, "加载中......",-1);
		view = inflater.inflate(R.layout.jifenduihuan, null);
		// Pans the window for the soft keyboard instead of resizing the layout.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		tvHot = (TextView) view.findViewById(R.id.tv_hot);
		tvNew = (TextView) view.findViewById(R.id.tv_new);
		tvPrice = (TextView) view.findViewById(R.id.tv_price);
		ivOrderPrice = (ImageView) view.findViewById(R.id.iv_order_price);
		tvHot.setOnClickListener(this);
		tvNew.setOnClickListener(this);
		tvPrice.setOnClickListener(this);
		ivOrderPrice.setOnClickListener(this);

		searchEdt = (EditText) view.findViewById(R.id.search_hot_key);
		searchHotBtn = (ImageView) view.findViewById(R.id.search_hot_btn);
		searchHotBtn.setOnClickListener(this);

		// Read once at creation and used only to set the clear button's initial state; later
		// searches read the field directly.
		keyword = searchEdt.getText().toString().trim();
		clearBtn = (ImageView) view.findViewById(R.id.imgClear);
		clearBtn.setOnClickListener(this);
		if (!StringUtils.isEmpty(keyword)) {
			searchEdt.setSelection(keyword.length());
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}

		searchEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (StringUtils.isNotEmpty(searchEdt.getText().toString())) {
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.GONE);
				}
			}
		});
		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// count is the number of characters about to be replaced, so this visibility is
				// provisional. afterTextChanged then decides from the full length: deleting the
				// last character gives count 1 here, but length 0 there hides the button.
				if (count > 0) {
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0) {
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.GONE);
				}

			}
		});

		pullToResfLayout = (PullToRefreshLayout) view
				.findViewById(R.id.pullToResfLayout);
		// Kept hidden until the first load either fills the grid or fails.
		pullToResfLayout.setVisibility(View.GONE);
		pullToResfLayout.setOnRefreshListener(this);
		
		goodsGridView = (PullableGridView) view
				.findViewById(R.id.goodsGgridView);
		
		// Initial load in sales order, matching the initial value of type.
		getGoodesInfo("0");
		
		goodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Needs login state in Constants; the points check runs before any purchase dialog
				// appears.
				if (Constants.isLogin && Constants.userMode != null) {
					getMyTotalPoints(goods.get(position).id,
							goods.get(position).changScore);
				} else {
					UIUtils.showToast("请先登录！");
				}

			}
		});

		return view;
	}

	/**
	 * 获取商品信息
	 * @param type
	 *            0--销量;1--最新;2--价格
	 */
	private void getGoodesInfo(String type) {

		// The current search text is always sent as name, so a sort-tab click also filters by
		// whatever is in the search box.
		String url = HttpClentLinkNet.getInstants().getGoodsInfo();
		AjaxParams params = new AjaxParams();
		params.put("type", type);
		params.put("name", searchEdt.getText().toString().trim());

		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url,
				params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtils.i("-------商品列表---" + t);
						GoodsInfo viewModel = ParserJsonUtils.parserJson(t,
								GoodsInfo.class, false);
						// If parsing yields null, the grid keeps its previous content and only the
						// loading dialog is closed.
						if (viewModel != null) {
							goods = viewModel.con;
							if (goods != null && goods.size() > 0) {
								// Reverses the server's order only under price sort while isClick
								// is true; for example [a, b, c] is shown as [c, b, a].
								if (orderByPrice) {
									if (isClick) {
										Collections.reverse(goods);
									}
								}
								GoodsAdapter adapter = new GoodsAdapter(goods,
										activity);
								goodsGridView.setAdapter(adapter);
								pullToResfLayout.setVisibility(View.VISIBLE);
							} else {
								// An empty result clears the grid but leaves the refresh layout's
								// visibility unchanged, so an empty first load keeps it hidden.
								goodsGridView.setAdapter(null);
							}
						}
						dismissDialog();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Showing the layout on failure still lets the user pull to refresh and
						// retry.
						pullToResfLayout.setVisibility(View.VISIBLE);
						dismissDialog();
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}

	/**
	 * 显示购买弹框
	 * 
	 * @param id
	 * @param changScore
	 * @return void
	 */
	private void showBuyDialog(final String id,final int changScore) {

		if (!isShowing) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The dialog is shown before its content is set, and FLAG_ALT_FOCUSABLE_IM is cleared
			// so the EditTexts placed inside can bring up the soft keyboard.
			buyDialog = builder.create();
			// Not cancelable, so only the buttons or the exchange callback close it.
			buyDialog.setCancelable(false);
			buyDialog.show();
			buyDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			isShowing = true;
			View mView = View.inflate(activity, R.layout.dialog_buy, null);
			Window window = buyDialog.getWindow();
			// 得到对话框的窗口．
			window.setContentView(mView);// 设置弹出框加载的布局
			Button ok = (Button) mView.findViewById(R.id.ok);
			Button cancle = (Button) mView.findViewById(R.id.cancle);
			final EditText et_name = (EditText) mView.findViewById(R.id.et_name);
			final EditText et_phone = (EditText) mView
					.findViewById(R.id.et_phone);
			final EditText et_address = (EditText) mView
					.findViewById(R.id.et_address);
			final EditText et_code = (EditText) mView
					.findViewById(R.id.et_code);
			// Prefills the fields with the values saved by the last confirmed exchange.
			et_name.setText(SharePreferenceDataUtil.getSharedStringData(
					getActivity(), "eName"));
			et_phone.setText(SharePreferenceDataUtil.getSharedStringData(
					getActivity(), "ePhone"));
			et_address.setText(SharePreferenceDataUtil.getSharedStringData(
					getActivity(), "eAddress"));
			et_code.setText(SharePreferenceDataUtil.getSharedStringData(
					getActivity(), "eCode"));
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buyDialog.dismiss();
					isShowing = false;
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isShowing is cleared before validation. On a validation failure the dialog
					// stays open; otherwise it is closed in the exchange request's onSuccess.
					isShowing = false;
					String eName = et_name.getText().toString();
					String ePhone = et_phone.getText().toString();
					String eAddress = et_address.getText().toString();
					String eCode = et_code.getText().toString();

					if (StringUtils.isEmpty(eName)) {
						UIUtils.showToast("收货人姓名不能为空！");
						return;
					}

					if (StringUtils.isEmpty(ePhone)) {
						UIUtils.showToast("联系电话不能为空！");
						return;
					}

					if (StringUtils.isEmpty(eAddress)) {
						UIUtils.showToast("收货地址不能为空！");
						return;
					}

					// The postcode is required and saved to preferences, but it is not passed to
					// exchangeGoods.
					if (StringUtils.isEmpty(eCode)) {
						UIUtils.showToast("邮编不能为空！");
						return;
					}
					
					// The entered values are saved right after the request is sent, whatever the
					// server answers.
					exchangeGoods(id,changScore, eName, ePhone, eAddress);

					SharePreferenceDataUtil.setSharedStringData(getActivity(),
							"eName", eName);
					SharePreferenceDataUtil.setSharedStringData(getActivity(),
							"ePhone", ePhone);
					SharePreferenceDataUtil.setSharedStringData(getActivity(),
							"eAddress", eAddress);
					SharePreferenceDataUtil.setSharedStringData(getActivity(),
							"eCode", eCode);

				}
			});
		}

	}
	
	/**
	 * 兑换商品
	 * @param id
	 * @param score
	 * @param eName
	 * @param ePhone
	 * @param eAddress
	 * @return void
	 */
	private void exchangeGoods(String id,int score,String eName,String ePhone,String eAddress){
		
		// The account is identified by the stored login phone. integral is the item's point cost
		// and amount is always 1.
		String phone = SharePreferenceDataUtil.getSharedStringData(activity, "loginphone");
		String url = HttpClentLinkNet.getInstants().getExchangeGoods();
		AjaxParams params = new AjaxParams();
		params.put("userPhone", phone);
		params.put("goodsId", id+"");
		params.put("integral", score + "");
		params.put("receiver", eName);
		params.put("phone", ePhone);
		params.put("address", eAddress);
		params.put("amount", "1");
		
		LogUtils.i("----申请兑换--params--> " + params.toString());
		
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url,
				params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtils.i("----申请兑换--onSuccess--> " + t);
						try {
							JSONObject obj = new JSONObject(t);
							String rt = obj.getString("rt");
							// Only rt "1" gives feedback. The dialog is dismissed on any
							// successful HTTP response, including unparseable ones; onFailure
							// leaves it open.
							if (rt.equals("1")) {
								UIUtils.showToast("兑换成功！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						buyDialog.dismiss();
						
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						LogUtils.i("----申请兑换--onFailure--> " + strMsg);
						super.onFailure(t, errorNo, strMsg);
					}
				});
		
	}

	/**
	 * 获取我的总积分
	 */
	private void getMyTotalPoints(final String id,final int changScore) {

		String phone = SharePreferenceDataUtil.getSharedStringData(activity,
				"loginphone");
		// The phone is built into the URL by getMyPoints and sent with GET.
		String url = HttpClentLinkNet.getInstants().getMyPoints(phone).trim();

		HttpClentLinkNet.getInstants().sendReqFinalHttp_Get(url,
				new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(String t) {
						// A null or empty body does nothing, so no dialog and no message appear.
						if (t != null && StringUtils.isNotEmpty(t.toString())) {
							JSONObject cp;
							try {
								cp = new JSONObject(t);
								String ret = cp.getString("rt");
								// getInt throws if totalIntegral is missing, so a reply without it
								// lands in the catch and shows no toast, even when rt is not "1".
								// Worked case: total 500 and cost 300 open the dialog; cost 600
								// shows the shortage toast.
								int totalIntegral = cp.getInt("totalIntegral");
								if ("1".equals(ret)) {
									if (totalIntegral >= changScore) {
										showBuyDialog(id,changScore);
									} else {
										UIUtils.showToast("您的积分不足，无法兑换该商品！");
									}
								} else {
									UIUtils.showToast("获取积分失败，请稍候重试！");
								}
								

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						LogUtils.i("-------onFailure-------" + strMsg);
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgClear:
			searchEdt.setText("");
			break;
		case R.id.search_hot_btn:
			// A blank keyword only shows a toast. An already visible loading dialog is reused
			// rather than stacked.
			if (!StringUtils.isEmpty(searchEdt.getText().toString()
					.trim())) {
				if(!isShowWaitDialog()){
					showWaitDialog(activity, "加载中......",-1);
				}
				searchGoods(searchEdt.getText().toString().trim());
			} else {
				Toast.makeText(activity, "请输入关键字", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tv_hot:
			// Each tab clears price ordering, sets type, colours the chosen tab red and the others
			// gray, then reloads.
			orderByPrice = false;
			type = "0";
			showWaitDialog(activity, "加载中......",-1);
			tvHot.setTextColor(Color.parseColor("#d4011f"));
			tvNew.setTextColor(Color.parseColor("#6d6d6c"));
			tvPrice.setTextColor(Color.parseColor("#6d6d6c"));
			getGoodesInfo(type);
			break;
		case R.id.tv_new:
			orderByPrice = false;
			type = "1";
			showWaitDialog(activity, "加载中......",-1);
			tvNew.setTextColor(Color.parseColor("#d4011f"));
			tvHot.setTextColor(Color.parseColor("#6d6d6c"));
			tvPrice.setTextColor(Color.parseColor("#6d6d6c"));
			getGoodesInfo(type);
			break;
		case R.id.tv_price:
		case R.id.iv_order_price:
			// The price label and its arrow share this handling and send the same request each
			// time. The order shown alternates because isClick flips below: the first price click
			// shows reversed, the second server order, the third reversed again.
			orderByPrice = true;
			type = "2";
			showWaitDialog(activity, "加载中......",-1);
			tvPrice.setTextColor(Color.parseColor("#d4011f"));
			tvHot.setTextColor(Color.parseColor("#6d6d6c"));
			tvNew.setTextColor(Color.parseColor("#6d6d6c"));

			if (isClick) {
				getGoodesInfo(type);
			} else {
				getGoodesInfo(type);
			}

			isClick = !isClick ? true : false;

			break;

		default:
			break;
		}

	}
	
	
	/**
	 * 搜索商品
	 */
	private  void searchGoods(String name){
		
		// Sends only the name, without type. Results appear in server order whatever sort is
		// chosen, and the refresh layout's visibility is not touched.
		String url = HttpClentLinkNet.getInstants().getSearchGoods();
		AjaxParams params = new AjaxParams();
		params.put("name", name);
		
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url,
				params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						LogUtils.i("-----搜索商品-------" + t);
						super.onSuccess(t);
						GoodsInfo viewModel = ParserJsonUtils.parserJson(t,
								GoodsInfo.class, false);
						if (viewModel != null) {
							goods = viewModel.con;
							if (goods != null && goods.size() > 0) {

								GoodsAdapter adapter = new GoodsAdapter(goods,
										activity);
								goodsGridView.setAdapter(adapter);

							} else {
								goodsGridView.setAdapter(null);
								UIUtils.showToast("抱歉，没有找到你要的商品！");
							}
						}
						dismissDialog();

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dismissDialog();
						super.onFailure(t, errorNo, strMsg);
					}
				});
		
	}

	
	private void showWaitDialog(Context context, String str, long msec) {
		// Each call builds a new dialog and replaces the field, so dismissDialog and
		// isShowWaitDialog act only on the latest one. The back key closes it; touching outside
		// does not.
		dialog = MyLoadingDialog.createLoadingDialog(context, str);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private boolean isShowWaitDialog() {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}
	
	
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

		// The Handler uses the calling thread's looper. After one second it resends the list
		// request for the current type and ends the pull state at once, without waiting for the
		// response.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getGoodesInfo(type);
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);

	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

		// Ends the load-more state after one second; the list itself is not extended.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {

				pullToRefreshLayout.refreshFinish(0);

			}
		}.sendEmptyMessageDelayed(0, 1000);

	}

	/**
	 * Binds each item to a goodes_gridview_item cell, using the list and context it inherits from
	 * LHAdapter.
	 */
	class GoodsAdapter extends LHAdapter<GoodsInfo.GoodsInfoItem> {

		public GoodsAdapter(List<GoodsInfo.GoodsInfoItem> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A holder is created only when a cell is inflated and is stored as its tag; recycled
			// cells reuse it from getTag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.goodes_gridview_item, null);
				convertView.setTag(holder);
				holder.goods_img = (ImageView) convertView
						.findViewById(R.id.goods_img);
				holder.goods_name = (TextView) convertView
						.findViewById(R.id.goods_name);
				holder.goods_price = (TextView) convertView
						.findViewById(R.id.goods_price);
				holder.goods_score = (TextView) convertView
						.findViewById(R.id.goods_score);
				holder.goods_buy_count = (TextView) convertView
						.findViewById(R.id.goods_buy_count);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An empty cover URL falls back to the default drawable, set as the background.
			if (!StringUtils.isEmpty(list.get(position).cover)) {

				IVUtils.setImageView(holder.goods_img,
						list.get(position).cover);
			} else
				holder.goods_img.setBackgroundResource(R.drawable.default_play);
			holder.goods_name.setText(list.get(position).name);
			holder.goods_price.setText(list.get(position).price + "元");
			holder.goods_score.setText(list.get(position).changScore + "积分");

			// exchangeNumber is a string; when it is empty the cell shows a count of zero.
			if (!StringUtils.isEmpty(list.get(position).exchangeNumber)) {
				holder.goods_buy_count.setText(list.get(position).exchangeNumber
						+ "人已兑换");
			} else
				holder.goods_buy_count.setText("0人已兑换");
			return convertView;
		}

	}

	/**
	 * Caches a cell's child views so getView does not look them up on every bind.
	 */
	class ViewHolder {
		private ImageView goods_img;
		private TextView goods_name;
		private TextView goods_price;
		private TextView goods_score;
		private TextView goods_buy_count;

	}

}
