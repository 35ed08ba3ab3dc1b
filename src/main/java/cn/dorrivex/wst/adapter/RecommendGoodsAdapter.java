/*
 * Lists CustomerOrder records, each row showing the order id, an apply button and a strip of
 * images built from the order's goods. Rows are recycled through a Holder stored in the row's tag,
 * and the image strip is cleared and rebuilt on every bind. The adapter is its own click listener:
 * a click on the TextView apply button opens RecommendIssueActivity with the order Id, while a
 * click on a goods image opens CommodityDetailActivity with that goods Id, both sent as the string
 * extra id. setData replaces the list and addData appends to it, both refreshing the view.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.activity.self.customer_service.recommend.RecommendIssueActivity;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.CustomerOrder;
import cn.dorrivex.wst.dao.OrderGoods;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 申请回访发货列表
 * 
 * 
 */
public class RecommendGoodsAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private ArrayList<CustomerOrder> data;

	public RecommendGoodsAdapter(Context context, ArrayList<CustomerOrder> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public CustomerOrder getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		CustomerOrder item = getItem(position);
		// Returns -1 when no list is set.
		return item == null ? -1 : item.Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_recommend_goods, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			// Recycled row: reuse the holder stored at inflate time instead of injecting again.
			holder = (Holder) convertView.getTag();
		}

		CustomerOrder item = getItem(position);
		if (item != null) {
			holder.text_order_id.setText(context.getString(R.string.format_order_id, item.Id));
			holder.text_apply.setOnClickListener(this);
			// The order Id in the tag is what onClick turns into the id extra.
			holder.text_apply.setTag(item.Id);

			// A recycled row still holds the previous order's images, so they are removed before
			// rebuilding.
			holder.layout_goodses.removeAllViews();
			for (int i = 0; i < item.Goods.size(); i++) {
				OrderGoods orderGoods = item.Goods.get(i);
				NetworkImageView image = new NetworkImageView(context);
				image.setAdjustViewBounds(true);
				// A failed image load is logged and that image stays empty, so the remaining goods
				// are still added.
				try {
					image.setImageUrl(orderGoods.Image, ImageLoaderHelper.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
				image.setPadding(8, 8, 8, 8);
				image.setOnClickListener(this);
				image.setTag(orderGoods.Id);
				// Width wraps the image and height fills the strip; adjustViewBounds lets the
				// width follow the image's aspect ratio.
				holder.layout_goodses.addView(image, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The apply button is a TextView while goods images are NetworkImageViews, so the type
		// check alone picks the target screen.
		if (v instanceof TextView) {
			intent.setClass(context, RecommendIssueActivity.class);
		} else {
			intent.setClass(context, CommodityDetailActivity.class);
		}
		// The numeric tag is sent as a string; the cast requires the context to be a BaseActivity,
		// and request code 0 is used for both targets.
		intent.putExtra("id", String.valueOf(v.getTag()));
		((BaseActivity) context).startActivityForResult(intent, 0);
	}

	public void setData(ArrayList<CustomerOrder> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<CustomerOrder> data) {
		if (this.data == null)
			this.data = new ArrayList<CustomerOrder>();
		// The passed list must be non-null; on first use an empty list is created to append into.
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public static class Holder {

		@ViewInject(R.id.text_order_id)
		public TextView text_order_id;

		@ViewInject(R.id.layout_goodses)
		public LinearLayout layout_goodses;

		@ViewInject(R.id.text_apply)
		public TextView text_apply;
	}
}
