/*
 * Shows a list of business areas, each with an image, name, shop count, catalogue and address. The
 * list starts null. setData replaces it, and addData appends to it, creating it if needed. Both
 * then call notifyDataSetChanged. getCount, getItem and getItemId treat a null list as empty, and
 * getView binds rows through a recycled Holder.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.Market;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 商圈列表适配器
 * 
 */
public class MarketAdapter extends BaseAdapter {
	
	/** The markets. */
	private ArrayList<Market> markets;
	
	/** The context. */
	private Context context;

	/**
	 * Instantiates a new market adapter.
	 *
	 * @param context the context
	 */
	public MarketAdapter(Context context) {
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The list is null until setData or addData is called, so the count is 0 before then.
		return markets == null ? 0 : markets.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Market getItem(int position) {
		return markets == null ? null : markets.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		Market market = getItem(position);
		// A missing item gives -1.
		return market == null ? -1 : market.Id;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_market, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		Market market = getItem(position);
		if (market != null) {
			holder.image_market.setImageUrl(market.Image, ImageLoaderHelper.getInstance());
			holder.text_market_name.setText(market.Name);
			// The count is turned into a String first, because setText with an int treats the
			// number as a string resource id.
			holder.text_shop_quantity.setText(String.valueOf(market.ShopQuantity));
			holder.text_market_catalogue.setText(market.Catalogue);
			holder.text_market_address.setText(market.Address);
		}

		return convertView;
	}

	/**
	 * Adds the data.
	 *
	 * @param markets the markets
	 */
	public void addData(ArrayList<Market> markets) {
		// The list is created on the first append, so addData works before any setData.
		if (this.markets == null) {
			this.markets = new ArrayList<Market>();
		}
		// New markets go after the existing rows. For example, 10 rows plus 5 added gives 15.
		this.markets.addAll(markets);
		notifyDataSetChanged();
	}

	/**
	 * Sets the data.
	 *
	 * @param markets the new data
	 */
	public void setData(ArrayList<Market> markets) {

		// The caller's list itself is kept, so a later addData appends into that same list.
		// Passing null empties the adapter.
		this.markets = markets;
		notifyDataSetChanged();
	}


	/**
	 * The Class Holder.
	 */
	public static class Holder {
		
		/** The image_market. */
		@ViewInject(R.id.image_market)
		public NetworkImageView image_market;
		
		/** The text_market_name. */
		@ViewInject(R.id.text_market_name)
		public TextView text_market_name;
		
		/** The text_shop_quantity. */
		@ViewInject(R.id.text_shop_quantity)
		public TextView text_shop_quantity;
		
		/** The text_market_catalogue. */
		@ViewInject(R.id.text_market_catalogue)
		public TextView text_market_catalogue;
		
		/** The text_market_address. */
		@ViewInject(R.id.text_market_address)
		public TextView text_market_address;

	}
}
