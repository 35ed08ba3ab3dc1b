/*
 * List adapter that shows each Area's name in a single TextView row. setData swaps in a new list
 * and redraws, and a null list counts as empty.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.Area;

import java.util.ArrayList;

/**
 * 地址Adapter
 * 
 */
public class AreaAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Area> areas;

	public AreaAdapter(Context context, ArrayList<Area> areas) {
		this.context = context;
		this.areas = areas;
	}

	public void setData(ArrayList<Area> areas) {
		this.areas = areas;
		notifyDataSetChanged();
	}

	public int getCount() {
		return areas == null ? 0 : areas.size();
	}

	public Area getItem(int position) {
		return areas == null ? null : areas.get(position);
	}

	public long getItemId(int position) {
		// Ids are row positions, so they stop matching the earlier areas once setData supplies a
		// different list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row can be reused as it is, because the row layout is a bare TextView, which
		// this cast relies on.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) View.inflate(context, R.layout.view_select_item, null);
		}
		Area area = getItem(position);
		textView.setText(area.AreaName);
		return textView;
	}
}
