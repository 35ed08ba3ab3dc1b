/*
 * Builds the banner carousel pages. Each page is a network image that fills the pager and is
 * cropped to fit. The page carries its Banner and the caller's shared click listener.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dorrivex.wst.dao.Banner;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * 广告图片适配器：每页一张图，页面以其 Banner 为 tag
 */
public class BannersPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Banner> banners;
	private View.OnClickListener listener;

	public BannersPagerAdapter(Context context, ArrayList<Banner> banners, View.OnClickListener listener) {
		this.context = context;
		this.banners = banners;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows no pages, so instantiateItem is never reached with a null list.
		return banners == null ? 0 : banners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the image view that instantiateItem returns, so plain identity
		// matches a view to its page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Banner banner = banners.get(position);
		NetworkImageView img = new NetworkImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setImageUrl(banner.Image, ImageLoaderHelper.getInstance());
		// The listeners read the Banner back from the clicked page.
		img.setTag(banner);
		img.setOnClickListener(listener);
		// The image fills the pager in both directions.
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added.
		container.removeView((View) object);
	}
}
