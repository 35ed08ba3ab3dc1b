/*
 * Lists the goods of one order from a JSONArray. Each entry is read with optional getters, so a
 * missing key gives the org.json default instead of an exception. One click listener is attached
 * to each row image when the row is inflated. The goods Id is put in the image's content
 * description on every bind, so the listener can tell which goods was tapped.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailAdapter extends BaseAdapter {

	private Context context;
	private JSONArray goodses;
	private View.OnClickListener listener;

	public OrderDetailAdapter(Context context, JSONArray goodses, View.OnClickListener listener) {
		this.context = context;
		this.goodses = goodses;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return goodses == null ? 0 : goodses.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject returns null for an index out of range or an entry that is not an object;
		// such a row is left unbound.
		return goodses == null ? null : goodses.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		JSONObject item = getItem(position);
		// optLong returns 0 when "Id" is missing; -1 means there is no object at the position.
		return item == null ? -1 : item.optLong("Id");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_order_detail_goods, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			// The listener is attached once per inflated view. The goods it refers to changes on
			// each bind through the content description set below.
			holder.image.setOnClickListener(listener);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		JSONObject item = getItem(position);
		if (item != null) {
			try {
				// The Id is carried as the content description so the click listener can read it
				// from the clicked view.
				holder.image.setContentDescription(item.optString("Id"));
				holder.image.setImageUrl(item.optString("Image"), ImageLoaderHelper.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.text_goods_id.setText(context.getString(R.string.format_goods_id, item.optString("Id")));
			holder.text_goods_name.setText(context.getString(R.string.format_goods_name, item.optString("GoodsName")));
			// The quantity and the formatted price share one string resource. optDouble gives NaN
			// when "Price" is missing.
			holder.text_goods_number.setText(context.getString(R.string.format_goods_number, item.optString("GoodsNumber"),
					StringHelper.formatMoney(item.optDouble("Price"))));
		}

		return convertView;
	}

	public static class Holder {

		@ViewInject(R.id.image)
		public NetworkImageView image;
		@ViewInject(R.id.text_goods_id)
		public TextView text_goods_id;
		@ViewInject(R.id.text_goods_name)
		public TextView text_goods_name;
		@ViewInject(R.id.text_goods_number)
		public TextView text_goods_number;
	}

}
