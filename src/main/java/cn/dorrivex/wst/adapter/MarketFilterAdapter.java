/*
 * Shows market and shop filters, taking each displayed value straight from the filter.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;

import cn.dorrivex.wst.dao.Filter;

import java.util.ArrayList;

/**
 * 卖场、商铺过滤条件 Adapter：值直接取 EnumName（由选择页回填），不查数据库
 */
public class MarketFilterAdapter extends FilterAdapter {

	public MarketFilterAdapter(Context context, ArrayList<Filter> filters) {
		super(context, filters);
	}

	@Override
	protected String getValue(Filter filter) {
		// No "全部" fallback here: the row shows EnumName as it is.
		return filter.EnumName;
	}
}
