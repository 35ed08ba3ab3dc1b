/*
 * Renders a customer's orders, each row showing the order number, time, total price, a
 * receiver-status label, a strip of goods thumbnails and one action button. Status codes step by
 * ten and drive both the label, an index into a string array loaded in the constructor, and the
 * action button, whose text and listener are chosen per status. The row and its goods strip share
 * the constructor's listener and carry the row position as content description so that listener
 * can find the order. The action button carries the order in its tag, and its three possible
 * listeners come from setters that do not redraw, so a listener set later reaches only rows bound
 * afterwards.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.CustomerOrder;
import cn.dorrivex.wst.dao.OrderGoods;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 订单列表
 *
 */
public class CustomerOrdersAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CustomerOrder> data;
	private String[] statusArrray;
	/**
	 * Side length in pixels of each square thumbnail, read once from resources.
	 */
	private int width;
	/**
	 * listener handles row and strip taps; the other three are the action-button handlers chosen
	 * by status.
	 */
	private View.OnClickListener listener, onlinePaymentListener, confirmReceiptListener, buyAgainListener;

	public CustomerOrdersAdapter(Context context, ArrayList<CustomerOrder> data, View.OnClickListener listener) {
		this.context = context;
		this.data = data;
		this.listener = listener;
		// Status labels, indexed by status / 10 - 1.
		this.statusArrray = context.getResources().getStringArray(R.array.custormer_orders_status);
		width = (int) context.getResources().getDimension(R.dimen.image_width);
	}

	public static class Holder {
		@ViewInject(R.id.text_order_id)
		private TextView text_order_id;

		@ViewInject(R.id.text_receiver_status)
		private TextView text_receiver_status;

		@ViewInject(R.id.text_order_time)
		private TextView text_order_time;

		@ViewInject(R.id.text_price)
		private TextView text_price;

		@ViewInject(R.id.layout_goodses)
		private LinearLayout layout_goodses;

		@ViewInject(R.id.text_button)
		private TextView text_button;

		@ViewInject(R.id.goods_name)
		private TextView goods_name;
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
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_customer_order, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			// Row and strip listeners are attached once at inflation, since they do not vary by
			// order.
			convertView.setOnClickListener(listener);
			holder.layout_goodses.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CustomerOrder customerOrder = getItem(position);
		// The position is stored as text, e.g. "3", and rewritten on every bind so a recycled row
		// reports its new position.
		convertView.setContentDescription(String.valueOf(position));
		holder.layout_goodses.setContentDescription(String.valueOf(position));
		// Set before the null check, so a position with no order leaves a null tag on the button.
		holder.text_button.setTag(customerOrder);
		if (customerOrder != null) {
			holder.text_order_id.setText(context.getString(R.string.format_order_id, customerOrder.Id));
			holder.text_order_time.setText(customerOrder.CreateTime);
			holder.text_price.setText(StringHelper.formatMoney(customerOrder.AllTotalPrice));
			// 收货状态:状态码按10递增,对应状态数组下标
			try {
				// Example: Status 30 gives index 2. A status below 10 or past the array end
				// throws, is logged, and the label is cleared.
				String status = context.getString(R.string.formate_receiver_status,
						statusArrray[customerOrder.Status / 10 - 1]);
				holder.text_receiver_status.setText(status);
			} catch (Exception e) {
				e.printStackTrace();
				holder.text_receiver_status.setText("");
			}
			//订单商品图片列表
			holder.layout_goodses.removeAllViews();
			for (int i = 0; i < customerOrder.Goods.size(); i++) {
				OrderGoods orderGoods = customerOrder.Goods.get(i);
				NetworkImageView imageView = new NetworkImageView(context);
				imageView.setPadding(8, 8, 8, 8);
				imageView.setAdjustViewBounds(true);
				// Each thumbnail is width by width pixels.
				holder.layout_goodses.addView(imageView, width, width);
				imageView.setImageUrl(orderGoods.Image, ImageLoaderHelper.getInstance());
			}
            //如果一个订单只有一个产品则显示产品名称
			if (customerOrder.Goods.size() == 1) {
				// With exactly one item the name is shown; any other count hides the name view.
				OrderGoods orderGoods = customerOrder.Goods.get(0);
				holder.goods_name.setVisibility(View.VISIBLE);
				holder.goods_name.setText(orderGoods.GoodsName);
			} else {
				holder.goods_name.setVisibility(View.GONE);
			}
			// 10 offers payment, 20 and 30 offer confirm receipt, and every other status offers
			// buy again.
			switch (customerOrder.Status) {
				case 10:
					holder.text_button.setText(R.string.label_to_payment);
					// If the matching setter was never called, the field is null and the button is
					// left with no click listener.
					holder.text_button.setOnClickListener(onlinePaymentListener);
					break;
				case 20:
				case 30:
					holder.text_button.setText(R.string.label_confirm_receipt);
					holder.text_button.setOnClickListener(confirmReceiptListener);
					if (customerOrder.CanAutoConfirm == 1) {
						StringHelper.getCountdown(customerOrder.AutoConfirmTime);
					}
					break;
				default:
					holder.text_button.setText(R.string.label_buy_again);
					holder.text_button.setOnClickListener(buyAgainListener);
					break;
			}
		}
		return convertView;
	}

	/**
	 * Setting a listener does not redraw, so rows already bound keep their earlier button
	 * listener.
	 */
	public void setOnlinePaymentListener(View.OnClickListener onlinePaymentListener) {
		this.onlinePaymentListener = onlinePaymentListener;
	}

	public void setConfirmReceiptListener(View.OnClickListener confirmReceiptListener) {
		this.confirmReceiptListener = confirmReceiptListener;
	}

	public void setBuyAgainListener(View.OnClickListener buyAgainListener) {
		this.buyAgainListener = buyAgainListener;
	}

	public void setData(ArrayList<CustomerOrder> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * A null list is replaced by an empty one first; otherwise the list given earlier grows in
	 * place, and the argument must not be null.
	 */
	public void addData(ArrayList<CustomerOrder> data) {
		if (this.data == null) {
			this.data = new ArrayList<CustomerOrder>();
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}
}
