/*
 * Feeds the channel's banner ViewFlow: it maps every position onto the banner list by modulo so
 * the strip can scroll without end. Each recycled image view is cleared, given the banner's image
 * and a tap handler, and a tap opens either an album detail page or a web page depending on the
 * banner type. The list is kept by reference, so it reflects the owner's later changes to the same
 * list.
 */
package com.dravovel.tbyt.classifycontent;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.image.ImageLoader;
import com.dravovel.tbyt.musichtml.MusicHtmlActivity;
import com.dravovel.tbyt.single.SingleActivity;
import com.dravovel.tbyt.util.StringUtils;

import java.util.List;

/********************************   广告栏（ViewFlow）适配器  *********************************/
/**
 * 无限循环的广告栏：有广告时条目数为 Integer.MAX_VALUE，第 position 条显示 position % 广告数；
 * 没有广告时条目数为 0。
 * 点击广告：type "1" 进入专辑详情，type "2" 打开网页。
 */
public class ClassifyAdAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<BannerMode> bannerList;
	private ImageLoader imgLoader;

	public ClassifyAdAdapter(Context context, List<BannerMode> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.bannerList = list;
		this.imgLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		if (bannerList == null || bannerList.size() == 0) {
			return 0;
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 banners, position 3001 maps to 3001 % 3 = 2, the third banner.
		return bannerList.get(position % bannerList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.image_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final BannerMode banner = bannerList.get(position % bannerList.size());
		// Clears a recycled view's old picture so it does not show while the new one loads, or at
		// all when the banner has no logo.
		viewHolder.image.setImageDrawable(null);
		if (StringUtils.isNotEmpty(banner.getLogo())) {
			imgLoader.addTask(banner.getLogo(), viewHolder.image);
		}
		// The listener is rebound on every bind, so a recycled view opens the banner it shows now,
		// not the one it was built for.
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBanner(banner);
			}
		});
		return convertView;
	}

	/**
	 * 广告点击跳转
	 */
	private void openBanner(BannerMode banner) {
		if ("1".equals(banner.getType())) {
			Intent intent = new Intent(context, SingleActivity.class);
			intent.putExtra("zjId", banner.getAlbumId());
			intent.putExtra("zjName", banner.getAlbumName());
			// Same extras as the column adapter's album tap, except that the title and provider
			// type are empty here.
			intent.putExtra("zjPic", "");
			intent.putExtra("providerCode", banner.getProviderId());
			intent.putExtra("titleName", "");
			intent.putExtra("providerType", "");
			intent.putExtra("providerName", banner.getProviderName());
			intent.putExtra("providerLogo", "-2");
			intent.putExtra("clumnId", banner.getColumnId());
			intent.putExtra("isTab", true);
			intent.putExtra("isTime", banner.getIsTime());
			context.startActivity(intent);
		} else if ("2".equals(banner.getType()) && StringUtils.isNotEmpty(banner.getUrl())) {
			Intent intent = new Intent(context, MusicHtmlActivity.class);
			intent.putExtra("htmlurl", banner.getUrl());
			intent.putExtra("htmltitle", banner.getTitle());
			context.startActivity(intent);
		}
	}

	private final class ViewHolder {
		public ImageView image;
	}
}
