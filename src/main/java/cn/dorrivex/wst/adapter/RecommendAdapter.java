/*
 * Pages a list of Activities records three at a time for a PagerAdapter. Each page inflates
 * view_recommend and binds its nine holder views through xUtils injection. Slot i of page p shows
 * record p*3+i, and slots past the end of the list are hidden. The Type given at construction
 * decides which fields become each slot's title and click tag, and the one shared listener reads
 * that tag to tell the slots apart. A new page view is built on every instantiateItem and detached
 * again in destroyItem.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Activities;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 商品详情推荐购买适配器
 * 
 * 
 */
public class RecommendAdapter extends PagerAdapter {

	private Context context;
	private List<Activities> activities;
	/**
	 * Picks the title and tag fields bound per slot; a value outside the three handled cases
	 * leaves slots with an image but no title or tag set here.
	 */
	private Type type;
	/**
	 * One listener for every slot on every page; it can only distinguish slots by the tag set in
	 * instantiateItem.
	 */
	private OnClickListener listener;

	public RecommendAdapter(Context context, List<Activities> activities,
			Type type,OnClickListener listener) {
		this.context = context;
		this.activities = activities;
		this.type = type;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Ceiling division by three: 7 records give (7+2)/3 = 3 pages, the last with one record;
		// an empty or null list gives 0 pages.
		return activities != null ? (activities.size() + 2) / 3 : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough.
		return object == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Holder holder = new Holder();
		View view = View.inflate(context, R.layout.view_recommend, null);
		ViewUtils.inject(holder, view);

		// Grouping the three slots into arrays lets the loop address them by index.
		ViewGroup[] layouts = { holder.layout1, holder.layout2, holder.layout3 };
		NetworkImageView[] images = { holder.image1, holder.image2,
				holder.image3 };
		TextView[] titles = { holder.title1, holder.title2, holder.title3 };
		int count = activities.size();
		for (int i = 0; i < 3; i++) {
			// Example: page 2, slot 1 shows record 2*3+1 = 7.
			int index = position * 3 + i;
			if (index < count) {
				Activities activity = activities.get(index);
				layouts[i].setVisibility(View.VISIBLE);
				layouts[i].setOnClickListener(listener);
				images[i].setImageUrl(activity.Image, ImageLoaderHelper.getInstance());

				// The tag set here is what the listener gets from getTag; for Commodity it is
				// Description1, for Shop and Market the matching id field.
				switch (type) {
				case Commodity:
					layouts[i].setTag(activity.Description1);
					titles[i].setText(activity.Title);
					break;
				case Shop:
					layouts[i].setTag(activity.ShopId);
					titles[i].setText(activity.ShopName);
					break;
				case Market:
					layouts[i].setTag(activity.MarketId);
					titles[i].setText(activity.MarketName);
					break;
				default:
					break;
				}
			} else {
				// INVISIBLE rather than GONE keeps the empty slot's space in the layout.
				layouts[i].setVisibility(View.INVISIBLE);
			}
		}
		// The page must be attached to the container before being returned; destroyItem removes
		// this same view.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Filled by ViewUtils.inject from the matching ids in view_recommend; one Holder is made per
	 * page and not reused.
	 */
	public class Holder {

		@ViewInject(R.id.recommend_layout1)
		public ViewGroup layout1;

		@ViewInject(R.id.recommend_layout2)
		public ViewGroup layout2;

		@ViewInject(R.id.recommend_layout3)
		public ViewGroup layout3;

		@ViewInject(R.id.recommend_image1)
		public NetworkImageView image1;

		@ViewInject(R.id.recommend_image2)
		public NetworkImageView image2;

		@ViewInject(R.id.recommend_image3)
		public NetworkImageView image3;

		@ViewInject(R.id.recommend_title1)
		public TextView title1;

		@ViewInject(R.id.recommend_title2)
		public TextView title2;

		@ViewInject(R.id.recommend_title3)
		public TextView title3;
	}
}
