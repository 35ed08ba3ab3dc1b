/*
 * Binds complaint records into the shared service record row. Each row shows the order id, the
 * time, the type name, the status text and the detail text, each through its own string format.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.ComplaintRecord;
import cn.dorrivex.wst.helper.NumberFormatHelper;

import java.util.ArrayList;

/**
 * 投诉记录列表
 */
public class ComplaintRecordsAdapter extends ServiceRecordAdapter<ComplaintRecord> {

	public ComplaintRecordsAdapter(Context context, ArrayList<ComplaintRecord> data) {
		super(context, data);
	}

	@Override
	public long getItemId(int position) {
		ComplaintRecord item = getItem(position);
		// The record's Id is the row id, and -1 means there is no record.
		return item == null ? -1 : item.Id;
	}

	@Override
	protected void bindView(Holder holder, ComplaintRecord item) {
		holder.text_order_id.setText(context.getString(R.string.format_complaint_id, String.valueOf(item.OrderId)));
		holder.text_time.setText(context.getString(R.string.format_complaint_time, item.CreateTime));
		// ComplainType is text that is parsed to an index into the complaint_type array; for
		// example "2" selects types[2].
		holder.text_type.setText(context.getString(R.string.format_complaint_type, types[NumberFormatHelper.parseInt(item.ComplainType)]));
		// Status 10 and 20 get their own words, and every other status reads as closed.
		holder.text_status.setText(context.getString(R.string.format_complaint_status, getStatus(item.Status)));
		holder.text_detail.setText(item.Detail);
	}
}
