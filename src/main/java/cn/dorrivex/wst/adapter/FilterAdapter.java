/*
 * Lists search filter rows, each showing a parameter name and its chosen value. getView fills a
 * recycled item_filter row, and the value text comes from getValue, which subclasses may override.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.Filter;
import cn.dorrivex.wst.helper.DBHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 搜索过滤条件 Adapter：参数名与当前选中的值
 */
public class FilterAdapter extends BaseAdapter {
	private Context context;
	private List<Filter> filters;

	public FilterAdapter(Context context, List<Filter> filters) {
		this.context = context;
		this.filters = filters;
	}

	@Override
	public int getCount() {
		// A null filter list shows no rows.
		return filters == null ? 0 : filters.size();
	}

	@Override
	public Filter getItem(int position) {
		return filters == null ? null : filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Filters carry no id that is used here, so the position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_filter, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Filter filter = getItem(position);
		if (filter != null) {
			holder.text_name.setText(filter.ParaName);
			// Goes through getValue, so a subclass can change where the text comes from without
			// touching row binding.
			holder.text_value.setText(getValue(filter));
		}
		return convertView;
	}

	/**
	 * The chosen enum's text from the database; "全部" while nothing is chosen.
	 */
	protected String getValue(Filter filter) {
		// KeyValue 0 means nothing is chosen and skips the database lookup. Example: KeyValue 0
		// gives "" and so shows "全部"; a non-zero key whose enum text is empty also shows "全部".
		String value = filter.KeyValue == 0 ? "" : DBHelper.getFilterEnumValue(filter.EnumName, filter.KeyValue);
		return TextUtils.isEmpty(value) ? "全部" : value;
	}

	/**
	 * GlobalFilterAdapter and MarketFilterAdapter reuse this Holder and the item_filter layout.
	 */
	public static class Holder {
		@ViewInject(R.id.text_name)
		public TextView text_name;

		@ViewInject(R.id.text_value)
		public TextView text_value;
	}
}
