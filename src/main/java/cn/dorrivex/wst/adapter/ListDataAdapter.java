/*
 * Holds the paged list data for its subclasses. It counts and returns items from one list that may
 * be null. setData replaces the list, and addData appends a page. Both methods notify the view so
 * that it redraws.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 分页列表适配器的公共部分：数据可为 null，setData 替换，addData 追加
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

	protected Context context;
	/**
	 * The list is held by reference, not copied, and addData appends to it.
	 */
	private ArrayList<T> data;

	public ListDataAdapter(Context context, ArrayList<T> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data == null ? null : data.get(position);
	}

	public void setData(ArrayList<T> data) {
		// Passing null empties the view, because getCount then returns 0.
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Appends a page. A null page adds nothing (GlobalMarketSearchActivity may pass one).
	 */
	public void addData(ArrayList<T> data) {
		// The list is created on the first append, so the first page may arrive while the data is
		// still null.
		if (this.data == null) {
			this.data = new ArrayList<T>();
		}
		if (data != null) {
			this.data.addAll(data);
		}
		notifyDataSetChanged();
	}
}
