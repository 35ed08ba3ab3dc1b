/*
 * Binds consumption records into the account record row. Each row shows the time, remarks, amount
 * spent and order number.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;

import cn.dorrivex.wst.dao.RecordsConsumption;
import cn.dorrivex.wst.helper.StringHelper;

import java.util.ArrayList;

/**
 * 消费记录列表
 */
public class RecordsConsumptionAdapter extends AccountRecordAdapter<RecordsConsumption> {

	public RecordsConsumptionAdapter(Context context, ArrayList<RecordsConsumption> data) {
		super(context, data);
	}

	@Override
	protected void bindView(Holder holder, RecordsConsumption item) {
		holder.text_time.setText(item.ConsumptionTime);
		holder.text_remarks.setText(item.Remarks);
		// There is no gain for a purchase, so that column is hidden.
		holder.text_gain.setVisibility(View.GONE);
		// The amount has no sign prefix.
		holder.text_consume.setText(StringHelper.formatMoney(item.Amount));
		// The extra field holds the order number.
		holder.text_extra.setText("订单号：" + item.OrderId);
	}
}
