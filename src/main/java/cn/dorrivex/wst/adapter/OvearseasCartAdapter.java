/*
 * Groups cart entries by shop for an expandable list, with one group per shop name and that shop's
 * entries as its children, and works out the overseas tax for each shop. setData rebuilds the flat
 * list, the groups, the per-shop child lists and a per-shop tax cache. Group views recompute and
 * store the tax, and child views read that cache to decide whether an item's tax is added to its
 * total. Checking a child's box writes Selected back to its ShoppingCart, forwards the event to
 * the optional outside listener and redraws, so shop taxes and totals follow the selection.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.OverseasGoodsDetailActivity;
import cn.dorrivex.wst.base.BaseViewHolder;
import cn.dorrivex.wst.constant.Constants;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.MathExtendHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OvearseasCartAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener {

	private Context context;

	private ArrayList<ShoppingCart> data;

	private ArrayList<String> groups;

	private LinkedHashMap<String, ArrayList<ShoppingCart>> childrens;

	/**
	 * Caches the selected-goods tax for each shop name; setData fills it and getGroupView
	 * refreshes it.
	 */
	private LinkedHashMap<String, Double> taxs;

	private CompoundButton.OnCheckedChangeListener listener;

	public OvearseasCartAdapter(Context context) {
		this.context = context;

		data = new ArrayList<ShoppingCart>();

		groups = new ArrayList<String>();
		childrens = new LinkedHashMap<String, ArrayList<ShoppingCart>>();
		taxs = new LinkedHashMap<String, Double>();
	}

	/**
	 * Groups entries by shopName in the order shops are first seen: carts A (shop X), B (shop Y)
	 * and C (shop X) give groups [X, Y], with X holding [A, C]. Every group key then gets its tax
	 * cached, so getChildView can look it up.
	 */
	public synchronized void setData(ArrayList<ShoppingCart> data) {
		this.data.clear();
		taxs.clear();
		groups.clear();
		childrens.clear();

		this.data.addAll(data);
		for (ShoppingCart cart : this.data) {
			String shopName = cart.shopName;
			ArrayList<ShoppingCart> children;
			if (!groups.contains(shopName)) {
				groups.add(shopName);
				children = new ArrayList<ShoppingCart>();
				childrens.put(shopName, children);
			} else {
				children = childrens.get(shopName);
			}
			children.add(cart);
		}

		for (String key : groups) {
			taxs.put(key, getGroupTaxCount(key));
		}

		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (childrens != null) {
			String shop = getGroup(groupPosition);
			System.out.println("shop = " + shop);
			if (shop != null) {
				ArrayList<ShoppingCart> shoppingCarts = childrens.get(shop);
				System.out.println("shoppingCarts = " + shoppingCarts);
				return shoppingCarts != null ? shoppingCarts.size() : 0;
			}
		}

		return 0;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups == null ? null : groups.get(groupPosition);
	}

	@Override
	public ShoppingCart getChild(int groupPosition, int childPosition) {
		if (childrens != null) {
			String shop = getGroup(groupPosition);
			if (shop != null) {
				ArrayList<ShoppingCart> shoppingCarts = childrens.get(shop);
				return shoppingCarts != null ? shoppingCarts.get(childPosition) : null;
			}
		}

		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// Reuse depends on the recycled view's tag being a GroupViewHolder.
		if (convertView == null) {
			holder = new GroupViewHolder(context, R.layout.view_overseas_cart_group);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		String group = getGroup(groupPosition);
		if (holder != null && group != null) {
			holder.text_name.setText(group);
			// The tax is recomputed on every draw and stored back into taxs, so child views read a
			// value that reflects the current selection.
			double taxSum = getGroupTaxCount(group);
			taxs.put(group, taxSum);
			holder.text_goods_tax.setText(StringHelper.formatMoney(taxSum));
			// Picks one of two labels, depending on whether the shop's tax exceeds Constants.TAX.
			holder.text_goods_tax_free.setText(taxSum > Constants.TAX ? "(不免税)" : "(免税)");
		}
		((ExpandableListView) parent).collapseGroup(groupPosition);
		((ExpandableListView) parent).expandGroup(groupPosition);
		// The group was collapsed and then re-expanded above, which keeps every drawn group open;
		// those casts require parent to be an ExpandableListView.
		return holder.getItemView();
	}

	/**
	 * Sums SingleGoodsTax × GoodsNumber over the shop's selected entries only; for example, a
	 * selected entry at 2.5 × 4 plus an unselected one at 3.0 × 1 gives 10.0. The group must be a
	 * key of childrens.
	 */
	private double getGroupTaxCount(String group) {
		double taxCount = 0.0;
		ArrayList<ShoppingCart> shoppingCarts = childrens.get(group);
		for (ShoppingCart cart : shoppingCarts) {
			if (cart.Selected) {
				taxCount += cart.SingleGoodsTax * cart.GoodsNumber;
			}
		}
		return taxCount;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		System.out.println("groupPosition = [" + groupPosition + "], childPosition = [" + childPosition + "], isLastChild = [" + isLastChild + "], convertView = [" + convertView + "], parent = [" + parent + "]");

		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder(context, R.layout.view_shopping_cart);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		ShoppingCart item = getChild(groupPosition, childPosition);
		if (holder != null && item != null) {

			try {
				holder.image_overview.setImageUrl(item.OverviewImage, ImageLoaderHelper.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The tag is set before setChecked below because, on a reused row, setChecked can fire
			// onCheckedChanged, which reads this tag; this way the event reaches the current item
			// and not the row's previous one.
			holder.checkbox_select.setTag(item);
			holder.image_overview.setTag(item.Id);
			holder.text_goods_name.setText(item.GoodsName);
			holder.text_stock_number.setText(String.valueOf(item.StockNumber));
			holder.text_goods_number.setText(String.valueOf(item.GoodsNumber));
			holder.text_price.setText(StringHelper.formatMoney(item.LastestPrice));
			holder.checkbox_select.setContentDescription(String.valueOf(item.GoodsCartId));
			// Out-of-stock entries are shown unchecked and disabled. If the reused box was
			// checked, the change fires onCheckedChanged and clears the entry's Selected flag.
			holder.checkbox_select.setChecked(item.StockNumber > 0 && item.Selected);
			holder.checkbox_select.setEnabled(item.StockNumber > 0);

			holder.layout_goods_tax.setVisibility(item.isOverseas ? View.VISIBLE : View.GONE);
			double singleGoodsTaxCount = item.SingleGoodsTax * item.GoodsNumber;
			holder.text_goods_tax.setText(StringHelper.formatMoney(singleGoodsTaxCount));
			// Reads the shop tax cached by setData or getGroupView instead of recomputing it.
			double taxSum = taxs.get(getGroup(groupPosition));
			holder.text_free.setVisibility(item.Selected ? View.VISIBLE : View.GONE);
			holder.text_free.setText(taxSum > Constants.TAX ? "(不免税)" : "(免税)");
			// An item's tax is added to its total only when its shop's tax exceeds Constants.TAX;
			// for example, 2 items at 50.0 with 5.0 tax each give 110.0 in that case and 100.0
			// otherwise.
			double price = item.GoodsNumber * item.LastestPrice + (taxSum > Constants.TAX ? singleGoodsTaxCount : 0);
			holder.text_price_count.setText(StringHelper.formatMoney(price));

		}

		return holder.getItemView();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Opens the overseas goods detail screen for the goods Id that getChildView stored as the
	 * image's tag. CLEAR_TOP closes any activities above an existing instance of that screen in
	 * the task.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, OverseasGoodsDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", String.valueOf(v.getTag()));
			context.startActivity(intent);
		}

	};

	public void setListener(CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ShoppingCart item = (ShoppingCart) buttonView.getTag();
		// The tag is the ShoppingCart set in getChildView, and the redraw afterwards lets group
		// tax and item totals pick up the new selection.
		item.Selected = isChecked;
		if (listener != null) {
			listener.onCheckedChanged(buttonView, isChecked);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public ShoppingCart getItem(int position) {
		return data == null ? null : data.get(position);
	}

	/**
	 * Counts selected entries across all shops, including out-of-stock entries whose flag is still
	 * set.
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

	/**
	 * Adds up only the shop taxes above Constants.TAX, using MathExtendHelper.add; for example,
	 * with shop taxes a and b where only b exceeds the threshold, the result is b.
	 */
	public double getSelectedTaxCount() {
		double taxCount = 0.0;
		for (String group : groups) {
			double tax = getGroupTaxCount(group);
			taxCount = MathExtendHelper.add(taxCount, tax > Constants.TAX ? tax : 0);
		}
		return taxCount;
	}

	public class ChildViewHolder extends BaseViewHolder {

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

		@ViewInject(R.id.text_free)
		public TextView text_free;

		@ViewInject(R.id.text_price_count)
		public TextView text_price_count;

		@ViewInject(R.id.layout_goods_tax)
		public View layout_goods_tax;

		/**
		 * Listeners are attached once for each inflated child view, and the check listener is this
		 * adapter itself.
		 */
		public ChildViewHolder(Context context, int resId) {
			super(context, resId);

			image_overview.setOnClickListener(clickListener);
			checkbox_select.setOnCheckedChangeListener(OvearseasCartAdapter.this);

		}
	}

	private class GroupViewHolder extends BaseViewHolder {

		@ViewInject(R.id.text_name)
		public TextView text_name;
		@ViewInject(R.id.text_goods_tax)
		public TextView text_goods_tax;
		@ViewInject(R.id.text_goods_tax_free)
		public TextView text_goods_tax_free;

		public GroupViewHolder(Context context, int resId) {
			super(context, resId);
		}
	}
}
