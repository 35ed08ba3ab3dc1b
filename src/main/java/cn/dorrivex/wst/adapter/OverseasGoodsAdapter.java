/*
 * Fills the overseas goods or category grid, each cell showing an image and a name from
 * view_overseas_item.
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

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 海外代购商品（或分类）grid，格子与 ClassifyChildAdapter 的海外布局相同
 */
public class OverseasGoodsAdapter extends ListDataAdapter<OverseasGoods> {

	public OverseasGoodsAdapter(Context context, ArrayList<OverseasGoods> data) {
		super(context, data);
	}

	@Override
	public long getItemId(int position) {
		OverseasGoods item = getItem(position);
		// goodsId is text and is parsed to become the row id; -1 means there is no item.
		return item == null ? -1 : NumberFormatHelper.parseLong(item.goodsId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// The layout is shared with the overseas cells of ClassifyChildAdapter.
			convertView = View.inflate(context, R.layout.view_overseas_item, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		OverseasGoods item = getItem(position);
		if (item != null) {
			// The image loads through the shared loader that ImageLoaderHelper.init creates.
			holder.image_view.setImageUrl(item.imageUrl, ImageLoaderHelper.getInstance());
			holder.text_view.setText(item.goodsName);
		}
		return convertView;
	}

	public static class Holder {
		@ViewInject(R.id.image_view)
		public NetworkImageView image_view;
		@ViewInject(R.id.text_view)
		public TextView text_view;
	}
}
