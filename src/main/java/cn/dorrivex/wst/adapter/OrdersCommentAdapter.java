/*
 * Shows OrdersComment entries in reusable rows, each with an image, the goods name, the order id,
 * the creation time and a status button. The button's text comes from the status array indexed by
 * Status, and it is disabled when Status is 3. The button carries its OrdersComment as its tag, so
 * the supplied click listener can tell which entry was tapped. setData replaces the list and
 * addData appends to it, and both redraw the list.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.OrdersComment;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class OrdersCommentAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<OrdersComment> data;

	private View.OnClickListener listener;

	/**
	 * Status labels are indexed by Status - 1, so Status must be 1, 2 or 3; for example, Status 2
	 * picks the second label, and any other value throws ArrayIndexOutOfBoundsException.
	 */
	private String[] status = { "发表评论", "追评", "已发表" };

	public OrdersCommentAdapter(Context context, ArrayList<OrdersComment> data, View.OnClickListener listener) {
		this.context = context;
		this.data = data;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public OrdersComment getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_order_comment, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			holder.text_goods_status.setOnClickListener(listener);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		OrdersComment item = getItem(position);
		if (item != null) {
			// An image failure is only printed, so the rest of the row is still bound.
			try {
				holder.text_goods_image.setImageUrl(item.Image, ImageLoaderHelper.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.text_goods_name.setText(item.GoodsName);
			holder.text_goods_id.setText(context.getString(R.string.format_order_id, item.Id));
			holder.text_create_time.setText(item.CreateTime);
			// Status 3 shows the last label and disables the button, so the button no longer
			// receives clicks.
			holder.text_goods_status.setEnabled(item.Status != 3);
			holder.text_goods_status.setText(status[item.Status - 1]);
			holder.text_goods_status.setTag(item);
		}

		return convertView;
	}

	public void setData(ArrayList<OrdersComment> data) {
		// Keeps the caller's list itself, so later changes to that list show up on the next
		// refresh.
		this.data = data;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<OrdersComment> data) {
		if (this.data == null) {
			this.data = new ArrayList<OrdersComment>();
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public static class Holder {

		@ViewInject(R.id.text_create_time)
		public TextView text_create_time;

		@ViewInject(R.id.text_goods_id)
		public TextView text_goods_id;

		@ViewInject(R.id.text_goods_image)
		public NetworkImageView text_goods_image;

		@ViewInject(R.id.text_goods_name)
		public TextView text_goods_name;

		@ViewInject(R.id.text_goods_status)
		public TextView text_goods_status;
	}

}
