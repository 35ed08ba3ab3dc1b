/*
 * Supplies PullToRefreshBase with a ListView whose first and last rows hold the header and footer
 * indicators. It answers the at-top and at-bottom checks from the visible children, and passes
 * adapter and item-click setup through to that ListView.
 */
package cn.dorrivex.wst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView.
 * 内部 ListView 的第一行是下拉提示条 (header)，所以 onItemClick 的 position 比 adapter 下标大 1，
 * parent.getAdapter() 是 HeaderViewListAdapter.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// 提示条不可点
		listView.addHeaderView(headerLayout, null, false);
		listView.addFooterView(footerLayout, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// Position 0 is the header row itself, so at top means that row is visible and not
		// scrolled above the top padding. An empty list counts as ready.
		return listView.getChildCount() == 0
				|| listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		int count = listView.getChildCount();
		// getCount includes the header and footer, so with 20 items the last position is 21, the
		// footer row.
		return count == 0
				|| listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	protected void scrollToEnd() {
		ListView listView = getRefreshableView();
		listView.setSelection(listView.getCount() - 1);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** 交给内部 ListView，回调的 parent 也是它 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
