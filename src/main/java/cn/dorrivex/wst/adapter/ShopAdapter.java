/*
 * Lists Shop records, each row showing an image, name, concern count and description. The adapter
 * starts with no list: setData later replaces the list, and addData appends to it, creating it on
 * first use. Both refresh the view, and rows reuse a Holder stored in the row's tag.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.Shop;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 商场，店铺搜索适配器
 * 
 * 
 */
public class ShopAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Shop> shops;

	public ShopAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return shops == null ? 0 : shops.size();
	}

	@Override
	public Shop getItem(int position) {
		return shops == null ? null : shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		Shop shop = getItem(position);
		// Returns -1 while no list is set.
		return shop == null ? -1 : shop.Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_shop, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Shop item = getItem(position);
		if (item != null) {
			// Loads the image through the shared ImageLoaderHelper instance.
			holder.image_shop.setImageUrl(item.Image, ImageLoaderHelper.getInstance());
			holder.text_shop_name.setText(item.Name);
			// The count is turned into text first; a bare int given to setText would be read as a
			// resource id.
			holder.text_shop_concern_number.setText(String.valueOf(item.ConcernNumber));
			holder.text_shop_desctiption.setText(item.Desctiption);
		}

		return convertView;
	}

	public void addData(ArrayList<Shop> shops) {
		if (this.shops == null)
			this.shops = new ArrayList<Shop>();
		// The passed list must be non-null. A list given to setData is kept by reference, so later
		// appends change that same list.
		this.shops.addAll(shops);
		this.notifyDataSetChanged();
	}

	public void setData(ArrayList<Shop> shops) {
		this.shops = shops;
		this.notifyDataSetChanged();
	}

	public static class Holder {

		@ViewInject(R.id.image_shop)
		public NetworkImageView image_shop;

		@ViewInject(R.id.text_shop_name)
		public TextView text_shop_name;

		@ViewInject(R.id.text_shop_concern_number)
		public TextView text_shop_concern_number;

		@ViewInject(R.id.text_shop_desctiption)
		public TextView text_shop_desctiption;

	}
}
