package com.dravovel.tbyt.guid;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.main1.MainActivity;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述： 引导页，新版本第一次打开时由启动页进入，翻到最后一页点击进入主页
 */
public class GuideActivity extends CActivity implements View.OnClickListener {

	private ViewPager contentPager;
	/** 进入主页按钮，只在最后一页显示 */
	private TextView openBtn;

	private List<View> pageViews = new ArrayList<View>();

	@Override
	protected void LoadFram() {
		setContentView(R.layout.guide);
		contentPager = (ViewPager) findViewById(R.id.contentPager);
		openBtn = (TextView) findViewById(R.id.open);
		openBtn.setOnClickListener(this);
	}

	@Override
	protected void setId() {

	}

	@Override
	protected void InitView() {
		// 听宝与云听宝使用各自的引导图
		int[] guideImgs;
		if ("tb".equals(Constants.APP_NAME)) {
			guideImgs = new int[] { R.drawable.guide01, R.drawable.guide02,
					R.drawable.guide03 };
		} else {
			guideImgs = new int[] { R.drawable.guide01_ytb,
					R.drawable.guide02_ytb, R.drawable.guide03_ytb };
		}
		for (int i = 0; i < guideImgs.length; i++) {
			ImageView img = new ImageView(this);
			img.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(guideImgs[i]);
			pageViews.add(img);
		}

		contentPager.setAdapter(new GuidePagerAdapter());
		contentPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showOpenBtn(position);
			}
		});
		showOpenBtn(0);
	}

	/**
	 * 最后一页显示进入按钮
	 */
	private void showOpenBtn(int position) {
		if (position == pageViews.size() - 1) {
			openBtn.setVisibility(View.VISIBLE);
		} else {
			openBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open:
			gotoHome();
			break;
		default:
			break;
		}
	}

	/**
	 * 进入主页，参数与启动页直接进入主页时相同
	 */
	private void gotoHome() {
		String version = SharePreferenceDataUtil.getSharedStringData(this, "version");
		// 启动页只在开启自动登录且保存了账号时才自动登录，此时以登录结果为准
		boolean keepPwd = SharePreferenceDataUtil.getSharedBooleanData(this, "isautologin");
		String phone = SharePreferenceDataUtil.getSharedStringData(this, "loginphone");
		String password = SharePreferenceDataUtil.getSharedStringData(this, "loginpassword");
		boolean isLoginSuc = true;
		if (keepPwd && StringUtils.isNotEmpty(phone) && StringUtils.isNotEmpty(password)) {
			isLoginSuc = Constants.isLogin;
		}
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		intent.putExtra("version", version);
		intent.putExtra("showHint", true);
		intent.putExtra("isFirstLogin", false);
		intent.putExtra("isLoginSuc", isLoginSuc);
		intent.putExtra("devlist", true);
		startActivity(intent);
		finish();
	}

	/**
	 * 引导页适配器
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pageViews.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
