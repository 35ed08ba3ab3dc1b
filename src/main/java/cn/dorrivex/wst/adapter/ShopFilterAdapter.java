/*
 * Feeds an expandable list with a two-level category tree whose group 0 is a fixed entry with id
 * 0, followed by the groups passed to setData. The constructor calls setData(null), so the list
 * starts with only that fixed entry. Group rows show a right-hand arrow only when the group has
 * second-level children, and child rows show the second-level name. Ids come from the category
 * ids, and hasStableIds relies on them.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.LevelOneCategory;
import cn.dorrivex.wst.dao.LevelTwoCategory;

import java.util.ArrayList;

public class ShopFilterAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ArrayList<LevelOneCategory> levelOneCategorys;
	
	/**
	 * Created once and put back at index 0 by every setData call, so position 0 always maps to
	 * this entry.
	 */
	private LevelOneCategory first;
	
	public ShopFilterAdapter(Context context) {
		mContext = context;
		levelOneCategorys = new ArrayList<LevelOneCategory>();
		first = new LevelOneCategory(0L, "所有商品");
		setData(null);
	}

	@Override
	public int getGroupCount() {
		return levelOneCategorys == null ? 0 : levelOneCategorys.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with a null or empty child list has no children, so it expands to nothing.
		LevelOneCategory group = getGroup(groupPosition);
		return (group == null || group.levelTwoCategorys == null) ? 0 : group.levelTwoCategorys.size();
	}

	@Override
	public LevelOneCategory getGroup(int groupPosition) {
		return levelOneCategorys == null ? null : levelOneCategorys.get(groupPosition);
	}

	@Override
	public LevelTwoCategory getChild(int groupPosition, int childPosition) {
		LevelOneCategory group = getGroup(groupPosition);
		return (group == null || group.levelTwoCategorys == null) ? null : group.levelTwoCategorys.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		LevelOneCategory group = getGroup(groupPosition);
		// These ids are reported as stable, so two groups with the same levelOneCategoryId would
		// look like one item to the list.
		return group == null ? 0 : group.levelOneCategoryId;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		LevelTwoCategory child = getChild(groupPosition, childPosition);
		return child == null ? 0 : child.levelTwoCategoryId;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The cast means the root of text_expandable_group must itself be a TextView.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) View.inflate(mContext, R.layout.text_expandable_group, null);
		} 
		LevelOneCategory group = getGroup(groupPosition);
		if (group != null) {
			textView.setText(group.levelOneCategoryName);
			// Only groups with children get an arrow: up while expanded, down while collapsed.
			// Groups without children have their drawables cleared, so a recycled view does not
			// keep a stale arrow.
			if (group.levelTwoCategorys != null && group.levelTwoCategorys.size() > 0) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isExpanded ? R.drawable.expandable_up : R.drawable.expandable_down, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.text_expandable_child, null);
			// The inner TextView is cached in the tag, so a recycled row skips findViewById.
			textView = (TextView) convertView.findViewById(R.id.text_item);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		LevelTwoCategory child = getChild(groupPosition, childPosition);
		if (child != null) {
			textView.setText(child.levelTwoCategoryName);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void setData(ArrayList<LevelOneCategory> levelOneCategorys) {
		// The list is rebuilt as the fixed entry plus the caller's items. A null argument leaves
		// just the fixed entry. The caller's list object is not kept, so later changes to it show
		// only after another setData call.
		this.levelOneCategorys.clear();
		this.levelOneCategorys.add(first);
		if (levelOneCategorys != null) {
			this.levelOneCategorys.addAll(levelOneCategorys);
		}
		notifyDataSetChanged();
	}
	
}
