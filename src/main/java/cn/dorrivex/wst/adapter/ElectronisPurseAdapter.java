/*
 * Binds electronic wallet records into the account record row: time, remarks, income, outgo and
 * the balance after the entry.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;

import cn.dorrivex.wst.dao.ElectronisPurse;
import cn.dorrivex.wst.helper.StringHelper;

import java.util.ArrayList;

/**
 * 电子钱包记录列表
 */
public class ElectronisPurseAdapter extends AccountRecordAdapter<ElectronisPurse> {

	public ElectronisPurseAdapter(Context context, ArrayList<ElectronisPurse> data) {
		super(context, data);
	}

	@Override
	protected void bindView(Holder holder, ElectronisPurse item) {
		holder.text_time.setText(item.HappenTime);
		holder.text_remarks.setText(item.Remarks);
		// Income and outgo always get an explicit sign, so a zero still shows as "+" or "-"
		// followed by the formatted amount.
		holder.text_gain.setText("+" + StringHelper.formatMoney(item.Income));
		holder.text_consume.setText("-" + StringHelper.formatMoney(item.Outgo));
		// The extra field holds the balance.
		holder.text_extra.setText("余额：" + StringHelper.formatMoney(item.Balance));
	}
}
