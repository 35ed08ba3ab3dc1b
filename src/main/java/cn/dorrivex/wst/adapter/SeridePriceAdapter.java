/*
 * Shows a tiered price table from SeriesPrice records, one row per tier with a quantity range and
 * a formatted price. Rows reuse a Holder stored in the row's tag.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.SeriesPrice;
import cn.dorrivex.wst.helper.StringHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 阶梯价格适配器
 * 
 * 
 */
public class SeridePriceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SeriesPrice> seriesPrices;

	public SeridePriceAdapter(Context context, ArrayList<SeriesPrice> seriesPrices) {
		this.context = context;
		this.seriesPrices = seriesPrices;
	}

	@Override
	public int getCount() {
		return seriesPrices == null ? 0 : seriesPrices.size();
	}

	@Override
	public SeriesPrice getItem(int position) {
		return seriesPrices == null ? null : seriesPrices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_seride_price, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SeriesPrice item = getItem(position);
		if (item != null) {
			String format = "";
			// The last tier is open-ended: its format has one placeholder, so only StartNumber
			// prints, as in ≥100, and String.format ignores the extra EndNumber argument. Earlier
			// tiers print both, as in 10-49.
			if (getCount() - 1 == position) {
				format = "≥%s";
			} else {
				format = "%s-%s";
			}

			holder.text_number.setText(String.format(format, item.StartNumber, item.EndNumber));
			holder.text_price.setText(StringHelper.formatMoney(item.Price));
		}
		return convertView;
	}

	public static class Holder {

		@ViewInject(R.id.text_number)
		public TextView text_number;

		@ViewInject(R.id.text_price)
		public TextView text_price;

	}
}
