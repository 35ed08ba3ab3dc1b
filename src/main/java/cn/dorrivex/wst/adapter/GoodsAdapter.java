package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.Goods;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class GoodsAdapter.
 */
public class GoodsAdapter extends BaseAdapter {
	
	/** The context. */
	private Context context;
	
	/** The goodses. */
	private List<Goods> goodses;
	
	/**
	 * Sets the data.
	 *
	 * @param goodses the new data
	 */
	public void setData(List<Goods> goodses){
		// The list passed in is copied into the adapter's own list, so later changes to the
		// caller's list do not show here until setData is called again. The argument must not be
		// null.
		this.goodses.clear();
		this.goodses.addAll(goodses);
		notifyDataSetChanged();
	}
	
	/**
	 * Instantiates a new goods adapter.
	 *
	 * @param context the context
	 * @param goodses the goodses
	 */
	public GoodsAdapter(Context context, List<Goods> goodses){
		this(context);
		
		// The one-argument constructor must run first so that the list exists before setData
		// clears it.
		setData(goodses);
	}

	/**
	 * Instantiates a new goods adapter.
	 *
	 * @param context the context
	 */
	public GoodsAdapter(Context context){
		this.context = context;
		goodses = new ArrayList<Goods>();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return goodses == null ? 0 : goodses.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Goods getItem(int position) {
		return goodses == null ? null : goodses.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		Goods goods = getItem(position);
		// Returns -1 when the position has no item, otherwise the goods Id.
		return goods == null ? -1 : goods.Id;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row view is inflated and bound only once. A recycled row brings its Holder back
		// through the view tag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.view_goods, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);

			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}

		Goods goods = getItem(position);
		if(goods != null){
			holder.goods_image.setImageUrl(goods.Image, ImageLoaderHelper.getInstance());
			holder.goods_name.setText(goods.GoodsName);
			holder.goods_price.setText(StringHelper.formatMoney(goods.DiscountPrice));
			// The sales volume is filled into the format_sold string resource rather than shown as
			// a bare number.
			holder.goods_sales_volume.setText(context.getString(R.string.format_sold, goods.SalesVolume));
		}
		
		return convertView;
	}

	/**
	 * The Class Holder.
	 */
	public static class Holder {
		
		/** The goods_image. */
		@ViewInject(R.id.goods_image)
		public NetworkImageView goods_image;
		
		/** The goods_name. */
		@ViewInject(R.id.goods_name)
		public TextView goods_name;
		
		/** The goods_sales_volume. */
		@ViewInject(R.id.goods_sales_volume)
		public TextView goods_sales_volume;
		
		/** The goods_price. */
		@ViewInject(R.id.goods_price)
		public TextView goods_price;
	}
	
}
