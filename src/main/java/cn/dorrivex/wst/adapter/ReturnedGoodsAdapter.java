/*
 * Lists CustomerOrder records for return requests, each row showing the order id and one inflated
 * item view per goods line with an image and an apply button. Each item view is tagged with its
 * order, and its image and button are tagged with the goods Id, so the adapter, acting as its own
 * click listener, can recover both. A button click opens ReturnRequestActivity with the order and
 * the goods id, and an image click opens CommodityDetailActivity with the goods id. Rows reuse a
 * Holder stored in the row's tag and rebuild their goods list on each bind.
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
import cn.dorrivex.wst.activity.self.customer_service.returned.ReturnRequestActivity;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.CustomerOrder;
import cn.dorrivex.wst.dao.OrderGoods;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 申请退货订单列表
 * 
 * 
 */
public class ReturnedGoodsAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private ArrayList<CustomerOrder> data;

	public ReturnedGoodsAdapter(Context context, ArrayList<CustomerOrder> data) {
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
		return item == null ? -1 : item.Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_returned_goods,
					null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CustomerOrder item = getItem(position);
		if (item != null) {
			holder.text_order_id.setText(context.getString(
					R.string.format_order_id, item.Id));
			// Clearing first keeps a recycled row from showing the previous order's goods.
			holder.layout_goodses.removeAllViews();
			for (int i = 0; i < item.Goods.size(); i++) {
				OrderGoods orderGoods = item.Goods.get(i);
				View view = View.inflate(context,
						R.layout.view_returned_goods_item, null);
				NetworkImageView image = (NetworkImageView) view
						.findViewById(R.id.image);
				// A failed image load is logged and the item is still added with its button.
				try {
					image.setImageUrl(orderGoods.Image, ImageLoaderHelper.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
				TextView button_apply = (TextView) view
						.findViewById(R.id.text_apply);
				// A disabled view does not deliver clicks, so goods with CanApply false cannot
				// start a request.
				button_apply.setEnabled(orderGoods.CanApply);
				button_apply.setOnClickListener(this);
				image.setOnClickListener(this);
				button_apply.setTag(orderGoods.Id);
				image.setTag(orderGoods.Id);
				// onClick finds this tag through the button's parent, which requires the button to
				// be a direct child of the inflated root.
				view.setTag(item);
				holder.layout_goodses.addView(view);
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v instanceof TextView) {
			intent.setClass(context, ReturnRequestActivity.class);
			// The cast relies on the parent's tag being the CustomerOrder set in getView.
			intent.putExtra("order", (CustomerOrder) (((View) v.getParent())
					.getTag()));
		} else {
			intent.setClass(context, CommodityDetailActivity.class);
		}
		// Both targets receive the goods Id as a string under id; the cast requires the context to
		// be a BaseActivity.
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
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public static class Holder {

		@ViewInject(R.id.text_order_id)
		public TextView text_order_id;

		@ViewInject(R.id.layout_goodses)
		public LinearLayout layout_goodses;
	}
}
