/*
 * Lays out a checkout summary as a flat list with, for each shop, a header row, one row per item
 * and a footer row with that shop's price, freight and total. setData groups the items by shopName
 * in first-seen order and computes each shop's tax sum; getView maps a flat position onto that
 * layout. A shop's tax is added to its prices only when the sum is above Constants.TAX, and
 * freight is waived when the shop's price reaches Constants.FREIGHT_MAX. getPriceCount totals all
 * shops with the same rules as the footers.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.constant.Constants;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.MathExtendHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OverseasOrderFormGoodsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShoppingCart> data;
    private ArrayList<String> groups;
    private LinkedHashMap<String, ArrayList<ShoppingCart>> childrens;
    /**
     * Shop name to the sum of GoodsNumber × SingleGoodsTax, read by item rows, footers and
     * getPriceCount.
     */
    private LinkedHashMap<String, Double> taxs;

    private View.OnClickListener listener;

    public OverseasOrderFormGoodsAdapter(Context context, ArrayList<ShoppingCart> data, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
        setData(data);
    }

    /**
     * With a null list the groups stay empty and getCount reports 0, so no row needs the tax map.
     */
    public void setData(ArrayList<ShoppingCart> shoppingCart) {
        this.data = shoppingCart;
        groups = new ArrayList<String>();
        childrens = new LinkedHashMap<String, ArrayList<ShoppingCart>>();

        if (data != null) {
            for (ShoppingCart item : data) {
                String shopName = item.shopName;
                System.out.println("shopName = " + shopName);

                ArrayList<ShoppingCart> children;
                if (!groups.contains(shopName)) {
                    groups.add(shopName);

                    children = new ArrayList<ShoppingCart>();
                    childrens.put(shopName, children);
                } else {
                    children = childrens.get(shopName);
                }

                children.add(item);
            }

            refreshTaxs();

            notifyDataSetChanged();
        }
    }

    public void refreshTaxs() {
        if (taxs == null) {
            taxs = new LinkedHashMap<String, Double>();
        }
        for (String shopName : groups) {
            ArrayList<ShoppingCart> shoppingCarts = childrens.get(shopName);
            taxs.put(shopName, getGoodsTax(shoppingCarts));
        }
    }

    private double getGoodsTax(ArrayList<ShoppingCart> shoppingCarts) {
        double goodsTax = 0;
        for (ShoppingCart shoppingCart : shoppingCarts) {
            goodsTax += shoppingCart.GoodsNumber * shoppingCart.SingleGoodsTax;
        }
        return goodsTax;
    }

    @Override
    public int getCount() {
        // One header and one footer per shop on top of the items: 3 items in 2 shops give 3 + 2 ×
        // 2 = 7 rows.
        return data == null ? 0 : data.size() + groups.size() * 2;
    }

    @Override
    public ShoppingCart getItem(int position) {
        return (data == null || position >= data.size()) ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        ShoppingCart item = getItem(position);
        return item == null ? -1 : item.GoodsCartId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String group;
        ArrayList<ShoppingCart> children;

        int index = 0;
        for (int i = 0; i < groups.size(); i++) {
            group = groups.get(i);
            children = childrens.get(group);

            int firstIndex = index;
            int endIndex = index + children.size() + 1;
            // Positions past this shop's footer move on to the next shop's header index.
            if (position > endIndex) {
                index = endIndex + 1;
                continue;
            }

            if (position == firstIndex) {
                convertView = getHeadView(group);
            } else if (position == endIndex) {
                convertView = getFootView(group, children);
            } else {
                convertView = getItemView(group, children.get(position - firstIndex - 1));
            }

            break;
        }
        return convertView;
    }

    private View getHeadView(String group) {
        // A fresh view is inflated on every call; convertView is never reused, as rows of three
        // layouts share the list.
        View view = View.inflate(context, R.layout.view_overseas_order_form_head, null);

        TextView text_head = (TextView) view.findViewById(R.id.text_head);
        text_head.setText(group);

        return view;
    }

    private View getItemView(String group, ShoppingCart shoppingCart) {
        View view = View.inflate(context, R.layout.view_overseas_order_form_item, null);

        NetworkImageView image_goods = (NetworkImageView) view.findViewById(R.id.image_goods);
        TextView text_goods_name = (TextView) view.findViewById(R.id.text_goods_name);
        TextView text_goods_number = (TextView) view.findViewById(R.id.text_goods_number);
        TextView text_goods_tax = (TextView) view.findViewById(R.id.text_goods_tax);
        TextView text_goods_price = (TextView) view.findViewById(R.id.text_goods_price);
        TextView text_goods_price_count = (TextView) view.findViewById(R.id.text_goods_price_count);

        Double taxCount = taxs.get(group);
        // The label depends on the whole shop's tax sum, not on this row's tax.
        String taxFree = taxCount > Constants.TAX ? "(不免税)" : "(免税)";

        image_goods.setImageUrl(shoppingCart.OverviewImage, ImageLoaderHelper.getInstance());
        image_goods.setTag(shoppingCart.Id);
        image_goods.setOnClickListener(listener);

        text_goods_name.setText(shoppingCart.GoodsName);
        text_goods_number.setText(String.valueOf(shoppingCart.GoodsNumber));

        double singleGoodsTaxCount = MathExtendHelper.multiply(shoppingCart.SingleGoodsTax, shoppingCart.GoodsNumber);
        text_goods_tax.setText(StringHelper.formatMoney(singleGoodsTaxCount) + taxFree);

        text_goods_price.setText(StringHelper.formatMoney(shoppingCart.LastestPrice));

        double priceCount = MathExtendHelper.multiply(shoppingCart.LastestPrice, shoppingCart.GoodsNumber);
        // The row total includes the row's tax only when the shop's tax sum is above
        // Constants.TAX, matching getOrderPriceCount.
        if (taxCount > Constants.TAX) {
            priceCount += singleGoodsTaxCount;
        }
        text_goods_price_count.setText(StringHelper.formatMoney(priceCount));

        return view;
    }

    /**
     * Footer amounts: freight is the larger of the items' summed Freight and Constants.FREIGHT,
     * and freightFree offsets it so the net freight is Constants.FREIGHT below FREIGHT_MAX and
     * zero at or above it. With a base of 10 and item freights of 15, below the threshold the
     * footer shows 15 and −5 for a net 10; at the threshold it shows 15 and −15.
     */
    private View getFootView(String group, ArrayList<ShoppingCart> shoppingCarts) {
        View view = View.inflate(context, R.layout.view_overseas_order_form_foot, null);

        TextView text_order_price = (TextView) view.findViewById(R.id.text_order_price);
        TextView text_order_freight = (TextView) view.findViewById(R.id.text_order_freight);
        TextView text_order_freight_free = (TextView) view.findViewById(R.id.text_order_freight_free);
        TextView text_order_price_count = (TextView) view.findViewById(R.id.text_order_price_count);

        double orderPriceCount = getOrderPriceCount(group, shoppingCarts);

        //费用超过199就免运费
        double freightStart = Constants.FREIGHT;
        double freight = Math.max(getOrderFreightCount(group, shoppingCarts), freightStart);

        double freightFree;
        if (orderPriceCount < Constants.FREIGHT_MAX) {
            freightFree = freightStart - freight;
        } else {
            freightFree = -freight;
        }

        double priceCount = MathExtendHelper.add(orderPriceCount, freight, freightFree);

        text_order_price.setText(StringHelper.formatMoney(orderPriceCount));
        text_order_freight.setText(StringHelper.formatMoney(freight));
        text_order_freight_free.setText(StringHelper.formatMoney(freightFree));
        text_order_price_count.setText(StringHelper.formatMoney(priceCount));

        return view;
    }

    private double getOrderFreightCount(String group, ArrayList<ShoppingCart> shoppingCarts) {
        double freightCount = 0;
        for (ShoppingCart shoppingCart : shoppingCarts) {
            freightCount = MathExtendHelper.add(freightCount, shoppingCart.Freight);
        }
        return freightCount;
    }

    private double getOrderPriceCount(String group, ArrayList<ShoppingCart> shoppingCarts) {
        // Starts from the shop's tax sum only when it is above Constants.TAX, then adds price ×
        // quantity for each item.
        double priceCount = 0;

        //税额超过50则计入订单价格，与各商品行一致
        if (taxs.get(group) > Constants.TAX) {
            priceCount = taxs.get(group);
        }

        for (ShoppingCart shoppingCart : shoppingCarts) {
            priceCount = MathExtendHelper.add(priceCount, MathExtendHelper.multiply(shoppingCart.LastestPrice, shoppingCart.GoodsNumber));
        }

        return priceCount;
    }

    /**
     * Each shop adds its price plus Constants.FREIGHT, less that freight when the price reaches
     * Constants.FREIGHT_MAX, which equals the total its footer shows.
     */
    public double getPriceCount() {
        double priceCount = 0;
        for (String group : groups) {
            ArrayList<ShoppingCart> shoppingCarts = childrens.get(group);

            double orderPriceCount = getOrderPriceCount(group, shoppingCarts);

            //费用超过199就免运费；不足时每个店铺收 10 元，与各店铺的合计行一致
            double freightStart = Constants.FREIGHT;
            double freightFree = 0;
            if (orderPriceCount >= Constants.FREIGHT_MAX) {
                freightFree = -freightStart;
            }

            priceCount = MathExtendHelper.add(priceCount, orderPriceCount, freightStart, freightFree);

            System.out.println("priceCount = " + priceCount);
        }
        return priceCount;
    }
}
