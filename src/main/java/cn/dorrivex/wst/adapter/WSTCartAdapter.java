/*
 * Shows shopping cart entries with a thumbnail, name, stock, quantity, unit price and line total.
 * A checkbox on each row writes the item's Selected flag and then forwards the event to an
 * optional outside listener. Tapping the thumbnail opens CommodityDetailActivity for that goods
 * Id. setData replaces the shown list, and getSelectedCount counts the Selected flags across every
 * held item, visible or not.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class WSTCartAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private Context context;
	private ArrayList<ShoppingCart> data;

	/**
	 * Optional listener set through setListener. It runs after the item's Selected flag has
	 * already been updated.
	 */
	private CompoundButton.OnCheckedChangeListener listener;

	public WSTCartAdapter(Context context) {
		this.context = context;
		data = new ArrayList<ShoppingCart>();
	}

	public void setListener(CompoundButton.OnCheckedChangeListener listener) {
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
		return item == null ? -1 : item.Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_shopping_cart, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);

			holder.image_overview.setOnClickListener(clickListener);
			// The adapter itself handles checkbox changes and finds the item through the checkbox
			// tag.
			holder.checkbox_select.setOnCheckedChangeListener(this);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ShoppingCart item = getItem(position);
		if (item != null) {
			try {
				// An image-loading exception is caught here, so the rest of the row still gets
				// bound.
				holder.image_overview.setImageUrl(item.OverviewImage, ImageLoaderHelper.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The tag must point to this row's item before setChecked below. On a recycled row,
			// setChecked can fire onCheckedChanged, which would otherwise write Selected into the
			// item shown before.
			holder.checkbox_select.setTag(item);
			// The goods Id is passed as the "id" extra in string form when the image is tapped.
			holder.image_overview.setTag(item.Id);
			
			holder.text_goods_name.setText(item.GoodsName);
			holder.text_stock_number.setText(String.valueOf(item.StockNumber));
			holder.text_goods_number.setText(String.valueOf(item.GoodsNumber));
			holder.text_price.setText(StringHelper.formatMoney(item.LastestPrice));
			
			holder.checkbox_select.setContentDescription(String.valueOf(item.GoodsCartId));
			// Rows with no stock are shown unchecked and disabled. setChecked fires the listener
			// only when the state changes, so an out-of-stock item's Selected is cleared only if
			// its checkbox was showing checked. Otherwise Selected keeps its value and
			// getSelectedCount still counts it.
			holder.checkbox_select.setChecked(item.StockNumber > 0 ? item.Selected : false);
			holder.checkbox_select.setEnabled(item.StockNumber > 0);

			// The tax row is hidden, but its text is still filled in. For example, a
			// SingleGoodsTax of 1.5 and a GoodsNumber of 4 give 6.0.
			holder.layout_goods_tax.setVisibility(View.GONE);
			holder.text_goods_tax.setText(StringHelper.formatMoney(item.SingleGoodsTax * item.GoodsNumber));
			
			// Line total is quantity times unit price. For example, 3 × 12.5 = 37.5 is passed to
			// formatMoney.
			double priceCount = item.GoodsNumber * item.LastestPrice;
			holder.text_price_count.setText(StringHelper.formatMoney(priceCount));
		}
		return convertView;
	}

	public void setData(ArrayList<ShoppingCart> data) {
		this.data.clear();
		// The argument must be non-null because addAll reads it directly. The caller's
		// ShoppingCart objects are kept, so checkbox changes to Selected land on those same
		// objects.
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CommodityDetailActivity.class);
			// If the detail screen is already in the back stack, the screens above it are closed
			// and it is brought forward instead of being stacked again.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", String.valueOf(v.getTag()));
			context.startActivity(intent);
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag holds the item bound in getView, so its Selected flag always matches the
		// checkbox the user sees.
		ShoppingCart item = (ShoppingCart) buttonView.getTag();
		item.Selected = isChecked;
		if (listener != null) {
			listener.onCheckedChanged(buttonView, isChecked);
		}
	}

	/**
	 * Counts every held item whose flag is set, including rows that are off screen.
	 */
	public synchronized int getSelectedCount() {
		int count = 0;
		for (ShoppingCart cart : data) {
			if (cart.Selected) {
				count++;
			}
		}
		return count;
	}

	public class Holder {
		@ViewInject(R.id.checkbox_select)
		public CheckBox checkbox_select;

		@ViewInject(R.id.image_overview)
		public NetworkImageView image_overview;

		@ViewInject(R.id.text_goods_name)
		public TextView text_goods_name;

		@ViewInject(R.id.text_stock_number)
		public TextView text_stock_number;

		@ViewInject(R.id.text_goods_number)
		public TextView text_goods_number;

		@ViewInject(R.id.text_price)
		public TextView text_price;

		@ViewInject(R.id.text_goods_tax)
		public TextView text_goods_tax;

		@ViewInject(R.id.text_price_count)
		public TextView text_price_count;
		
		@ViewInject(R.id.layout_goods_tax)
		public View layout_goods_tax;
	}

}
