/*
 * Lists customer orders for the complaint flow, each row showing the order number, an apply button
 * and a strip of the order's goods images. The adapter is itself the click listener for the apply
 * text and for every image. Each clicked view carries an id in its tag, and onClick tells the two
 * apart by view type: the apply text opens the complaint issue screen and an image opens the
 * commodity detail screen. setData replaces the list and addData appends to it.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.activity.self.customer_service.complaints.ComplaintIssueActivity;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.CustomerOrder;
import cn.dorrivex.wst.dao.OrderGoods;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 投诉-商品列表
 *
 */
public class ComplaintsGoodsAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<CustomerOrder> data;

	public ComplaintsGoodsAdapter(Context context, ArrayList<CustomerOrder> data) {
		this.context = context;
		this.data = data;
	}

	public static class Holder {
		@ViewInject(R.id.text_order_id)
		public TextView text_order_id;

		@ViewInject(R.id.text_apply)
		public TextView text_apply;

		@ViewInject(R.id.layout_goodses)
		public LinearLayout layout_goodses;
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
		// -1 marks a position with no list behind it.
		return item == null ? -1 : item.Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_complaints_goods, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CustomerOrder customerOrder = getItem(position);
		if (customerOrder != null) {
			holder.text_order_id.setText(context.getString(R.string.format_order_id, customerOrder.Id));
			holder.text_apply.setOnClickListener(this);
			// The order id rides in the tag and is read back in onClick.
			holder.text_apply.setTag(customerOrder.Id);
			// Rows are recycled, so the previous order's images are removed before this order's
			// goods are added.
			holder.layout_goodses.removeAllViews();
			// Goods must be non-null here; an empty list leaves the strip empty.
			for (int i = 0; i < customerOrder.Goods.size(); i++) {
				OrderGoods orderGoods = customerOrder.Goods.get(i);
				NetworkImageView imageView = new NetworkImageView(context);
				imageView.setAdjustViewBounds(true);
				// A failure while setting the URL is logged, and the image view is still added to
				// the strip.
				try {
					imageView.setImageUrl(orderGoods.Image, ImageLoaderHelper.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
				imageView.setPadding(8, 8, 8, 8);
				imageView.setOnClickListener(this);
				// The goods id in the tag becomes the "id" extra for the detail screen.
				imageView.setTag(orderGoods.Id);
				holder.layout_goodses.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// A NetworkImageView is not a TextView, so only the apply text takes this branch.
		if (v instanceof TextView) {
			intent.setClass(context, ComplaintIssueActivity.class);
			intent.putExtra("isComplaint", true);
			// The title extra is a string resource id passed as an int.
			intent.putExtra("title", R.string.titlebar_complaint_issue);
		} else {
			intent.setClass(context, CommodityDetailActivity.class);
		}
		// Both branches pass the tag as a string, so order id 1024 becomes "1024"; the context
		// must be a BaseActivity for the cast that follows.
		intent.putExtra("id", String.valueOf(v.getTag()));
		((BaseActivity) context).startActivityForResult(intent, 0);
	}

	public void setData(ArrayList<CustomerOrder> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * A null list is replaced by an empty one first; otherwise the list given earlier is appended
	 * to in place, and the argument must not be null.
	 */
	public void addData(ArrayList<CustomerOrder> data) {
		if (this.data == null) {
			this.data = new ArrayList<CustomerOrder>();
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}
}
