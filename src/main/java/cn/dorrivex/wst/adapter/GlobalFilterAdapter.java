/*
 * Shows the global search filters with fixed names and values held by the caller. Position 0 is
 * the category and position 1 is the market. Rows reuse FilterAdapter's layout and Holder.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.dorrivex.wst.R;

import com.lidroid.xutils.ViewUtils;

/**
 * 全局搜索过滤条件 Adapter：第 0 行分类，第 1 行市场
 */
public class GlobalFilterAdapter extends BaseAdapter {

	/**
	 * Indexed by the same position as values.
	 */
	private static final String[] names = { "分类", "市场" };

	private Context context;
	/**
	 * The caller's own array: it changes the values in place and then notifies.
	 */
	private String[] values;

	public GlobalFilterAdapter(Context context, String[] values) {
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount() {
		// The row count follows values, so values may hold no more entries than names.
		return values.length;
	}

	@Override
	public String getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses FilterAdapter.Holder, which matches the shared item_filter layout.
		FilterAdapter.Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_filter, null);
			holder = new FilterAdapter.Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (FilterAdapter.Holder) convertView.getTag();
		}
		holder.text_name.setText(names[position]);
		holder.text_value.setText(getItem(position));
		return convertView;
	}
}
