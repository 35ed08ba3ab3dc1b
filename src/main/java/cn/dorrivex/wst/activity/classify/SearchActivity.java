/*
 * Searches goods in one category id, sorts them, and narrows them with filters chosen in a
 * right-hand drawer. Each search goes to HttpHelper.search, and on success the goods and filters
 * are stored through DBHelper. refreshView then rebuilds both lists from the database, so the
 * screen draws from stored data, not from the response. mFilters is shared state: refreshView
 * fills it, onActivityResult edits a filter's KeyValue, and makeFilters turns it into the query
 * string.
 */
package cn.dorrivex.wst.activity.classify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.activity.home.OverseasGoodsDetailActivity;
import cn.dorrivex.wst.adapter.FilterAdapter;
import cn.dorrivex.wst.adapter.GoodsAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.constant.OrderBy;
import cn.dorrivex.wst.dao.Filter;
import cn.dorrivex.wst.dao.Goods;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.StaggeredGridView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	@ViewInject(R.id.drawer_layout)
	private DrawerLayout drawer_layout;
	@ViewInject(R.id.list_filter)
	private ListView list_filter;
	@ViewInject(R.id.list_commodity)
	private StaggeredGridView list_commodity;

	@ViewInject(R.id.filter_sales)
	private RadioButton filter_sales;
	@ViewInject(R.id.filter_price)
	private RadioButton filter_price;
	@ViewInject(R.id.filter_collect)
	private RadioButton filter_collect;
	@ViewInject(R.id.filter_putontime)
	private RadioButton filter_putontime;

	@ViewInject(R.id.text_goods_space)
	private TextView text_goods_space;

	private List<Filter> mFilters;
	private OrderBy mOrderBy = OrderBy.DEFAULT;
	/**
	 * pageIndex is never changed in this class, so every search requests page 0.
	 */
	private int pageIndex = 0;

	private String id;
	private boolean isOverseas;
	private LoadingDialog dialog;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_search;
	}

	@Override
	public void initialize(Bundle bundle) {
		super.initialize(bundle);

		String title = getIntent().getStringExtra("title");
		setTitleText(title).showBackButton()
				.showTextMenu(R.string.btn_filter, getFilterListener());

		id = getIntent().getStringExtra("id");
		isOverseas = getIntent().getBooleanExtra("isOverseas", false);

		dialog = LoadingDialog.getInstance(this);

		// This listener picks a detail screen for each goods item; the drawer's filter list uses
		// the annotated onItemClick below instead.
		list_commodity.setOnItemClickListener(getItemClickListener());

		filter_sales.setOnClickListener(orderByClick);
		filter_price.setOnClickListener(orderByClick);
		filter_collect.setOnClickListener(orderByClick);
		filter_putontime.setOnClickListener(orderByClick);

		// performClick runs orderByClick, which sets DEFAULT ordering and starts the first search.
		// refreshView below then shows whatever is already stored for this id until the response
		// arrives.
		filter_sales.performClick(); // 调用第一次

		refreshView();
	}

	private AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Goods item = (Goods) parent.getAdapter().getItem(position);
				// 市场 1142 为海外商品
				boolean isOverseas = item.MarketId == 1142;
				Class<?> c = isOverseas ? OverseasGoodsDetailActivity.class
						: CommodityDetailActivity.class;
				Intent intent = new Intent(getApplicationContext(), c);
				intent.putExtra("id", String.valueOf(id));
				startActivity(intent);
			}
		};
	}

	public View.OnClickListener orderByClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.filter_sales:
				mOrderBy = OrderBy.DEFAULT;
				break;

			case R.id.filter_price:
				// Price toggles its direction. From any other order the first tap gives PRICEASC
				// and leaves the button unselected, the second gives PRICEDESC and selects it, and
				// the third returns to PRICEASC.
				mOrderBy = mOrderBy == OrderBy.PRICEASC ? OrderBy.PRICEDESC
						: OrderBy.PRICEASC;
				v.setSelected(mOrderBy == OrderBy.PRICEDESC);
				break;

			case R.id.filter_collect:
				mOrderBy = OrderBy.COLLECT;
				break;

			case R.id.filter_putontime:
				mOrderBy = OrderBy.PUTONTIME;
				break;

			default:
				break;
			}

			search(); // 排序的位置已经改变，重新搜索
		}
	};

	private View.OnClickListener getFilterListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT))
					drawer_layout.closeDrawer(Gravity.RIGHT);
				else
					drawer_layout.openDrawer(Gravity.RIGHT);
			}
		};
	}

	@OnClick({ R.id.text_clear_filter, R.id.text_confirm })
	public void onClick(View v) {
		switch (v.getId()) {
		// text_confirm has no case: it only closes the drawer and searches with the current
		// filters. Clearing discards the in-memory list, including KeyValue changes from
		// onActivityResult, and reads it again from DBHelper.
		case R.id.text_clear_filter:
			mFilters = DBHelper.getFilters(id);
			break;
		}

		drawer_layout.closeDrawer(Gravity.RIGHT);
		search();
	}

	public void search() {
		dialog.show();
		HttpHelper.search(id, makeFilters(), mOrderBy.toString(), pageIndex,
				isOverseas, getSearchRequestCallback()); // isOverseas 为false表示国内商品
	}

	@OnItemClick(R.id.list_filter)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("SearchActivity.onItemClick");
		FilterAdapter adapter = (FilterAdapter) parent.getAdapter();
		Intent intent = new Intent(this, FilterEnumActivity.class);
		intent.putExtra("EnumName", adapter.getItem(position).EnumName);
		// The list position doubles as the request code so onActivityResult can find the same
		// Filter with mFilters.get(requestCode). This relies on the adapter rows being in mFilters
		// order.
		startActivityForResult(intent, position);
	}

	private HttpHelper.CallBack<JSONObject> getSearchRequestCallback() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				DBHelper.saveGoods(result.optJSONArray("Goods"), id);
				DBHelper.saveFilters(result.optJSONArray("Filters"), id);
				refreshView();
				dialog.cancel();
			}

			@Override
			public void onFailure(int code, String msg) {
				// Failure code 1003 also shows the network-failure dialog. Any failure then clears
				// the stored goods for this id, so refreshView shows the empty placeholder.
				if (code == 1003) {
					showNetworkFailureDialog();
				}
				dialog.cancel();
				DBHelper.clearGoods(id);
				refreshView();
			}
		};
	}

	public void refreshView() {
		// Filters are reloaded only when the list is null or empty, so keys the user picked
		// survive later refreshes.
		if (mFilters == null || mFilters.size() == 0)
			mFilters = DBHelper.getFilters(id);
		list_filter.setAdapter(new FilterAdapter(this, mFilters));
		// Goods are read from the database for this id and the current mOrderBy; the placeholder
		// text shows only when none are found.
		ArrayList<Goods> queryGoods = DBHelper.getGoodses(id, mOrderBy);
		text_goods_space.setVisibility(queryGoods.size() == 0 ? View.VISIBLE
				: View.GONE);
		list_commodity.setAdapter(new GoodsAdapter(this, queryGoods));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("id", id);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		id = savedInstanceState.getString("id");
	}

	/**
	 * 生成过滤条件 CountryType:123$BrandId:357
	 */
	public String makeFilters() {
		StringBuffer buffer = new StringBuffer();
		// Each filter adds "$EnumName:KeyValue", and substring(1) drops the leading "$". For
		// example, filters CountryType=123 and BrandId=357 build "$CountryType:123$BrandId:357",
		// which is returned without its first character. With no filters the result is an empty
		// string.
		if (mFilters != null && mFilters.size() > 0) {
			for (Filter filter : mFilters) {
				buffer.append(String.format("$%s:%s", filter.EnumName,
						filter.KeyValue));
			}
			return buffer.substring(1);
		} else
			return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			int enumKey = data.getIntExtra("EnumKey", -1);
			// The chosen key is only written to the in-memory Filter and shown by refreshing the
			// adapter; the next search picks it up through makeFilters.
			Filter filter = mFilters.get(requestCode);
			filter.KeyValue = enumKey;
			BaseAdapter adapter = (BaseAdapter) list_filter.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}
}
