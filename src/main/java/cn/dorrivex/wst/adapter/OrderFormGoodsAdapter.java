/*
 * Binds a list of ShoppingCart entries to order-form rows, each showing a network image, the goods
 * name and a line with the count and price. Rows are inflated once and then reused through a
 * Holder stored as the view's tag. The click listener passed in is attached only to the image,
 * which carries the entry's Id as its tag.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class OrderFormGoodsAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<ShoppingCart> data;

	private View.OnClickListener listener;

	public OrderFormGoodsAdapter(Context context, ArrayList<ShoppingCart> data, View.OnClickListener listener) {
		this.context = context;
		this.data = data;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public ShoppingCart getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		ShoppingCart item = getItem(position);
		return item == null ? -1 : item.GoodsCartId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_orderform_goods, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);

			holder.image_goods.setOnClickListener(listener);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ShoppingCart item = getItem(position);
		if (item != null) {
			holder.image_goods.setTag(item.Id);
			holder.image_goods.setImageUrl(item.OverviewImage, ImageLoaderHelper.getInstance());
			holder.text_goods_name.setText(item.GoodsName);
			// Fills the format string with the quantity and with the price as formatted by
			// StringHelper.formatMoney.
			holder.text_goods_number.setText(context.getString(R.string.format_goods_number, item.GoodsNumber, StringHelper.formatMoney(item.LastestPrice)));
		}

		return convertView;
	}

	public class Holder {

		@ViewInject(R.id.image_goods)
		public NetworkImageView image_goods;

		@ViewInject(R.id.text_goods_name)
		public TextView text_goods_name;

		@ViewInject(R.id.text_goods_number)
		public TextView text_goods_number;

	}

}
