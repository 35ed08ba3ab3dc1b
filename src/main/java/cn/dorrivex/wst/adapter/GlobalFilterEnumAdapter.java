/*
 * Supplies one text row per global filter, showing its Name and using its Id as the item id. It
 * reuses the same single TextView row layout as FilterEnumAdapter, and a null list gives no rows.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.GlobalFilter;

import java.util.List;

public class GlobalFilterEnumAdapter extends BaseAdapter {
	private Context context;
	private List<GlobalFilter> filterEnums;

	public GlobalFilterEnumAdapter(Context context, List<GlobalFilter> filterEnums) {
		this.context = context;
		this.filterEnums = filterEnums;
	}

	@Override
	public int getCount() {
		return filterEnums == null ? 0 : filterEnums.size();
	}

	@Override
	public GlobalFilter getItem(int position) {
		return filterEnums == null ? null : filterEnums.get(position);
	}

	@Override
	public long getItemId(int position) {
		GlobalFilter filterEnum = getItem(position);
		// The filter's Id becomes the item id, and -1 means there is no list behind the position.
		return filterEnum != null ? filterEnum.Id : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both casts assume the shared row layout's root is a TextView.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) View.inflate(context, R.layout.view_filter_enum, null);
		}
		GlobalFilter filterEnum = getItem(position);
		if (filterEnum != null) {
			// A position with no entry leaves a recycled row's old text in place.
			textView.setText(filterEnum.Name);
		}
		return textView;
	}
}
