/*
 * Groups shopping-cart items by shop into an expandable list where each shop header shows the
 * shop's total tax and whether it is above Constants.TAX, and each item row lets the user edit the
 * quantity or tick the item. setData builds the shop order, the per-shop item lists and the tax
 * totals. Quantity edits flow two ways: the minus and plus images change GoodsNumber, recompute
 * every shop's tax and rebind everything, while typed numbers go through a per-row text watcher
 * that clamps the value, recomputes only that shop's tax and patches the cached header and row
 * holders in place. getGoodsList exports the cart id to quantity pairs of the current data.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.OverseasGoodsDetailActivity;
import cn.dorrivex.wst.base.BaseViewHolder;
import cn.dorrivex.wst.constant.Constants;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class OverseasCartEditAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Context context;
    /**
     * The flat list in its original order; getCount, getItem and getGoodsList read this, while the
     * list view reads the grouped structures below.
     */
    private ArrayList<ShoppingCart> data;
    /**
     * Each distinct shopName once, in first-seen order; a group position is an index into this
     * list, and it gives the order of childrens.
     */
    private ArrayList<String> groups;
    private LinkedHashMap<String, ArrayList<ShoppingCart>> childrens;
    /**
     * Shop name to the sum of GoodsNumber × SingleGoodsTax over that shop's items; each header and
     * row reads it to choose its tax-free label.
     */
    private LinkedHashMap<String, Double> taxs;

    /**
     * Holders last bound to each shop and item, so that a typed quantity change can update labels
     * without rebinding the list.
     */
    private LinkedHashMap<String, GroupViewHolder> groupViews;
    private LinkedHashMap<ShoppingCart, ChildViewHolder> childrenViews;

    /**
     * Opens the goods detail screen with the id held in the clicked image's tag, which
     * getChildView sets to item.Id; CLEAR_TOP reuses an existing detail activity in the task
     * instead of stacking another.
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

    /**
     * Receives every check change on a row's checkbox after onCheckedChanged has copied the state
     * into the item.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    public OverseasCartEditAdapter(Context context, ArrayList<ShoppingCart> data, CompoundButton.OnCheckedChangeListener listener) {
        this.context = context;
        this.listener = listener;
        setData(data);
    }

    /**
     * Rebuilds the grouping from scratch and drops both holder caches, so holders from the old
     * data are no longer patched; the list must not be null, as the loop has no guard.
     */
    public void setData(ArrayList<ShoppingCart> shoppingCart) {
        this.data = shoppingCart;
        groups = new ArrayList<String>();
        childrens = new LinkedHashMap<String, ArrayList<ShoppingCart>>();

        groupViews = new LinkedHashMap<String, GroupViewHolder>();
        childrenViews = new LinkedHashMap<ShoppingCart, ChildViewHolder>();

        for (ShoppingCart item : data) {
            String shopName = item.shopName;
            System.out.println("shopName = " + shopName);

            ArrayList<ShoppingCart> children;
            // For items [A1, B1, A2] this yields groups [A, B] with A mapped to [A1, A2] and B to
            // [B1], keeping each shop's items in list order.
            if (!groups.contains(shopName)) {
                groups.add(shopName);

                children = new ArrayList<ShoppingCart>();
                childrens.put(shopName, children);
            } else {
                children = childrens.get(shopName);
            }

            children.add(item);
        }

        // Totals are computed before the redraw because getGroupView unboxes taxs.get for each
        // shop and would fail on a missing entry.
        refreshTaxs();

        notifyDataSetChanged();
    }

    /**
     * Recomputes every current shop's total; the map is created once and reused, so entries are
     * overwritten per shop name.
     */
    public void refreshTaxs() {
        if (taxs == null) {
            taxs = new LinkedHashMap<String, Double>();
        }
        for (String shopName : groups) {
            ArrayList<ShoppingCart> shoppingCarts = childrens.get(shopName);
            taxs.put(shopName, getGoodsTax(shoppingCarts));
        }
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (childrens != null) {
            String shop = getGroup(groupPosition);
            if (shop != null) {
                ArrayList<ShoppingCart> shoppingCarts = childrens.get(shop);
                if (shoppingCarts != null) {
                    count = shoppingCarts.size();
                }
            }
        }
        return count;
    }

    @Override
    public String getGroup(int groupPosition) {
        // Out-of-range positions still throw from ArrayList.get; only a missing groups list yields
        // null.
        return groups == null ? null : groups.get(groupPosition);
    }

    @Override
    public ShoppingCart getChild(int groupPosition, int childPosition) {
        ShoppingCart item = null;
        if (childrens != null) {
            String shop = getGroup(groupPosition);
            if (shop != null) {
                ArrayList<ShoppingCart> shoppingCarts = childrens.get(shop);
                if (shoppingCarts != null) {
                    item = shoppingCarts.get(childPosition);
                }
            }
        }
        return item;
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
        String shopName = getGroup(groupPosition);

        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder(context, R.layout.view_overseas_cart_group);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Re-put on every bind, like childrenViews, so refreshGroupView finds the holder that last
        // showed this shop.
        groupViews.put(shopName, holder);

        if (holder != null) {
            if (shopName != null) {
                holder.text_name.setText(shopName);
                // Unboxing needs a taxs entry for this shop, which setData guarantees through
                // refreshTaxs. The label is "not tax-free" only strictly above 50, so a total of
                // exactly 50 still shows as tax-free.
                double taxSum = taxs.get(shopName);
                holder.text_goods_tax.setText(StringHelper.formatMoney(taxSum));
                holder.text_goods_tax_free.setText(taxSum > Constants.TAX ? "(不免税)" : "(免税)");
            }
        }

        ((ExpandableListView) parent).expandGroup(groupPosition);

        return holder.getItemView();
    }

    private double getGoodsTax(ArrayList<ShoppingCart> shoppingCarts) {
        // Example: quantities 3 and 1 with unit taxes 12.5 and 20 give 3 × 12.5 + 1 × 20 = 57.5.
        double goodsTax = 0;
        for (ShoppingCart shoppingCart : shoppingCarts) {
            goodsTax += shoppingCart.GoodsNumber * shoppingCart.SingleGoodsTax;
        }
        return goodsTax;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ShoppingCart item = getChild(groupPosition, childPosition);

        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder(context, R.layout.view_shopping_cart_edit);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // A recycled holder may also still be mapped from the item it showed before;
        // refreshGroupView compares the row's tag with the item to skip such stale entries.
        childrenViews.put(item, holder);

        if (holder != null && item != null) {
            try {
                holder.image_overview.setImageUrl(item.OverviewImage, ImageLoaderHelper.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter itself handles both images, telling them apart by view id in onClick.
            holder.image_minus.setOnClickListener(this);
            holder.image_plus.setOnClickListener(this);

            // Tags must be set before the texts and check state, which fire the listeners reading them
            holder.text_goods_number.setTag(item);
            holder.checkbox_delete.setTag(item);
            holder.image_minus.setTag(item);
            holder.image_plus.setTag(item);

            if (item != null) {
                try {
                    holder.image_overview.setImageUrl(item.OverviewImage, ImageLoaderHelper.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.image_overview.setTag(item.Id);
                holder.text_goods_name.setText(item.GoodsName);
                holder.text_stock_number.setText(String.valueOf(item.StockNumber));
                holder.text_goods_number.setText(String.valueOf(item.GoodsNumber));
                holder.text_price.setText(StringHelper.formatMoney(item.LastestPrice));
                holder.checkbox_delete.setChecked(item.isDelete);

                // The row shows its own tax, while the tax-free label reflects the whole shop's
                // total.
                refreshTaxView(item.shopName, holder.text_goods_tax, holder.text_free, item);
            }
        }
        return holder.getItemView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void setListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the check state on the item taken from the checkbox tag, then forwards the event
     * unchanged.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ShoppingCart item = (ShoppingCart) buttonView.getTag();
        item.Selected = isChecked;

        if (listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public ShoppingCart getItem(int position) {
        return data == null ? null : data.get(position);
    }

    /**
     * Keys are GoodsCartId as strings, so two items with the same cart id leave only the later
     * quantity.
     */
    public HashMap<Object, String> getGoodsList() {
        HashMap<Object, String> list = new HashMap<Object, String>();
        for (int i = 0; i < getCount(); i++) {
            ShoppingCart item = getItem(i);
            list.put(String.valueOf(item.GoodsCartId), String.valueOf(item.GoodsNumber));
        }
        return list;
    }

    public class ChildViewHolder extends BaseViewHolder {
        @ViewInject(R.id.checkbox_delete)
        public CheckBox checkbox_delete;

        @ViewInject(R.id.image_overview)
        public NetworkImageView image_overview;

        @ViewInject(R.id.text_goods_name)
        public TextView text_goods_name;

        @ViewInject(R.id.text_price)
        public TextView text_price;

        @ViewInject(R.id.text_stock_number)
        public TextView text_stock_number;

        @ViewInject(R.id.image_minus)
        public ImageView image_minus;

        @ViewInject(R.id.image_plus)
        public ImageView image_plus;

        @ViewInject(R.id.text_goods_number)
        public EditText text_goods_number;

        @ViewInject(R.id.text_goods_tax)
        public TextView text_goods_tax;

        @ViewInject(R.id.text_free)
        public TextView text_free;

        public ChildViewHolder(Context context, int rid) {
            super(context, rid);

            image_overview.setOnClickListener(clickListener);
            checkbox_delete.setOnCheckedChangeListener(OverseasCartEditAdapter.this);

            NumberTextWatcher textWatcher = new NumberTextWatcher(text_goods_number, text_goods_tax, text_free);
            text_goods_number.addTextChangedListener(textWatcher);
        }
    }

    private class GroupViewHolder extends BaseViewHolder {
        @ViewInject(R.id.text_name)
        public TextView text_name;

        @ViewInject(R.id.text_goods_tax)
        public TextView text_goods_tax;

        @ViewInject(R.id.text_goods_tax_free)
        public TextView text_goods_tax_free;

        public GroupViewHolder(Context context, int rid) {
            super(context, rid);
        }
    }

    /**
     * One watcher per row holder; it reads the current item from the EditText tag on each change,
     * so it stays correct after the holder is rebound to another item.
     */
    private class NumberTextWatcher implements TextWatcher {
        private EditText editText;

        private TextView text_goods_tax;
        private TextView text_free;

        public NumberTextWatcher(EditText editText, TextView text_goods_tax, TextView text_free) {
            this.editText = editText;

            this.text_goods_tax = text_goods_tax;
            this.text_free = text_free;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ShoppingCart item = (ShoppingCart) editText.getTag();

            String number = editText.getText().toString();

            // Prefixing "0" turns empty text into 0 instead of a parse of an empty string, so
            // clearing the field resolves to quantity 1 below.
            long value = NumberFormatHelper.parseLong("0" + number);
            if (item.GoodsNumber != value) {
                // Clamps to 1..StockNumber; with stock 5, typing 12 stores 5 and typing 0 or
                // clearing the field stores 1.
                value = Math.max(1, Math.min(value, item.StockNumber));
                item.GoodsNumber = value;

                number = String.valueOf(item.GoodsNumber);
                // setText re-enters onTextChanged, but the parsed value then equals GoodsNumber,
                // so the second pass ends without writing; the selection keeps the cursor after
                // the last digit.
                editText.setText(number);
                editText.setSelection(number.length());

                // Only this shop's total can change from one row's quantity, so just its entry is
                // recomputed before the cached views are patched.
                taxs.put(item.shopName, getGoodsTax(childrens.get(item.shopName)));
                refreshGroupView(item.shopName);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Updates the shop's header and item rows in place. A header or row that is not bound, or
     * that now shows another shop or item, is skipped: it gets the new totals when it is bound.
     */
    private void refreshGroupView(String shopName) {
        GroupViewHolder groupHolder = groupViews.get(shopName);
        if (groupHolder != null && shopName.equals(groupHolder.text_name.getText().toString()))
            refreshTaxView(shopName, groupHolder.text_goods_tax, groupHolder.text_goods_tax_free, taxs.get(shopName));

        ArrayList<ShoppingCart> shoppingCarts = childrens.get(shopName);
        for (ShoppingCart shoppingCart : shoppingCarts) {
            ChildViewHolder holder = childrenViews.get(shoppingCart);

            if (holder != null && holder.text_goods_number.getTag() == shoppingCart)
                refreshTaxView(shopName, holder.text_goods_tax, holder.text_free, shoppingCart);
        }
    }

    private void refreshTaxView(String shopName, TextView text_goods_tax, TextView text_free, ShoppingCart shoppingCart) {
        // A row's own tax is its quantity times the unit tax, e.g. 2 × 7.5 = 15.
        refreshTaxView(shopName, text_goods_tax, text_free, shoppingCart.GoodsNumber * shoppingCart.SingleGoodsTax);
    }

    /**
     * Writes the given amount and sets the label from the shop total, not from the amount, so a
     * header and its rows always agree on tax-free status.
     */
    private void refreshTaxView(String shopName, TextView text_goods_tax, TextView text_free, double value) {
        text_goods_tax.setText(StringHelper.formatMoney(value));

        double taxSum = taxs.get(shopName);
        text_free.setText(taxSum > Constants.TAX ? "(不免税)" : "(免税)");
    }

    @Override
    public void onClick(View v) {
        ShoppingCart item = (ShoppingCart) v.getTag();

        switch (v.getId()) {
            case R.id.image_minus:
                if (item.GoodsNumber > 1) {
                    item.GoodsNumber -= 1;
                }
                break;
            case R.id.image_plus:
                if (item.GoodsNumber < item.StockNumber) {
                    item.GoodsNumber += 1;
                }
                break;

            default:
                break;
        }

        // Every shop total is recomputed and the whole list rebound; the rebinding setText on the
        // quantity field fires the watcher, which finds the value unchanged.
        refreshTaxs();

        notifyDataSetChanged();
    }
}
