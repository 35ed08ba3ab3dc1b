/*
 * Edit-mode shopping-cart list in which each row lets the user change a quantity and mark the item
 * for deletion. Each row stores its ShoppingCart in the tags of its controls. The shared
 * minus/plus click handler, the per-row text watcher and the caller's delete-check listener
 * therefore all act on whichever item the row currently shows. Quantity changes are written
 * straight into the ShoppingCart objects, and getGoodsList later reads those counts back out.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车商品编辑Adapter
 * 
 */
public class CartEditAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<ShoppingCart> data;
	private CompoundButton.OnCheckedChangeListener listener;

	public CartEditAdapter(Context context, ArrayList<ShoppingCart> data, CompoundButton.OnCheckedChangeListener listener) {
		this.context = context;
		this.data = data;
		this.listener = listener;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public ShoppingCart getItem(int position) {
		return data == null ? null : data.get(position);
	}

	public long getItemId(int position) {
		ShoppingCart goods = getItem(position);
		return goods == null ? -1 : goods.GoodsCartId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_shopping_cart_edit, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);

			// The watcher and the delete listener are attached once per inflated view. They read
			// the tags when an event fires, so a recycled row acts on its new item.
			NumberTextWatcher textWatcher = new NumberTextWatcher(holder.text_goods_number, holder.text_goods_tax, holder.text_free);
			holder.text_goods_number.addTextChangedListener(textWatcher);
			holder.checkbox_delete.setOnCheckedChangeListener(listener);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ShoppingCart goods = getItem(position);
		holder.image_minus.setOnClickListener(this);
		holder.image_plus.setOnClickListener(this);
		// Tags are set before the setText and setChecked calls below. The watcher and check
		// listener fired by those calls therefore see this row's item rather than the previous
		// one.
		holder.text_goods_number.setTag(goods);
		holder.checkbox_delete.setTag(goods);
		holder.image_minus.setTag(goods);
		holder.image_plus.setTag(goods);
		if (goods != null) {
			try {
				holder.image_overview.setImageUrl(goods.OverviewImage, ImageLoaderHelper.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.text_goods_name.setText(goods.GoodsName);
			holder.text_stock_number.setText(String.valueOf(goods.StockNumber));
			// The watcher this call triggers finds the same number as GoodsNumber and does
			// nothing.
			holder.text_goods_number.setText(String.valueOf(goods.GoodsNumber));
			holder.text_price.setText(StringHelper.formatMoney(goods.LastestPrice));
			holder.checkbox_delete.setChecked(goods.isDelete);
			holder.text_label_tax.setText(R.string.label_price_count);
			holder.text_free.setVisibility(View.GONE);
			refreshTaxView(holder.text_goods_tax, goods);
		}
		return convertView;
	}

	private void refreshTaxView(TextView tax, ShoppingCart goods) {
		// Line total is quantity times latest price, so 3 × 12.5 gives 37.5 before formatting.
		tax.setText(StringHelper.formatMoney(goods.GoodsNumber * goods.LastestPrice));
	}

	public class Holder {
		@ViewInject(R.id.image_overview)
		public NetworkImageView image_overview;
		@ViewInject(R.id.text_goods_name)
		public TextView text_goods_name;
		@ViewInject(R.id.text_stock_number)
		public TextView text_stock_number;
		@ViewInject(R.id.image_minus)
		public ImageView image_minus;
		@ViewInject(R.id.text_goods_number)
		public EditText text_goods_number;
		@ViewInject(R.id.image_plus)
		public ImageView image_plus;
		@ViewInject(R.id.text_price)
		public TextView text_price;

		@ViewInject(R.id.text_goods_tax)
		public TextView text_goods_tax;
		@ViewInject(R.id.checkbox_delete)
		public CheckBox checkbox_delete;

		@ViewInject(R.id.text_label_tax)
		public TextView text_label_tax;
		@ViewInject(R.id.text_free)
		public TextView text_free;
	}

	public void onClick(View v) {
		ShoppingCart cart = (ShoppingCart) v.getTag();
		switch (v.getId()) {
		case R.id.image_minus:// 数量减
			// Minus stops at 1 and plus stops at StockNumber. The redraw that follows shows the
			// new count and line total.
			if (cart.GoodsNumber > 1) {
				cart.GoodsNumber--;
			}
			break;
		case R.id.image_plus:// 数量加
			if (cart.GoodsNumber < cart.StockNumber) {
				cart.GoodsNumber++;
			}
			break;
		}
		notifyDataSetChanged();
	}

	/**
	 * 获取商品集合,Key=cartid;Value=goodsnumber
	 * 
	 * @return HashMap<Object,String>
	 */
	public HashMap<Object, String> getGoodsList() {
		// Keys are cart ids as strings and values are quantities. Rows that share a cart id keep
		// only the last one's count.
		HashMap<Object, String> list = new HashMap<Object, String>();
		for (int i = 0; i < getCount(); i++) {
			ShoppingCart goods = getItem(i);
			list.put(String.valueOf(goods.GoodsCartId), String.valueOf(goods.GoodsNumber));
		}
		return list;
	}

	private class NumberTextWatcher implements TextWatcher {
		private EditText editText;
		private TextView text_goods_tax;
		private TextView text_free;

		public NumberTextWatcher(EditText editText, TextView text_goods_tax, TextView text_free) {
			this.editText = editText;
			this.text_goods_tax = text_goods_tax;
			this.text_free = text_free;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			ShoppingCart cart = (ShoppingCart) editText.getTag();

			String goodsNumber = editText.getText().toString();
			System.out.println("goodsNumber = " + goodsNumber);
			// The leading "0" means an empty field reaches the parser as "0" rather than an empty
			// string. Any result below 1 is then raised to 1 by the clamp below.
			long number = NumberFormatHelper.parseLong("0"+goodsNumber);
			// 内容没有改变的话不做处理
			if (cart.GoodsNumber != number) {
				// Clamps the quantity to 1..StockNumber, so with stock 5, typing 12 gives 5. The
				// setText that follows fires this method again, which now finds the numbers equal
				// and stops.
				cart.GoodsNumber = Math.max(1, Math.min(number, cart.StockNumber));
				refreshTaxView(text_goods_tax, cart);
				goodsNumber = String.valueOf(cart.GoodsNumber);
				editText.setText(goodsNumber);
				// Moves the cursor to the end after the text has been replaced.
				editText.setSelection(goodsNumber.length());
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void afterTextChanged(Editable s) {}
	}
}
