/*
 * Feeds a fixed six-entry menu grid from two parallel arrays of drawable and string resources.
 * Each cell shows its icon above its text and gets a height that splits the parent's current
 * height evenly across the rows.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;

/**
 * 个人中心菜单适配器
 * 
 */
public class SelfMenuAdapter extends BaseAdapter {

	/**
	 * Must stay the same length as titles; getCount takes its count from this array.
	 */
	public static final int[] icons = { R.drawable.self_menu_order_form,
			R.drawable.self_menu_collect, R.drawable.self_menu_account_center,
			R.drawable.self_menu_community_center, R.drawable.self_menu_service,
			R.drawable.self_menu_setting };

	public static final int[] titles = { R.string.label_self_menu_order_form,
			R.string.label_self_menu_collect,
			R.string.self_menu_account_center,
			R.string.self_menu_community_center, R.string.self_menu_service,
			R.string.self_menu_setting };

	private Context context;

	public SelfMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is just its position, which callers map back to icons and titles.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, with convertView not reused, so each cell gets
		// fresh layout params.
		View view = View.inflate(context, R.layout.view_self_menu, null);
		TextView menu = (TextView) view.findViewById(R.id.text_menu);
		// 计算行列数并计算单格高度
		int numColumns = 3;
		// Ceiling division: 6 entries over 3 columns give (6+2)/3 = 2 rows.
		int rowNumber = (getCount() + numColumns - 1) / numColumns;
		// Example: a 600 px parent with 20 px top padding gives (600 - 60) / 2 = 270 px per cell.
		int height = (parent.getHeight() - parent.getPaddingTop() * 3)
				/ rowNumber;
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));

		// The cell's tag is its text view.
		view.setTag(menu);
		menu.setText(context.getString(titles[position]));
		menu.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
		return view;
	}
}
