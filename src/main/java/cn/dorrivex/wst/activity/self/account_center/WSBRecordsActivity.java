/*
 * Shows a paged list of WSB spending records and the current WSB balance. Each page is fetched by
 * HttpHelper.getWSBRecords, written into DBHelper, then read back from DBHelper and added to the
 * adapter by refreshView. The pageIndex, total and currentWSB fields are shared between the
 * pull-up handler and the request callbacks. loaded() ends the spinner and the pull indicator
 * through the handler, and shows or hides the empty-record label.
 */
package cn.dorrivex.wst.activity.self.account_center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.WSBRecordsAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.HttpHelper.CallBack;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshBase.Mode;
import cn.dorrivex.wst.widget.PullToRefreshBase.OnRefreshListener;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WSB消费记录
 */
public class WSBRecordsActivity extends BaseActivity implements OnRefreshListener<ListView> {
	
	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;
	
	@ViewInject(R.id.text_total)
	private TextView text_total;
	
	@ViewInject(R.id.text_not_record)
	private TextView text_not_record;
	
	private WSBRecordsAdapter adapter;
	
	private LoadingDialog dialog;
	
	/**
	 * Balance from the last successful response. It is 0 until then, so the header first shows the
	 * formatted zero.
	 */
	private double currentWSB;
	
	private int pageIndex = 0;
	
	private int pageSize = 10;
	
	/**
	 * Record count reported by the server. onRefresh compares it with the adapter count to decide
	 * whether another page exists.
	 */
	private long total;
	
	@Override
	public int getReslayoutResID() {
		return R.layout.activity_records_consumption;
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.titlebar_money_wsb)
			.showBackButton();
		dialog = LoadingDialog.getInstance(this);
		adapter = new WSBRecordsAdapter(this, null);
		// Only pulling from the end is enabled, so the list can load more but cannot reload from
		// the top.
		listview.setMode(Mode.PULL_FROM_END);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(this);
		text_total.setText(getString(R.string.format_current_wsb, currentWSB));
		dialog.show();
		loadData();
	}
	
	public void loadData() {
		String userId = BaseApplication.account.UserId;
		HttpHelper.getWSBRecords(userId, pageIndex, pageSize , getRequestCallBack());
	}
	
	/**
	 * Runs on the main looper after loaded() posts to it, and closes the first-load dialog and the
	 * pull indicator together.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.cancel();
			listview.onRefreshComplete();
		};
	};
	
	private CallBack<JSONObject> getRequestCallBack() {
		return new CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				// A missing Total becomes 0, so the next pull-up reports everything as loaded.
				total = result.optLong("Total", 0);
				JSONArray array = result.optJSONArray("Records");
				DBHelper.saveWSBRecords(array);
				currentWSB = result.optDouble("CurrentWSB");
				refreshView();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003) {
					showNetworkFailureDialog();
				}
				DBHelper.clearWSBRecords();
				// The next pull asks for the failed page again.
				if (pageIndex > 0)
					pageIndex--;
				refreshView();
			}
		};
	}
	
	private void refreshView() {
		text_total.setText(getString(R.string.format_current_wsb, currentWSB));
		adapter.addData(DBHelper.getWSBRecords());
		loaded();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example with total 25 and pageSize 10: after pages 0 and 1 the count is 20, so pageIndex
		// becomes 2. Once the count reaches 25, the next pull only shows the loaded toast.
		if (adapter.getCount() < total) {
			pageIndex++;
			loadData();
		} else {
			loaded();
			Toast.makeText(this, R.string.toast_loaded, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void loaded() {
		// Completion is posted 40 ms later instead of being called inline, including when it comes
		// straight from onRefresh.
		handler.sendEmptyMessageDelayed(0, 40);
		// Checked after addData, so the empty label reflects the rows now in the adapter.
		text_not_record.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

}
