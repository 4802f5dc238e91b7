package com.dravovel.tbyt.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.single.SingleActivity;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.StringUtils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的收藏中一首歌的操作框：查看专辑（进入专辑详情）、取消收藏。
 * 调用方传 favorite（FavoriteMode）和 position（列表位置）；取消收藏成功时以 resultCode 101
 * 返回 position，调用方据此移除这一行。
 */
public class FavoriteOperationDialog extends Activity implements View.OnClickListener {
	/** 取消收藏成功的返回码 */
	static final int RESULT_CANCEL_FAVORITE = 101;

	private FavoriteMode favorite;
	private int position;
	private TextView titleTxt;
	private TextView lookAlbumTxt;
	private TextView cancelFavoriteTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_operation_lly);

		favorite = (FavoriteMode) getIntent().getSerializableExtra("favorite");
		position = getIntent().getIntExtra("position", -1);

		titleTxt = (TextView) findViewById(R.id.favorite_operation_title);
		lookAlbumTxt = (TextView) findViewById(R.id.look_album_details_lly);
		cancelFavoriteTxt = (TextView) findViewById(R.id.cancel_favorite_song_lly);
		lookAlbumTxt.setOnClickListener(this);
		cancelFavoriteTxt.setOnClickListener(this);

		if (favorite != null) {
			titleTxt.setText(favorite.getSongName());
		}
	}

	@Override
	public void onClick(View v) {
		if (favorite == null) {
			finish();
			return;
		}
		switch (v.getId()) {
		case R.id.look_album_details_lly:
			lookAlbumDetails();
			break;
		case R.id.cancel_favorite_song_lly:
			cancelFavoriteSong();
			break;
		default:
			break;
		}
	}

	/**
	 * 查看收藏歌曲所在的专辑
	 */
	private void lookAlbumDetails() {
		Intent intent = new Intent(this, SingleActivity.class);
		intent.putExtra("zjId", favorite.getAlbumId());
		intent.putExtra("zjName", favorite.getAlbumName());
		intent.putExtra("zjPic", favorite.getLogo());
		intent.putExtra("providerCode", favorite.getProviderCode());
		intent.putExtra("titleName", "");
		intent.putExtra("providerType", "");
		intent.putExtra("providerName", favorite.getProviderName());
		intent.putExtra("providerLogo", "-2");
		intent.putExtra("clumnId", favorite.getAlbumId());
		intent.putExtra("isTab", true);
		startActivity(intent);
		finish();
	}

	/**
	 * 取消收藏：POST ids（收藏ID），rt为"1"时返回101和position
	 */
	private void cancelFavoriteSong() {
		if (!DialogUtils.isShowWaitDialog()) {
			DialogUtils.showWaitDialog(this, "加载中...", -1);
		}
		AjaxParams params = new AjaxParams();
		params.put("ids", favorite.getId());
		String url = HttpClentLinkNet.getInstants().getCancelFavoriteUrl();
		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				boolean suc = false;
				if (t != null && StringUtils.isNotEmpty(t.toString())) {
					try {
						JSONObject cp = new JSONObject(t.toString());
						suc = "1".equals(cp.getString("rt"));
					} catch (Exception e) {
					}
				}
				if (suc) {
					Toast.makeText(FavoriteOperationDialog.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra("position", position);
					setResult(RESULT_CANCEL_FAVORITE, data);
					finish();
				} else {
					Toast.makeText(FavoriteOperationDialog.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (DialogUtils.isShowWaitDialog()) {
					DialogUtils.dismissDialog();
				}
				Toast.makeText(FavoriteOperationDialog.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
