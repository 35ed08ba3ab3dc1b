/*
 * Binds suggestion records into the shared service record row, showing the order id, time, type,
 * status and detail text.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.RecommendRecord;
import cn.dorrivex.wst.helper.NumberFormatHelper;

import java.util.ArrayList;

/**
 * 建议记录列表
 */
public class RecommendRecordsAdapter extends ServiceRecordAdapter<RecommendRecord> {

	public RecommendRecordsAdapter(Context context, ArrayList<RecommendRecord> data) {
		super(context, data);
	}

	@Override
	public long getItemId(int position) {
		RecommendRecord item = getItem(position);
		// The record's Id is the row id, and -1 means there is no record.
		return item == null ? -1 : item.Id;
	}

	@Override
	protected void bindView(Holder holder, RecommendRecord item) {
		// Order id and time reuse the complaint formats; only the type and status use formats of
		// their own.
		holder.text_order_id.setText(context.getString(R.string.format_complaint_id, String.valueOf(item.OrderId)));
		holder.text_time.setText(context.getString(R.string.format_complaint_time, item.CreateTime));
		// SuggestionType is parsed to an index into the same complaint_type array that complaints
		// use.
		holder.text_type.setText(context.getString(R.string.format_recommend_type, types[NumberFormatHelper.parseInt(item.SuggestionType)]));
		holder.text_status.setText(context.getString(R.string.format_recommend_status, getStatus(item.Status)));
		holder.text_detail.setText(item.Detail);
	}
}
