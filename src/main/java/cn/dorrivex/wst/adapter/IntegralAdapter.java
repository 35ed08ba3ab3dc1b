/*
 * Binds points records into the account record row, with no balance column.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;

import cn.dorrivex.wst.dao.Integral;

import java.util.ArrayList;

/**
 * 积分记录列表（无余额）
 */
public class IntegralAdapter extends AccountRecordAdapter<Integral> {

	public IntegralAdapter(Context context, ArrayList<Integral> data) {
		super(context, data);
	}

	@Override
	protected void bindView(Holder holder, Integral item) {
		holder.text_time.setText(item.HappenTime);
		holder.text_remarks.setText(item.Remarks);
		// Points are shown as plain numbers, not in money format.
		holder.text_gain.setText("+" + item.GainScore);
		holder.text_consume.setText("-" + item.ConsumeScore);
		// The hidden extra field is never shown again, because every row of this adapter hides it.
		holder.text_extra.setVisibility(View.GONE);
	}
}
