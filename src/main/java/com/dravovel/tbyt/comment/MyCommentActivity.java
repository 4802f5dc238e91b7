/*
 * Lists the current user's own comments, each with its replies inline, and opens
 * CommentTwoActivity for any comment with more than two replies. InitView wires the
 * pull-to-refresh layout and starts an automatic refresh. onRefresh calls initData, which posts
 * mobileId (the stored login phone when logged in, otherwise the device id); on an rt of "1" it
 * binds the returned list through a new CommentAdapter. Pull-up loading fetches nothing and only
 * closes its animation after a second.
 */
package com.dravovel.tbyt.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.view.LHAdapter;
import com.dravovel.tbyt.view.SettingTopView;
import com.dravovel.tbyt.view.pullableview.PullToRefreshLayout;
import com.dravovel.tbyt.view.pullableview.PullableListView;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyCommentActivity extends CActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener {

	private PullableListView commentListView;
	private SettingTopView topView;
	
	private PullToRefreshLayout pullToResfLayout;
	
	private List<CommentItem> commList;
	
	private CommentAdapter adapter;
	/**
	 * Only onRefresh sets this flag; the callbacks end the refresh animation only while it is
	 * true.
	 */
	private boolean isPull;

	@Override
	protected void LoadFram() {
		this.setContentView(R.layout.comment_activity);
		
	}

	@Override
	protected void InitView() {
		pullToResfLayout = (PullToRefreshLayout) this
				.findViewById(R.id.pullToResfLayout);
		pullToResfLayout.setOnRefreshListener(this);
		pullToResfLayout.autoRefresh();
		
		topView = (SettingTopView) this.findViewById(R.id.comment_top_view);
		topView.setTitleStr("我的评论");
		topView.setRefreshFlag(-1);
		topView.setCallBack(new SettingTopView.SetCallBack() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onBackClick() {
				MyCommentActivity.this.finish();
			}
		});
		
		commentListView = (PullableListView) this.findViewById(R.id.list_view);
	}
	
	/**
	 * 获取数据
	 */
	private void initData(){
		String url = HttpClentLinkNet.getInstants().getMyCommentList();
		AjaxParams params = new AjaxParams();
		if(Constants.isLogin && Constants.userMode != null){
			params.put("mobileId", SharePreferenceDataUtil.getSharedStringData(getApplicationContext(), "loginphone"));
		}else{
			params.put("mobileId", SharePreferenceDataUtil.getSharedStringData(getApplicationContext(), "devid"));
		}
		LogUtils.i("---------url的评论列表-------" + url);
		LogUtils.i("---------params-------" + params.toString());
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtils.i("---------我的评论列表-------" + t);
						// An rt of "1" means success. A null model or any other rt ends a pulled
						// refresh with code 1 and keeps the current list.
						CommentListViewModel viewModel = ParserJsonUtils.parserJson(t, CommentListViewModel.class);
						if(viewModel != null && "1".equals(viewModel.rt)){
							
							if(isPull){
								pullToResfLayout.refreshFinish(0);
							}
							
							MyCommentActivity.this.commList = viewModel.con;
							
							// Both branches build a fresh adapter over the new list, so each
							// refresh replaces the rows instead of merging them.
							if(adapter == null){
								adapter = new CommentAdapter(commList, MyCommentActivity.this);
								commentListView.setAdapter(adapter);
							}else{
								commentListView.setAdapter(adapter = new CommentAdapter(commList, MyCommentActivity.this));
							}
						}else{
							if(isPull){
								pullToResfLayout.refreshFinish(1);
							}
						}
						
						
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						
						// Ends a pulled refresh with code 1 before logging, so the spinner does
						// not hang on a network error.
						if(isPull){
							pullToResfLayout.refreshFinish(1);
						}
						
						LogUtils.i("-------onFailure----" + errorNo + " : "
								+ strMsg);
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void setId() {

	}
	

	class CommentAdapter extends LHAdapter<CommentItem>{
		/**
		 * Reassigned at the start of every getView, so it only refers to the row being bound.
		 */
		ViewHolder holder = null;
		
		boolean isClick = true;

		public CommentAdapter(List<CommentItem> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(context, R.layout.comment_item, null);
				holder = new ViewHolder();
				holder.headIcon = (ImageView) convertView.findViewById(R.id.iv_head_icon);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.address = (TextView) convertView.findViewById(R.id.tv_address_name);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.praiseNum = (TextView) convertView.findViewById(R.id.tv_praise_num);
				holder.tvShowMore = (TextView) convertView.findViewById(R.id.tv_show_more);
				holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
				holder.replyContent = (LinearLayout) convertView.findViewById(R.id.ll_reply_content);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				// A recycled row still holds the reply views of its previous comment; clearing
				// them stops replies from piling up across binds.
				holder.replyContent.removeAllViews();
			}
			if (!StringUtils.isEmpty(list.get(position).discussantIcon)) {
				IVUtils.setRoundImageView(holder.headIcon,
						list.get(position).discussantIcon,
						context);
			} else {
				holder.headIcon.setBackgroundResource(R.drawable.my_photo);
			}
			holder.userName.setText(list.get(position).discussantName);
			holder.address.setText(list.get(position).schoolName);
			// Integer division by 20: a score of 80 gives progress 4, and 99 also gives 4.
			holder.ratingBar.setProgress(list.get(position).score / 20);
			holder.content.setText(list.get(position).content);
			holder.time.setText(DateFormatUtil.format(list.get(position).createTime));
			holder.praiseNum.setText(list.get(position).praiseCount + "");
			// The link shows only for more than two replies: a detailsCount of 3 shows it, and 2
			// hides it.
			if (list.get(position).detailsCount > 2) {
				holder.tvShowMore.setVisibility(View.VISIBLE);
			}else{
				holder.tvShowMore.setVisibility(View.GONE);
			}
			List<CommentTwoItem> details = list.get(position).details;
			// Each reply inflates a new row view on every bind; with no details the container is
			// hidden instead.
			if (details != null && details.size() > 0) {
				holder.replyContent.setVisibility(View.VISIBLE);
				for (int i = 0; i < details.size(); i++) {
					View v = View.inflate(context, R.layout.comment_reply_item, null);
					TextView replyName = (TextView) v.findViewById(R.id.tv_reply_name);
					TextView replyContent = (TextView) v.findViewById(R.id.tv_reply_content);
					TextView addressName = (TextView) v.findViewById(R.id.tv_address_name);
					replyName.setText(details.get(i).discussantName + "：");
					replyContent.setText(details.get(i).content);
					addressName.setText(details.get(i).schoolName);
					holder.replyContent.addView(v);
				}
			}else{
				holder.replyContent.setVisibility(View.GONE);
			}
			// The listener is set again on every bind, so position always matches the comment
			// shown. The item goes under "commentItem", the key CommentTwoActivity reads.
			holder.tvShowMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyCommentActivity.this, CommentTwoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("commentItem", list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	static class ViewHolder {
		private ImageView headIcon;
		private TextView userName;
		private TextView time;
		private TextView address;
		private TextView praiseNum;
		private LinearLayout replyContent;
		private TextView tvShowMore;
		private RatingBar ratingBar;
		private TextView content;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isPull = true;
		initData();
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
}
