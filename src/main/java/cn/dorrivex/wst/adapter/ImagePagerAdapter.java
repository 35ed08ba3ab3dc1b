/*
 * Builds the goods image pager, with one network image per page. Every page has the full width and
 * a fixed height given by the caller, and scales its image to fit without cropping.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * 商品图片适配器：每页一张固定高度的图
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	/** May be null (no images in the goods details). */
	private ArrayList<String> imageUrls;
	/**
	 * The page height in pixels, passed on as the layout height.
	 */
	private int height;

	public ImagePagerAdapter(Context context, ArrayList<String> imageUrls, int height) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.height = height;
	}

	@Override
	public int getCount() {
		// A null list shows no pages.
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView img = new NetworkImageView(context);
		// The whole image stays visible inside the fixed-height box.
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setImageUrl(imageUrls.get(position), ImageLoaderHelper.getInstance());
		// The width fills the pager, and the height is the fixed value from the constructor.
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, height);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem returned.
		container.removeView((View) object);
	}
}
