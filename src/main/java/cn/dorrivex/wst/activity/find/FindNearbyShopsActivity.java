/*
 * Lists shops near the device in pages of ten and loads the next page when the list is pulled from
 * the end. After LocationHelper reports a position, page 0 is requested. Each reply sets total and
 * the shops are saved through DBHelper. refreshView then appends DBHelper.getNearbyShop() to the
 * adapter before loaded() lets the handler close the loading dialog and the pull indicator.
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
import cn.dorrivex.wst.activity.home.ShopDetailActivity;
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

public class FindNearbyShopsActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	@ViewInject(R.id.list_shops)
	private PullToRefreshListView list_shops;

	private FindNearAdapter adapter;
	private int pageIndex = 0;
	private int pageSize = 10;
	private double longitude, latitude;
	private LoadingDialog dialog;
	/**
	 * Shop count reported by the server; onRefresh fetches another page only while the adapter
	 * holds fewer rows than this.
	 */
	private long total;
	/**
	 * Bound to the main thread when the activity is created; its message ends both the dialog and
	 * any pull in progress.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.cancel();
			list_shops.onRefreshComplete();
		}
	};

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_find_near_by_shops;
	}

	@Override
	protected void initialize(Bundle bundle) {
		super.initialize(bundle);
		setTitleText(R.string.titlebar_near_shop).showBackButton();

		dialog = LoadingDialog.getInstance(this);
		// Begins empty; addData appends each page, so rows accumulate.
		adapter = new FindNearAdapter(this, null);

		list_shops.setAdapter(adapter);
		list_shops.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list_shops.setOnRefreshListener(this);

		dialog.show();

		loadCoordinate();
	}

	private void loadCoordinate() {
		LocationHelper.getLocation(this, new LocationHelper.OnLocationListener() {
			@Override
			public void onLoaction(double longitude, double latitude) {
				FindNearbyShopsActivity.this.longitude = longitude;
				FindNearbyShopsActivity.this.latitude = latitude;
				refreshData();
			}
		});
	}

	private void refreshData() {
		HttpHelper.findNearbyShops(longitude, latitude, pageIndex, pageSize,
				getRequestCallBack());
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				// The dialog is closed here right away, and again when the handler runs after
				// refreshView.
				dialog.cancel();
				total = result.optLong("Total", 0);
				DBHelper.saveNearbyShop(result.optJSONArray("Shops"));
				refreshView();
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003) {
					showNetworkFailureDialog();
				}
				// false clears stored nearby shops (markets pass true). The next pull asks for the
				// failed page again.
				DBHelper.clearNearby(false);
				if (pageIndex > 0)
					pageIndex--;
				dialog.cancel();
				// Unlike the markets screen, a failure also goes through refreshView, appending
				// whatever DBHelper.getNearbyShop() returns after the clear.
				refreshView();
			}
		};
	}

	@OnItemClick(R.id.list_shops)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ShopDetailActivity.class);
		intent.putExtra("id", String.valueOf(id));
		startActivity(intent);
	}

	private void refreshView() {
		adapter.addData(DBHelper.getNearbyShop());
		loaded();
	}

	private void loaded() {
		handler.sendEmptyMessageDelayed(0, 40);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// With total 12 and pageSize 10, page 0 gives 10 rows and one pull loads page 1 for 12
		// rows. A further pull only ends the indicator and shows the loaded toast.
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
