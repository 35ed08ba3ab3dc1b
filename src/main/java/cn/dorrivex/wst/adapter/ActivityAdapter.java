/*
 * Pager adapter that turns a list of activities into one network image per page. Each page's view
 * is itself the key object returned by instantiateItem. That is why isViewFromObject compares by
 * identity and destroyItem removes that same view from the container. All pages share one click
 * listener, which tells pages apart by a tag chosen from the type given at construction.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Activities;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * 活动图片适配器
 * 
 */
public class ActivityAdapter extends PagerAdapter {
	private List<Activities> activities;
	private Context context;
	private Type type;
	private View.OnClickListener listener;

	public ActivityAdapter(Context context, List<Activities> activities, Type type, View.OnClickListener listener) {
		this.context = context;
		this.activities = activities;
		this.type = type;
		this.listener = listener;
	}

	public int getCount() {
		return activities == null ? 0 : activities.size();
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView img = new NetworkImageView(context);
		img.setBackgroundColor(Color.WHITE);
		img.setMinimumHeight(150);

		Activities activity = activities.get(position);
		img.setImageUrl(activity.Image, ImageLoaderHelper.getInstance());
		img.setScaleType(ImageView.ScaleType.CENTER);
		img.setOnClickListener(listener);
		// The tag carries MarketId as a Long for Market, ShopId as a Long for Shop, or
		// Description1 for Commodity. For any other type the tag stays unset, so the listener must
		// cope with a null tag.
		switch (type) {
		case Market:
			img.setTag(Long.valueOf(activity.MarketId));
			break;
		case Shop:
			img.setTag(Long.valueOf(activity.ShopId));
			break;
		case Commodity:
			img.setTag(activity.Description1);
			break;
		}

		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
