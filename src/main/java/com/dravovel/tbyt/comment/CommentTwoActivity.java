/*
 * Shows one comment as a list header, loads its second-level replies below it, and lets the user
 * reply to or praise that comment. InitView reads the CommentItem passed under the "commentItem"
 * extra, fills the header, wires the reply and praise icons and starts an automatic refresh.
 * onRefresh then calls getTwoCommentList, whose callback swaps in a new CommentAdapter. Tapping
 * the reply icon copies the target's ids into replyUserId, commentId and discussantName and opens
 * the input bar; pressing Enter sends commitData with those fields. Every request sends the stored
 * login phone when the user is logged in, otherwise the stored device id.
 */
package com.dravovel.tbyt.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.mode.CommentItem;
import com.dravovel.tbyt.mode.CommentTwoItem;
import com.dravovel.tbyt.mode.CommentTwoListViewModel;
import com.dravovel.tbyt.util.DateFormatUtil;
import com.dravovel.tbyt.util.IVUtils;
import com.dravovel.tbyt.util.ParserJsonUtils;
import com.dravovel.tbyt.util.PhoneUtils;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.UIUtils;
import com.dravovel.tbyt.view.LHAdapter;
import com.dravovel.tbyt.view.SettingTopView;
import com.dravovel.tbyt.view.pullableview.PullToRefreshLayout;
import com.dravovel.tbyt.view.pullableview.PullableListView;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener: a pull-down reloads the reply list, while a pull-up only ends
 * the animation.
 */
public class CommentTwoActivity extends CActivity implements PullToRefreshLayout.OnRefreshListener {
	private PullableListView commentListView;

	private SettingTopView topView;

	private PullToRefreshLayout pullToResfLayout;

	private LinearLayout llEditBottom;

	private TextView praiseNum;

	private EditText comment_edit_txt;

	private CommentItem commItem;

	/**
	 * Only onRefresh sets this flag and nothing in this class clears it; the request callbacks end
	 * the refresh animation only while it is true.
	 */
	private boolean isPull;

	/**
	 * The reply target's comment id, its author's id and its author's name. Only the reply icon's
	 * click handler sets them, and commitData sends them.
	 */
	private String commentId;

	private String replyUserId;

	private String discussantName;

	@Override
	protected void LoadFram() {
		this.setContentView(R.layout.comment_activity);

	}

	// 边距为5dp
	private int dip5;

	@Override
	protected void InitView() {
		// Converted to pixels once, so adapter rows can use 5dp and 10dp padding without
		// converting again on each bind.
		dip5 = PhoneUtils.dip2px(this, 5);
		llEditBottom = (LinearLayout) this.findViewById(R.id.edit_bottom);
		comment_edit_txt = (EditText) this.findViewById(R.id.comment_edit_txt);
		pullToResfLayout = (PullToRefreshLayout) this
				.findViewById(R.id.pullToResfLayout);
		pullToResfLayout.setOnRefreshListener(this);
		pullToResfLayout.autoRefresh();
		commentListView = (PullableListView) this.findViewById(R.id.list_view);
		topView = (SettingTopView) this.findViewById(R.id.comment_top_view);
		topView.setTitleStr("评论详情");
		topView.setRefreshFlag(-1);
		topView.setCallBack(new SettingTopView.SetCallBack() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onBackClick() {
				CommentTwoActivity.this.finish();
			}
		});
		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger drag hides the reply bar; a fling or the idle state leaves it as it
				// is.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// 上下滚动
					if (llEditBottom.getVisibility() == View.VISIBLE) {
						llEditBottom.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The launching screen puts the chosen comment under this key, the same key
		// MyCommentActivity writes. The header setup below dereferences it directly, so the extra
		// must be present.
		commItem = (CommentItem) getIntent().getSerializableExtra("commentItem");
		View headerView = View.inflate(CommentTwoActivity.this, R.layout.comment_item, null);
		RelativeLayout rlPraiseComment = (RelativeLayout) headerView.findViewById(R.id.rl_praise_comment);
		// The header reuses the list-row layout: it shows the praise/reply row and hides the
		// rl_praise block.
		rlPraiseComment.setVisibility(View.VISIBLE);
		RelativeLayout rlPraise = (RelativeLayout) headerView.findViewById(R.id.rl_praise);
		rlPraise.setVisibility(View.GONE);
		ImageView headIcon = (ImageView) headerView.findViewById(R.id.iv_head_icon);
		TextView userName = (TextView) headerView.findViewById(R.id.tv_user_name);
		TextView address = (TextView) headerView.findViewById(R.id.tv_address_name);
		RatingBar ratingBar = (RatingBar) headerView.findViewById(R.id.ratingBar);
		TextView content = (TextView) headerView.findViewById(R.id.tv_comment_content);
		TextView time = (TextView) rlPraiseComment.findViewById(R.id.tv_time);
		//点赞
		ImageView ivPraise = (ImageView) rlPraiseComment.findViewById(R.id.iv_comment_praise);
		praiseNum = (TextView) rlPraiseComment.findViewById(R.id.tv_praise_num);
		//回复
		ImageView ivComment = (ImageView) rlPraiseComment.findViewById(R.id.iv_comment_reply);
		if (!StringUtils.isEmpty(commItem.discussantIcon)) {
			IVUtils.setRoundImageView(headIcon, commItem.discussantIcon, CommentTwoActivity.this);
		} else {
			headIcon.setBackgroundResource(R.drawable.my_photo);
		}
		userName.setText(commItem.discussantName);
		address.setText(commItem.schoolName);
		// Integer division by 20: a score of 80 gives progress 4, and 99 also gives 4.
		ratingBar.setProgress(commItem.score / 20);
		content.setText(commItem.content);
		time.setText(DateFormatUtil.format(commItem.createTime));
		praiseNum.setText(commItem.praiseCount + "");
		
		// Points the reply at the header comment, shows the input bar and raises the keyboard. The
		// three fields set here are exactly what commitData later sends.
		ivComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llEditBottom.setVisibility(View.VISIBLE);
				replyUserId = commItem.discussantId;
				commentId = commItem.id;
				discussantName = commItem.discussantName;
				PhoneUtils.showInput(context);
				comment_edit_txt.requestFocus();
			}
		});

		// Sends the header comment's id as commentReplyId and its supplierId as providerCode.
		// praiseCount and correlateId are only stored here, and correlateId is only logged.
		ivPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praiseCount = commItem.praiseCount;
				correlateId = commItem.correlateId;
				LogUtils.i("----------correlateId-->  " + correlateId);
				String commentReplyId = commItem.id;
				String supplierId = commItem.supplierId;
				commitPraise(commentReplyId, supplierId);
			}
		});
		// The adapter is set later, in the list request's callback, so the header is attached
		// first. ListView before API 19 rejects addHeaderView after setAdapter.
		commentListView.addHeaderView(headerView);
		commentListView.setDivider(null);
	}

	/**
	 * 提交回复数据
	 */
	private void commitData() {
		String content = comment_edit_txt.getText().toString();
		// Empty text stops here with a toast and no request is made.
		if (StringUtils.isEmpty(content)) {
			UIUtils.showToast("内容不能为空！");
			return;
		}
		String url = HttpClentLinkNet.getInstants().getCommitCommentReply();
		AjaxParams params = new AjaxParams();
		// correlateId is the song the comment belongs to, which commItem holds.
		String songId = commItem.correlateId;
		params.put("correlateId", songId);
		params.put("content", content);
		// discussantId is the current user's trimmed phone, or an empty string when no user model
		// exists; discussantName falls back the same way.
		params.put("discussantId", Constants.userMode != null ? Constants.userMode.getPhone()
				.trim() : "");
		params.put("replyUserId", replyUserId);
		params.put("replyCommentId", commentId);
		params.put("replyUserName", discussantName);
		params.put("discussantName", Constants.userMode != null ? Constants.userMode.getNickName() : "");
		// The login phone is used only when both the login flag and the user model are set;
		// otherwise the value stored under "devid" is sent.
		if(Constants.isLogin && Constants.userMode != null){
			params.put("mobileId", SharePreferenceDataUtil.getSharedStringData(getApplicationContext(), "loginphone"));
		}else{
			params.put("mobileId", SharePreferenceDataUtil.getSharedStringData(getApplicationContext(), "devid"));
		}
		LogUtils.i("-------提交评论--url-> " + url);
		LogUtils.i("-------提交评论--params-> " + params);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtils.i("--------提交评论-------" + t);
						try {
							// Any JSON answer with a des field clears the text, hides the bar and
							// keyboard and shows des, whatever its rt. A body that is not JSON, or
							// has no des, only prints the stack trace.
							JSONObject obj = new JSONObject(t);
							String tip = obj.getString("des");
							UIUtils.showToast(tip);
							comment_edit_txt.setText("");
							llEditBottom.setVisibility(View.GONE);
							// 隐藏输入法
							PhoneUtils.hideInputMethod(llEditBottom);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On a network failure the bar and the typed text stay as they are, so the
						// user can press Enter again.
						LogUtils.i("-------onFailure----" + errorNo + " : "
								+ strMsg);
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	protected void setId() {

	}

	/**
	 * 获取评论数据
	 */
	private void getTwoCommentList(String id) {
		// Fetches the replies of the comment with the given id; onRefresh calls it with
		// commItem.id.
		String url = HttpClentLinkNet.getInstants().getTwoCommitList();
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		if(Constants.isLogin && Constants.userMode != null){
			params.put("mobileId", SharePreferenceDataUtil.getSharedStringData(getApplicationContext(), "loginphone"));
		}else{
			params.put("mobileId", SharePreferenceDataUtil.getSharedStringData(getApplicationContext(), "devid"));
		}
		LogUtils.i("-----2级评论--params-" + params.toString());
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtils.i("-----2级评论---" + t);
						CommentTwoListViewModel viewModel = ParserJsonUtils.parserJson(t,
								CommentTwoListViewModel.class);
						// An rt of "1" counts as success. A null model or any other rt ends a
						// pulled refresh with code 1 and leaves the current list on screen.
						if (viewModel != null && viewModel.rt.equals("1")) {
							
							if(isPull){
								pullToResfLayout.refreshFinish(0);
							}
							
							List<CommentTwoItem> twoComments = viewModel.con;
							
							// Each success builds a new adapter, so the reply list is replaced,
							// not appended to.
							CommentAdapter adapter = new CommentAdapter(twoComments, CommentTwoActivity.this);
							commentListView.setAdapter(adapter);
							
						} else {
							if(isPull){
								pullToResfLayout.refreshFinish(1);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						
						if(isPull){
							pullToResfLayout.refreshFinish(1);
						}
						
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * Written by the praise click handler; in this class correlateId is only logged and
	 * praiseCount is not read.
	 */
	protected String correlateId;

	protected int praiseCount;

	static class ViewHolder {
		public TextView replyName;
		public TextView replyContent;
		public TextView addressName;
	}

	/**
	 * One scratch holder shared by the adapter; getView reassigns it before each use, so it only
	 * refers to the row being bound.
	 */
	ViewHolder holder = null;


	class CommentAdapter extends LHAdapter<CommentTwoItem> {

		public CommentAdapter(List<CommentTwoItem> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows get a tagged ViewHolder and padding of 10dp at the sides and 5dp on top;
			// recycled rows take the holder from their tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.comment_reply_item, null);
				convertView.setTag(holder);
				convertView.setPadding(dip5 * 2, dip5, dip5 * 2, 0);
				holder.replyName = (TextView) convertView.findViewById(R.id.tv_reply_name);
				holder.replyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
				holder.addressName = (TextView) convertView.findViewById(R.id.tv_address_name);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// A full-width colon follows the name, so a row reads as name：content.
			holder.replyName.setText(list.get(position).discussantName + "：");
			holder.replyContent.setText(list.get(position).content);
			holder.addressName.setText(list.get(position).schoolName);
			
			return convertView;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// dispatchKeyEvent sees both the press and the release, so reacting only to ACTION_DOWN
		// posts once per Enter press. The event still goes on to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				commitData();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Marks the request as pull-driven so its callback ends the refresh animation.
		isPull = true;
		getTwoCommentList(commItem.id);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Load-more fetches nothing: after 1000 ms it just finishes the pull-up with code 0.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * 点赞
	 * 
	 * @param commentReplyId
	 * @param providerCode
	 */
	private void commitPraise(String commentReplyId, String providerCode) {
		// type is always sent as "0". code uses the same login-phone or device-id choice that the
		// other requests send as mobileId.
		String url = HttpClentLinkNet.getInstants().getPraise();
		AjaxParams params = new AjaxParams();
		params.put("commentReplyId", commentReplyId);
		params.put("type", "0");
		params.put("providerCode", providerCode);
		
		if(Constants.isLogin && Constants.userMode != null){
			params.put("code", SharePreferenceDataUtil.getSharedStringData(getApplicationContext(), "loginphone"));
		}else{
			params.put("code", SharePreferenceDataUtil.getSharedStringData(getApplicationContext(), "devid"));
		}
		

		LogUtils.i("--------点赞-------" + url + "---params--> " + params.toString());
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtils.i("--------点赞-------" + t);
						try {
							JSONObject obj = new JSONObject(t);
							// A failure answer may carry no "sum"; its des is still shown.
							String sum = obj.optString("sum");
							String rt = obj.getString("rt");
							// Only an rt of "1" updates the visible count; for example, a sum of
							// "5" shows 5.
							if (rt.equals("1")) {
								praiseNum.setText(sum + "");
							}
							UIUtils.showToast(obj.getString("des"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// A network failure is only logged, and the shown count stays unchanged.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						LogUtils.i("-------onFailure----" + errorNo + " : "
								+ strMsg);
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
