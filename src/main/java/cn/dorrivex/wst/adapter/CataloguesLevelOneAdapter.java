/*
 * Left-side category list adapter that highlights one row by index. getView renders each category
 * name with every ideographic comma (U+3001) turned into a line break. It gives the row whose
 * position equals the selected index the selected state and background. setSelected changes that
 * index and redraws, and getSelected reports it, which starts at 0.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.CataloguesLevelOne;

import java.util.ArrayList;

/**
 * 左侧分类Adapter
 * 
 */
public class CataloguesLevelOneAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CataloguesLevelOne> cataloguesLevelOnes;
	private int selected = 0;
	/**
	 * Set only by the three-argument constructor. When true, newly inflated rows get the overseas
	 * item background.
	 */
	private boolean isOverseas;

	public CataloguesLevelOneAdapter(Context mContext, ArrayList<CataloguesLevelOne> cataloguesLevelOnes) {
		this.mContext = mContext;
		this.cataloguesLevelOnes = cataloguesLevelOnes;
	}

	public CataloguesLevelOneAdapter(Context mContext, ArrayList<CataloguesLevelOne> cataloguesLevelOnes, boolean isOverseas) {
		this(mContext, cataloguesLevelOnes);
		this.isOverseas = isOverseas;
	}

	public int getCount() {
		return cataloguesLevelOnes == null ? 0 : cataloguesLevelOnes.size();
	}

	public CataloguesLevelOne getItem(int position) {
		return cataloguesLevelOnes == null ? null : cataloguesLevelOnes.get(position);
	}

	public long getItemId(int position) {
		CataloguesLevelOne cataloguesLevelOne = getItem(position);
		return cataloguesLevelOne == null ? null : cataloguesLevelOne.id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) View.inflate(mContext, R.layout.view_catalogues_level_one, null);
			Resources res = mContext.getResources();
			// Height comes from the menu_height dimension and is applied once, when a row view is
			// created.
			textView.setHeight(res.getDimensionPixelSize(R.dimen.menu_height));
			if (isOverseas) {
				textView.setBackgroundResource(R.drawable.catalogues_overseas_item);
			}
		}
		CataloguesLevelOne cataloguesLevelOne = getItem(position);
		if (cataloguesLevelOne != null) {
			textView.setText(cataloguesLevelOne.name.replaceAll("\\u3001", "\n"));
			// Every other row is reset to unselected and transparent, which a recycled view needs
			// if it was earlier the selected row.
			textView.setSelected(selected == position);
			textView.setBackgroundResource(selected == position ? R.drawable.selected : R.drawable.transparent);
		}
		return textView;
	}

	public void setSelected(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return selected;
	}
}
