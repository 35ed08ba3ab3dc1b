/*
 * Shared row handling for the complaint and suggestion lists. getView recycles one
 * item_service_record row and passes it to the subclass's bindView. The class also provides the
 * type names and the status text that subclasses use.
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
 * 投诉、建议记录列表的公共部分：同一行布局，类型名取自 R.array.complaint_type
 */
public abstract class ServiceRecordAdapter<T> extends ListDataAdapter<T> {

	/** Indexed by the record's type number, as in the detail screens. */
	protected String[] types;

	public ServiceRecordAdapter(Context context, ArrayList<T> data) {
		super(context, data);
		// The type names are read once per adapter, not once per row.
		types = context.getResources().getStringArray(R.array.complaint_type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_service_record, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		T item = getItem(position);
		// A null item leaves the recycled row showing its old text.
		if (item != null) {
			bindView(holder, item);
		}
		return convertView;
	}

	/**
	 * Subclasses fill all five views of each row.
	 */
	protected abstract void bindView(Holder holder, T item);

	/**
	 * 10 待回复，20 已回复，其余已关闭（与详情页相同）
	 */
	protected static String getStatus(int status) {
		// For example, status 10 gives "待回复" and 20 gives "已回复", while 0, 30 or any other value
		// gives "已关闭".
		switch (status) {
		case 10:
			return "待回复";
		case 20:
			return "已回复";
		default:
			return "已关闭";
		}
	}

	public static class Holder {
		@ViewInject(R.id.text_order_id)
		public TextView text_order_id;

		@ViewInject(R.id.text_time)
		public TextView text_time;

		@ViewInject(R.id.text_type)
		public TextView text_type;

		@ViewInject(R.id.text_status)
		public TextView text_status;

		@ViewInject(R.id.text_detail)
		public TextView text_detail;
	}
}
