/*
 * Lists markets near the device, ten per page, and loads more when the user pulls from the end of
 * the list. initialize shows the loading dialog and asks LocationHelper for a position; the
 * location callback stores it and requests page 0. Each successful reply records Total, saves the
 * markets through DBHelper, and appends what DBHelper returns to the adapter. Every path ends in
 * loaded(), which lets the handler close the dialog and the pull indicator.
 */
package cn.dorrivex.wst.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.MarketDetailsActivity;
import cn.dorrivex.wst.adapter.FindNearAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.LocationHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import org.json.JSONObject;

public class FindNearbyMarketsActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	@ViewInject(R.id.list_markets)
	private PullToRefreshListView list_markets;

	private FindNearAdapter adapter;
	private int pageIndex = 0;
	private int pageSize = 10;
	private double longitude, latitude;
	private LoadingDialog dialog;
	/**
	 * Total count reported by the server; it is compared with adapter.getCount() to decide whether
	 * another page exists.
	 */
	private long total;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. It ends both the
	 * initial load and a pull.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.cancel();
			list_markets.onRefreshComplete();
		}
	};

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_find_near_by_markets;
	}

	@Override
	protected void initialize(Bundle bundle) {
		super.initialize(bundle);
		setTitleText(R.string.titlebar_near_market).showBackButton();

		dialog = LoadingDialog.getInstance(this);
		// Starts with no data; rows arrive only through addData, which appends each page.
		adapter = new FindNearAdapter(this, null);

		list_markets.setAdapter(adapter);
		// Only pulling up from the end triggers onRefresh, which is used for paging, not for
		// reloading.
		list_markets.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list_markets.setOnRefreshListener(this);

		dialog.show();

		loadCoordinate();
	}

	private void loadCoordinate() {
		LocationHelper.getLocation(this, new LocationHelper.OnLocationListener() {
			@Override
			public void onLoaction(double longitude, double latitude) {
				FindNearbyMarketsActivity.this.longitude = longitude;
				FindNearbyMarketsActivity.this.latitude = latitude;
				refreshData();
			}
		});
	}

	private void refreshData() {
		HttpHelper.findNearbyMarkets(longitude, latitude, pageIndex, pageSize,
				getRequestCallBack());
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				total = result.optLong("Total", 0);
				DBHelper.saveNearbyMarket(result.optJSONArray("Markets"));
				refreshView();
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003) {
					showNetworkFailureDialog();
				}
				// true clears stored nearby markets (shops pass false). The adapter keeps the rows
				// it already has, and the next pull asks for the failed page again.
				DBHelper.clearNearby(true);
				if (pageIndex > 0)
					pageIndex--;
				loaded();
			}
		};
	}

	@OnItemClick(R.id.list_markets)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, MarketDetailsActivity.class);
		intent.putExtra("id", String.valueOf(id));
		startActivity(intent);
	}

	private void refreshView() {
		adapter.addData(DBHelper.getNearbyMarket());
		loaded();
	}

	private void loaded() {
		// Closing is posted 40 ms later through the handler instead of running inside the current
		// callback.
		handler.sendEmptyMessageDelayed(0, 40);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: with Total 25 and pageSize 10, pages 0 to 2 fill 25 rows. The next pull finds
		// 25 not below 25, so it only ends the pull and shows the loaded toast.
		if (adapter.getCount() < total) {
			pageIndex++;
			refreshData();
		} else {
			loaded();
			Toast.makeText(this, R.string.toast_loaded, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
