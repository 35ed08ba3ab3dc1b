/*
 * Shared row handling for the account record lists. getView inflates or recycles one
 * item_account_record row with its Holder, then hands the row and the record to the subclass's
 * bindView. Each subclass decides which of the five text views it fills or hides.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorrivex.wst.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 账户记录（WSB、电子钱包、积分、消费）列表的公共部分：同一行布局 item_account_record
 */
public abstract class AccountRecordAdapter<T> extends ListDataAdapter<T> {

	public AccountRecordAdapter(Context context, ArrayList<T> data) {
		super(context, data);
	}

	/**
	 * These records carry no id, and no screen reads one; the position stands in.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated and its Holder is injected only when there is nothing to recycle;
		// recycled rows carry their Holder in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_account_record, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		T item = getItem(position);
		// A null record leaves the recycled row showing its old text.
		if (item != null) {
			bindView(holder, item);
		}
		return convertView;
	}

	/**
	 * Subclasses bind every row the same way, so a view that one of them hides stays correctly
	 * hidden on recycled rows.
	 */
	protected abstract void bindView(Holder holder, T item);

	/**
	 * Field names match the ids injected from item_account_record.
	 */
	public static class Holder {
		@ViewInject(R.id.text_time)
		public TextView text_time;

		@ViewInject(R.id.text_remarks)
		public TextView text_remarks;

		@ViewInject(R.id.text_gain)
		public TextView text_gain;

		@ViewInject(R.id.text_consume)
		public TextView text_consume;

		/** 余额或订单号 */
		@ViewInject(R.id.text_extra)
		public TextView text_extra;
	}
}
