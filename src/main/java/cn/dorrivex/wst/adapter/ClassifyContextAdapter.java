/*
 * Drives an expandable list of second-level catalogues in which every group has exactly one child
 * row, a grid of that group's third-level entries served by ClassifyChildAdapter. Group headers
 * are text views that open their own group each time they are drawn. Grids are built lazily and
 * cached by group position, so they are not rebuilt on later redraws. A tap on a grid cell is
 * forwarded to the listener given through setOnChildClickListener, with the cell's position passed
 * as the child position.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.CataloguesLevelTwo;
import cn.dorrivex.wst.dao.LevelThree;

import java.util.ArrayList;

/**
 * 分类ExpandableListView Adapter
 * 
 */
public class ClassifyContextAdapter extends BaseExpandableListAdapter {
	private ArrayList<CataloguesLevelTwo> data;
	/**
	 * Each group's grid, cached under its group position.
	 */
	private SparseArray<GridView> gridViews;
	private Context mContext;
	private ExpandableListView.OnChildClickListener listener;
	/**
	 * Handed on to each ClassifyChildAdapter to choose its cell layout.
	 */
	private boolean isOverseas;

	public ClassifyContextAdapter(Context context, ArrayList<CataloguesLevelTwo> data) {
		this(context, data, false);
	}
	
	public ClassifyContextAdapter(Context context, ArrayList<CataloguesLevelTwo> data, boolean isOverseas) {
		mContext = context;
		this.data = data;
		gridViews = new SparseArray<GridView>();
		this.isOverseas = isOverseas;
	}

	@Override
	public int getGroupCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child, because the whole third-level list lives in a single grid row.
		return 1;
	}

	@Override
	public CataloguesLevelTwo getGroup(int groupPosition) {
		return data == null ? null : data.get(groupPosition);
	}

	@Override
	public LevelThree getChild(int groupPosition, int childPosition) {
		CataloguesLevelTwo catalogue = getGroup(groupPosition);
		// Indexes the group's third-level list directly; with one child row the list only asks for
		// position 0.
		return catalogue != null && catalogue.levelThrees != null ? catalogue.levelThrees.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are all 0, and hasStableIds reports false to match.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		LevelThree levelThree = getChild(groupPosition, childPosition);
		return levelThree == null ? 0 : levelThree.levelThreeId;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The cast assumes the group layout's root is a TextView.
		TextView group = (TextView) convertView;
		if (group == null) {
			group = (TextView) View.inflate(mContext, R.layout.view_classify_group, null);
		}
		CataloguesLevelTwo catalog = getGroup(groupPosition);
		if (catalog != null) {
			group.setText(catalog.levelTwoName);
		}
		((ExpandableListView) parent).expandGroup(groupPosition);
		return group;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable by the list; clicks reach the caller through the grid's
		// item listener instead.
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// childPosition and convertView are ignored, and the cached grid for the group is
		// returned.
		return getView(groupPosition, parent);
	}

	public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
		this.listener = listener;
		notifyDataSetChanged();
	}

	/**
	 * The cache is keyed only by group position and never cleared, so a grid keeps the child
	 * adapter and list it was first built with.
	 */
	public GridView getView(final int groupPosition, final ViewGroup parent) {
		GridView gridView = gridViews.get(groupPosition);
		// A group without a grid yet gets one built and cached.
		if (gridView == null) {
			gridView = (GridView) View.inflate(mContext, R.layout.view_classify_child, null);
		      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterParent, View view, int position, long id) {
					 // The listener field is read at tap time, so a listener set after the grid
					 // was built still receives taps; the third cell, for example, arrives as
					 // childPosition 2.
					 listener.onChildClick((ExpandableListView) parent, view, groupPosition,
					 position, id);
				}
			});
			CataloguesLevelTwo catalog = getGroup(groupPosition);
			// The group must exist here, since its levelThrees list is read without a null check
			// and shared by reference with the child adapter.
			ClassifyChildAdapter childAdapter = new ClassifyChildAdapter(mContext, catalog.levelThrees, isOverseas);	
			gridView.setAdapter(childAdapter);
			gridViews.put(groupPosition, gridView);
		}
		return gridView;
	}
}
