/*
 * Binds WSB records into the account record row: time, remarks, gained and spent WSB, and the
 * balance afterwards.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;

import cn.dorrivex.wst.dao.WSBRecords;
import cn.dorrivex.wst.helper.StringHelper;

import java.util.ArrayList;

/**
 * WSB使用记录列表
 */
public class WSBRecordsAdapter extends AccountRecordAdapter<WSBRecords> {

	public WSBRecordsAdapter(Context context, ArrayList<WSBRecords> data) {
		super(context, data);
	}

	@Override
	protected void bindView(Holder holder, WSBRecords item) {
		holder.text_time.setText(item.HappenTime);
		holder.text_remarks.setText(item.Remarks);
		// Both amounts always show their sign, even when they are zero.
		holder.text_gain.setText("+" + StringHelper.formatMoney(item.GainWSB));
		holder.text_consume.setText("-" + StringHelper.formatMoney(item.ConsumeWSB));
		// The extra field holds the WSB balance.
		holder.text_extra.setText("余额：" + StringHelper.formatMoney(item.Balance));
	}
}
