/*
 * Feeds the home menu grid with a fixed list of titles, one TextView per cell.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;

/**
 * 首页菜单适配器
 */
public class HomeMenuAdapter extends BaseAdapter {

	/**
	 * The order is HomeFragment.onItemClick's positions.
	 */
	public static final String[] titles = { "超市卖场", "江贸商铺", "义乌商品", "生意宝", "海外代购" };

	private Context context;

	public HomeMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is just the position; callers act on the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The grid sits in a list header, so the cell keeps the fixed height of its layout.
		TextView textView = (TextView) convertView;
		// The layout's root is the TextView itself, so a recycled cell can be cast directly.
		if (textView == null) {
			textView = (TextView) View.inflate(context, R.layout.item_home_menu, null);
		}
		// The position indexes titles, which sets the count.
		textView.setText(titles[position]);
		return textView;
	}
}
