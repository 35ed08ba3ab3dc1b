/*
 * Lists the best-selling overseas goods in recycled item_overseas_hot rows. Each row shows the
 * image, the name and the price in yuan.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.OverseasGoods;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 海外代购热销商品列表
 */
public class OverseasHotAdapter extends ListDataAdapter<OverseasGoods> {

	public OverseasHotAdapter(Context context, ArrayList<OverseasGoods> data) {
		super(context, data);
	}

	@Override
	public long getItemId(int position) {
		OverseasGoods item = getItem(position);
		// goodsId is text that is parsed to become the row id; -1 means there is no item.
		return item == null ? -1 : NumberFormatHelper.parseLong(item.goodsId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated only when no row can be reused; the Holder is kept in the tag.
			convertView = View.inflate(context, R.layout.item_overseas_hot, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		OverseasGoods item = getItem(position);
		if (item != null) {
			// The image comes from the shared loader, which must be initialised first.
			holder.image_goods.setImageUrl(item.imageUrl, ImageLoaderHelper.getInstance());
			holder.text_goods_name.setText(item.goodsName);
			// goodsPrice is text.
			holder.text_price.setText("¥" + StringHelper.formatMoney(NumberFormatHelper.parseDouble(item.goodsPrice)));
		}
		// A null item leaves the recycled row unchanged.
		return convertView;
	}

	public static class Holder {
		@ViewInject(R.id.image_goods)
		public NetworkImageView image_goods;

		@ViewInject(R.id.text_goods_name)
		public TextView text_goods_name;

		@ViewInject(R.id.text_price)
		public TextView text_price;
	}
}
