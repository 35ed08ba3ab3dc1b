/*
 * Lists nearby markets and shops, and also search results, in recycled item_find_near rows. Each
 * row shows the logo, name and introduction. The address and distance are shown or hidden
 * together, depending on the item's hideDistance flag.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.Nearby;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 附近（及搜索结果）的卖场、商铺列表
 */
public class FindNearAdapter extends ListDataAdapter<Nearby> {

	public FindNearAdapter(Context context, ArrayList<Nearby> data) {
		super(context, data);
	}

	/**
	 * The screens send the id as the market or shop id.
	 */
	@Override
	public long getItemId(int position) {
		Nearby item = getItem(position);
		// -1 marks a position without an item.
		return item == null ? -1 : item.Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_find_near, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Nearby item = getItem(position);
		if (item != null) {
			// The logo loads through the shared image loader, which must be set up by
			// ImageLoaderHelper.init.
			holder.image_logo.setImageUrl(item.Logo, ImageLoaderHelper.getInstance());
			holder.text_name.setText(item.Name);
			holder.text_introduction.setText(item.Introduction);
			// Search results (hideDistance) have neither an address nor a distance.
			int visibility = item.hideDistance ? View.GONE : View.VISIBLE;
			// Both views are set on every bind, so a recycled row never keeps the other kind's
			// visibility.
			holder.text_address.setVisibility(visibility);
			holder.text_distance.setVisibility(visibility);
			// The text is written even when hidden, so the row keeps no stale values.
			holder.text_address.setText(item.Address);
			// Two decimals in kilometres; for example a Distance of 1.234 shows as "1.23km".
			holder.text_distance.setText(String.format("%.2fkm", item.Distance));
		}
		return convertView;
	}

	/**
	 * Fields are injected by matching ids in item_find_near.
	 */
	public static class Holder {
		@ViewInject(R.id.image_logo)
		public NetworkImageView image_logo;

		@ViewInject(R.id.text_name)
		public TextView text_name;

		@ViewInject(R.id.text_introduction)
		public TextView text_introduction;

		@ViewInject(R.id.text_address)
		public TextView text_address;

		@ViewInject(R.id.text_distance)
		public TextView text_distance;
	}
}
