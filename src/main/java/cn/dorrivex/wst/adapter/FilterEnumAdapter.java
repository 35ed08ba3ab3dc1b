/*
 * Supplies one text row per filter enum entry, showing its EnumValue and using its EnumKey as the
 * item id. A null list gives no rows, and recycled rows are reused directly as text views.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.FilterEnum;

import java.util.List;

/**
 * 过滤字典 Adapter
 *
 */
public class FilterEnumAdapter extends BaseAdapter {
	private Context context;
	private List<FilterEnum> filterEnums;

	public FilterEnumAdapter(Context context, List<FilterEnum> filterEnums) {
		this.context = context;
		this.filterEnums = filterEnums;
	}

	@Override
	public int getCount() {
		return filterEnums == null ? 0 : filterEnums.size();
	}

	@Override
	public FilterEnum getItem(int position) {
		return filterEnums == null ? null : filterEnums.get(position);
	}

	@Override
	public long getItemId(int position) {
		FilterEnum filterEnum = getItem(position);
		// EnumKey becomes the item id, and -1 means there is no list behind the position.
		return filterEnum != null ? filterEnum.EnumKey : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both casts assume the row layout's root is a TextView.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) View.inflate(context, R.layout.view_filter_enum, null);
		}
		FilterEnum filterEnum = getItem(position);
		if (filterEnum != null) {
			// A position with no entry leaves a recycled row's old text in place.
			textView.setText(filterEnum.EnumValue);
		}
		return textView;
	}
}
