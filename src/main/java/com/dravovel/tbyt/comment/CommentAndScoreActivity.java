/*
 * Shows the comments on one song and lets the user post a rated comment on the song, reply to a
 * listed comment, or like a comment. A pull-to-refresh calls onRefresh, which calls initData;
 * initData posts the song id and fills the list with a new CommentAdapter. The top "评论" label
 * opens the bottom edit bar in comment mode, while a row's reply icon opens it in reply mode and
 * stores the target comment's ids in fields. Pressing Enter calls commitData, which reads
 * commentOrReply to choose between rateScore and a reply request. Each successful post or load
 * clears the draft and hides the bar and keyboard through cleanAndHide.
 */
package com.dravovel.tbyt.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.mode.CommentItem;
import com.dravovel.tbyt.mode.CommentListViewModel;
import com.dravovel.tbyt.mode.CommentTwoItem;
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

public class CommentAndScoreActivity extends CActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	private LinearLayout llEditBottom;
	private EditText comment_edit_txt;
	private PullToRefreshLayout pullToResfLayout;
	private PullableListView commentListView;
	private SettingTopView topView;
	private TextView tvGotoComment;
	boolean isClick = true;
	@Override
	protected void LoadFram() {
		setContentView(R.layout.comment_activity);
	}
	/**
	 * Set by a row's reply icon and sent with the next reply as replyUserName; commentId goes out
	 * as replyCommentId.
	 */
	private String discussantName;
	private String commentId;
	@Override
	protected void InitView() {
		//底部编辑框布局
		llEditBottom = (LinearLayout) findViewById(R.id.edit_bottom);
		//评论输入框
		comment_edit_txt = (EditText) findViewById(R.id.comment_edit_txt);
		
		//下拉刷新
		pullToResfLayout = (PullToRefreshLayout) findViewById(R.id.pullToResfLayout);
		// The listener is set before autoRefresh so that a refresh started here can reach
		// onRefresh and load the list.
		pullToResfLayout.setOnRefreshListener(this);
		pullToResfLayout.autoRefresh();
		commentListView = (PullableListView) findViewById(R.id.list_view);
		//评论top view
		topView = (SettingTopView) findViewById(R.id.comment_top_view);
		// The top view's refresh-image element is reused as a text button labelled "评论"; onClick
		// matches it by the R.id.set_refresh_img id.
		tvGotoComment = (TextView) topView.findViewById(R.id.set_refresh_img);
		tvGotoComment.setText("评论");
		tvGotoComment.setClickable(true);
		tvGotoComment.setVisibility(View.VISIBLE);
		tvGotoComment.setOnClickListener(this);
		String songName = getIntent().getStringExtra("songName");
		topView.setTitleStr(songName);
		topView.setRefreshFlag(-1);
		topView.setCallBack(new SettingTopView.SetCallBack() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onBackClick() {
				CommentAndScoreActivity.this.finish();
			}
		});
		
		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the start of a finger drag hides the edit bar, and only when it is showing.
				// The keyboard is not hidden here, and the draft text is kept.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& llEditBottom.getVisibility() == View.VISIBLE) {
					llEditBottom.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	/**
	 * Set to true by onRefresh before each load; it decides whether the pull layout is told the
	 * outcome through refreshFinish.
	 */
	private boolean isPull;
	
	/*
	 * 评论和打分
	 * 评论列表
	 * */
	private void initData() {
		// The list request identifies the caller by the stored login phone when a user is logged
		// in, and otherwise by the stored device id.
		String url = HttpClentLinkNet.getInstants().getSongCommentList();
		AjaxParams params = new AjaxParams();
		params.put("correlateId", getIntent().getStringExtra("songId"));
		if (Constants.isLogin && Constants.userMode != null) {
			params.put("mobileId",
					SharePreferenceDataUtil.getSharedStringData(
							getApplicationContext(), "loginphone"));// 手机号
		} else {
			params.put("mobileId",
					SharePreferenceDataUtil.getSharedStringData(
							getApplicationContext(), "devid"));
		}
		LogUtils.i("-------评论打分列表---> " + url + "--> " + params);
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtils.i("---------评论打分列表--------" + t);
						CommentListViewModel viewModel = ParserJsonUtils
								.parserJson(t, CommentListViewModel.class);
						// rt "1" is treated as success and ends the refresh with 0. Other answers,
						// including unparsable ones that yield null, end it with 1. Each
						// successful load replaces the whole adapter, so rows are not appended.
						// The load also clears any draft in the edit box.
						if (viewModel != null && "1".equals(viewModel.rt)) {// 数据正确才显示
							if (isPull) {
								pullToResfLayout.refreshFinish(0);
							}
							List<CommentItem> commList = viewModel.con;
							CommentAdapter adapter = new CommentAdapter(
									commList, CommentAndScoreActivity.this);
							commentListView.setAdapter(adapter);
							cleanAndHide();
						} else {
							if (isPull) {
								pullToResfLayout.refreshFinish(1);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A network failure ends a pull refresh with code 1, as a bad answer does.
						if (isPull) {
							pullToResfLayout.refreshFinish(1);
						}
						LogUtils.i("-------onFailure----" + errorNo + " : "
								+ strMsg);
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/*
	 * 清空评论内容and隐藏软键盘
	 */
	private void cleanAndHide() {
		// Clearing the text comes before hiding the bar, so a reopened bar starts empty.
		comment_edit_txt.setText("");
		llEditBottom.setVisibility(View.GONE);
		PhoneUtils.hideInputMethod(llEditBottom);
	}
	/**
	 * false means the next submit rates and comments on the song through rateScore; true means it
	 * replies to the comment stored in replyUserId, commentId and discussantName.
	 */
	private boolean commentOrReply;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_refresh_img:
			// Opening the bar from the top label resets the mode to comment, so that a later Enter
			// does not reply to whichever row was tapped last.
			llEditBottom.setVisibility(View.VISIBLE);
			/*
			 * 来回切换评论还是回复
			 */
			commentOrReply = false;
			PhoneUtils.showInput(context);
			comment_edit_txt.requestFocus();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setId() {

	}
	/**
	 * Holds the tag field of the last like response.
	 */
	private String tag;
	/**
	 * 
	 * 给一首歌曲打分并评论
	 */
	public void rateScore(final String score, String content) {
		// Both a login flag and a user object are needed. Without them a toast is shown and no
		// request is sent.
		if ((!Constants.isLogin) || null == Constants.userMode) {
			Toast.makeText(CommentAndScoreActivity.this, "登录失败", Toast.LENGTH_SHORT)
					.show();
		} else {
			String songId = getIntent().getStringExtra("songId");
			String albumId= getIntent().getStringExtra("albumId");
			AjaxParams ajaxParams = new AjaxParams();
			
			// mobileId here comes from the user object, while the list and reply requests read the
			// stored login phone.
			ajaxParams.put("mobileId", Constants.userMode.getPhone());// 手机号
			ajaxParams.put("deviceId", SharePreferenceDataUtil.getSharedStringData(
					CommentAndScoreActivity.this, "devid"));
			ajaxParams.put("albumId", albumId);
			ajaxParams.put("songId", songId);
			ajaxParams.put("content", content);
			ajaxParams.put("score", score);
			// The score comes from the intent's "score" extra. When it is null or empty, the
			// parameters built above are dropped, the user is told to rate on the playing screen
			// first, and nothing is posted.
			if (StringUtils.isEmpty(score)) {
				UIUtils.showToast("请先返回播放界面打分！");
			} else {
				LogUtils.i("-------追加评论-->" + ajaxParams.toString());
				LogUtils.i("--------score ->" + score);
				String url = HttpClentLinkNet.getInstants().setStartRatingUrl();
				HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url,
						ajaxParams, new AjaxCallBack<Object>() {

							@Override
							public void onSuccess(Object t) {
								// The answer arrives as an Object; only a non-null, non-empty
								// string form is parsed.
								if (t != null
										&& StringUtils.isNotEmpty(t.toString())) {
									String js = t.toString();
									LogUtils.i("-------追加评论---" + js);
									try {
										JSONObject cp = new JSONObject(js);
										// des is read before rt. If des is missing, the exception
										// is logged and the user sees nothing.
										String des = cp.getString("des");
										// When rt is "1", a des of "succeed" is replaced by a
										// fixed success message and any other des is shown as
										// sent. When rt is anything else, nothing is shown and the
										// draft stays.
										if (cp.getString("rt").equals("1")) {
											if(des.equals("succeed")){
												UIUtils.showToast("评论成功！");
											}else{
												UIUtils.showToast(des);
											}																			
											cleanAndHide();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								LogUtils.i("-------onFailure----" + errorNo
										+ " : " + strMsg);
								super.onFailure(t, errorNo, strMsg);
							};
						});
			}
		}
	}
	/*
	 * 提交评论和回复
	 */
	private void commitData() {
		final String content = comment_edit_txt.getText().toString();
		// Empty content blocks both comment and reply submits before any request is built.
		if (StringUtils.isEmpty(content)) {
			UIUtils.showToast("内容不能为空！");
		} else {
			if (!commentOrReply) {
				String score = getIntent().getStringExtra("score");
				rateScore(score, content);
			}else{
				// Reply branch. It uses the target ids stored by the row's reply icon. Unlike
				// rateScore it does not check login: discussantId and discussantName become ""
				// when there is no user object.
				String url = HttpClentLinkNet.getInstants().getCommitCommentReply();
				AjaxParams params = new AjaxParams();
				params.put("correlateId", getIntent().getStringExtra("songId"));
				params.put("content", content);
				params.put("discussantId", Constants.userMode != null ? Constants.userMode.getPhone().trim() : "");
				params.put("replyUserId", replyUserId);
				params.put("replyCommentId", commentId);
				params.put("replyUserName", discussantName);
				params.put("discussantName", Constants.userMode != null ? Constants.userMode.getNickName() : "");
				if (Constants.isLogin && Constants.userMode != null) {
					params.put("mobileId",
							SharePreferenceDataUtil.getSharedStringData(
									getApplicationContext(), "loginphone"));// 手机号
				} else {
					params.put("mobileId",
							SharePreferenceDataUtil.getSharedStringData(
									getApplicationContext(), "devid"));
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
							JSONObject obj = new JSONObject(t);
							// The draft is cleared only when rt is "1", but des is shown in either
							// case, so the user also sees the server's failure text.
							if (obj.getString("rt").equals("1")) {
								cleanAndHide();
							}
							UIUtils.showToast(obj.getString("des"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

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
	}

	private String replyUserId;
	/*
	 * 提交点赞纪录 根据commentReplyId
	 */
	private void commitPraise(final TextView praiseNum,String commentReplyId,String supplierId) {
		// type "0" and providerCode (the row's supplierId) go with the comment id. code identifies
		// the caller as the list request does: login phone or device id.
		String url = HttpClentLinkNet.getInstants().getPraise();
		AjaxParams params = new AjaxParams();
		params.put("commentReplyId", commentReplyId);
		params.put("type", "0");
		params.put("providerCode", supplierId);
		if (Constants.isLogin && Constants.userMode != null) {
			params.put("code",
					SharePreferenceDataUtil.getSharedStringData(
							getApplicationContext(), "loginphone"));
		} else {
			params.put("code",
					SharePreferenceDataUtil.getSharedStringData(
							getApplicationContext(), "devid"));
		}
		LogUtils.i("--------点赞-------" + url+"---params--> "+params.toString());
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtils.i("--------点赞-------" + t);
						try {
							JSONObject obj = new JSONObject(t);
							// sum and tag are read before rt is checked. A failure answer may carry
							// neither; its des is still shown.
							int sum = obj.optInt("sum");
							tag = obj.optString("tag");
							if (obj.getString("rt").equals("1")) {
								// The new count is written into the praise view captured at bind
								// time. If the row has since been recycled for another item, that
								// view now shows the other item.
								praiseNum.setText(sum + "");
							}
							UIUtils.showToast(obj.getString("des"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						LogUtils.i("-------onFailure----" + errorNo + " : "
								+ strMsg);
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	
	/*
	 * 评论列表适配器
	 */
	class CommentAdapter extends LHAdapter<CommentItem> {

		public CommentAdapter(List<CommentItem> list, Context context) {
			super(list, context);
		}

		/**
		 * Rows are recycled through the tag set on inflate. For that reason every value,
		 * visibility and listener below is set again on each bind, so nothing from a previous item
		 * is left behind.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.comment_item, null);
				holder.rlPraiseComment = (RelativeLayout) convertView
						.findViewById(R.id.rl_praise_comment);
				// This screen shows the praise-and-reply bar and hides the separate praise block
				// of the shared row layout.
				holder.rlPraiseComment.setVisibility(View.VISIBLE);
				holder.rlPraise = (RelativeLayout) convertView
						.findViewById(R.id.rl_praise);
				holder.rlPraise.setVisibility(View.GONE);
				holder.headIcon = (ImageView) convertView
						.findViewById(R.id.iv_head_icon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.address = (TextView) convertView
						.findViewById(R.id.tv_address_name);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar);
				holder.tvShowMore = (TextView) convertView
						.findViewById(R.id.tv_show_more);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_comment_content);
				holder.replyContent = (LinearLayout) convertView
						.findViewById(R.id.ll_reply_content);

				holder.time = (TextView) holder.rlPraiseComment
						.findViewById(R.id.tv_time);
				holder.praiseNum = (TextView) holder.rlPraiseComment
						.findViewById(R.id.tv_praise_num);
				holder.ivComment = (ImageView) holder.rlPraiseComment
						.findViewById(R.id.iv_comment_reply);
				holder.ivPraise = (ImageView) holder.rlPraiseComment
						.findViewById(R.id.iv_comment_praise);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (!StringUtils.isEmpty(list.get(position).discussantIcon)) {
				IVUtils.setRoundImageView(holder.headIcon, list.get(position).discussantIcon, context);
			} else {
				holder.headIcon.setBackgroundResource(R.drawable.my_photo);
			}
			holder.userName.setText(list.get(position).discussantName);
			holder.address.setText(list.get(position).schoolName);
			// The score is divided by 20 in integer math: 80 gives progress 4, and 99 also gives
			// 4.
			holder.ratingBar.setProgress(list.get(position).score / 20);
			holder.content.setText(list.get(position).content);
			holder.time.setText(DateFormatUtil.format(list.get(position).createTime));
			holder.praiseNum.setText(list.get(position).praiseCount + "");
			//评论按钮
			holder.ivComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/*
					 * 打开编辑和提交用户的id，以便服务器端操作
					 */
					llEditBottom.setVisibility(View.VISIBLE);
					commentOrReply = true;
					// Stores the target of the reply for commitData. These fields stay set until
					// another row's reply icon replaces them; the top label only switches the
					// mode.
					replyUserId = list.get(position).discussantId;
					commentId  = list.get(position).id;
					discussantName = list.get(position).discussantName;
					PhoneUtils.showInput(context);
					comment_edit_txt.requestFocus();
				}
			});
			//点赞按钮
			final ViewHolder holder1 = holder;
			
			// holder1 is a final copy of holder so the click listener can reach this row's praise
			// count view.
			holder.ivPraise.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					/*
					 * 提交点赞
					 */
					String commentReplyId = list.get(position).id;
					String supplierId  = list.get(position).supplierId;
					commitPraise(holder1.praiseNum,commentReplyId,supplierId);
				}
			});
			// The "show more" link appears only when detailsCount exceeds 2: a count of 3 shows
			// it, a count of 2 hides it.
			if (list.get(position).detailsCount > 2) {
				holder.tvShowMore.setVisibility(View.VISIBLE);
			} else {
				holder.tvShowMore.setVisibility(View.GONE);
			}
			List<CommentTwoItem> details = list.get(position).details;
			if (details != null && details.size() > 0) {
				holder.replyContent.setVisibility(View.VISIBLE);
				// The reply container is emptied before refilling, so that a recycled row does not
				// keep the previous item's replies. Every detail item is inflated again on each
				// bind.
				holder.replyContent.removeAllViews();
				for (int i = 0; i < details.size(); i++) {
					View v = View.inflate(context, R.layout.comment_reply_item,
							null);
					TextView replyName = (TextView) v
							.findViewById(R.id.tv_reply_name);
					TextView replyContent = (TextView) v
							.findViewById(R.id.tv_reply_content);
					TextView addressName = (TextView) v
							.findViewById(R.id.tv_address_name);
					replyName.setText(details.get(i).discussantName + "：");
					replyContent.setText(details.get(i).content);
					addressName.setText(details.get(i).schoolName);
					holder.replyContent.addView(v);
				}
			} else {
				// Hidden when details is null or empty, so a recycled row shows no stale replies.
				holder.replyContent.setVisibility(View.GONE);
			}
			holder.tvShowMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommentAndScoreActivity.this,
							CommentTwoActivity.class);
					Bundle bundle = new Bundle();
					// The whole CommentItem is passed to CommentTwoActivity as a Serializable
					// under "commentItem".
					bundle.putSerializable("commentItem", list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any Enter key-down in the activity submits, whatever has focus and even when the bar is
		// hidden. The event still goes on to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			commitData();
		}
		return super.dispatchKeyEvent(event);

	}

	/**
	 * Caches each row's views, found once when the row is inflated.
	 */
	class ViewHolder {
		ImageView headIcon;
		TextView userName;
		TextView address;
		RatingBar ratingBar;
		TextView content;
		TextView tvShowMore;
		TextView time;
		TextView praiseNum;
		public RelativeLayout rlPraiseComment;
		public RelativeLayout rlPraise;
		public ImageView ivComment;
		ImageView ivPraise;
		LinearLayout replyContent;
	}

	// 刷新
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Marks the load as pull-driven so initData reports its outcome to the layout.
		isPull = true;
		initData();
	}

	// 加载更多
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

		// No further page is loaded. The load-more state is simply ended with 0 after 1000 ms,
		// through a Handler tied to the calling thread's looper.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
}
