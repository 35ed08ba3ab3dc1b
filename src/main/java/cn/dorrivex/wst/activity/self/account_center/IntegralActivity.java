/*
 * Shows the signed-in user's points records a page at a time, with the current points total above
 * the list. Each successful response sets the points total and the total row count, and saves that
 * page's records through DBHelper. refreshView then reads them back into the adapter. Pulling up
 * at the list end makes onRefresh fetch the next page until the adapter holds total rows. Every
 * path ends in loaded, which closes the dialog and refresh indicator and sets the empty-state
 * text.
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
import cn.dorrivex.wst.adapter.IntegralAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.HttpHelper.CallBack;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshBase.Mode;
import cn.dorrivex.wst.widget.PullToRefreshBase.OnRefreshListener;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class IntegralActivity extends BaseActivity implements OnRefreshListener<ListView> {

	@ViewInject(R.id.text_total)
	private TextView text_total;
	@ViewInject(R.id.text_not_record)
	private TextView text_not_record;
	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;
	private LoadingDialog dialog;
	private IntegralAdapter adapter;
	private long total;// 总行数
	private int pageIndex = 0;// 页索引
	private int pageSize = 10;// 每页行数
	private double currentScore;// 当前积分

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_records_consumption;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.titlebar_integral).showBackButton();
		dialog = LoadingDialog.getInstance(this);
		adapter = new IntegralAdapter(this, null);

		// Only a pull at the bottom of the list fires onRefresh, so it works as "load more".
		listview.setMode(Mode.PULL_FROM_END);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(this);

		// currentScore is still 0.0 here, so that value shows until the first response.
		text_total.setText(getString(R.string.format_current_integral, currentScore));
		dialog.show();
		loadData();
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		String userId = application.account.UserId;
		HttpHelper.getScore(userId, pageIndex, pageSize, getRequestCallBack());
	}

	/**
	 * @return 请求回调
	 */
	private CallBack<JSONObject> getRequestCallBack() {

		return new CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String message) {
				// onRefresh compares against total; without a Total key it is 0 and every later
				// pull only shows the loaded toast.
				total = result.optLong("Total", 0);
				currentScore = result.optDouble("CurrentScore");
				// refreshView reads these records back with getIntegral before adding them to the
				// adapter.
				DBHelper.saveIntegral(result.optJSONArray("Records"));
				refreshView();
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003)
					showNetworkFailureDialog();
				DBHelper.clearIntegral();
				// The next pull asks for the failed page again.
				if (pageIndex > 0)
					pageIndex--;
				loaded();
			}
		};

	}

	/**
	 * 刷新View
	 */
	private void refreshView() {
		text_total.setText(getString(R.string.format_current_integral, currentScore));
		adapter.addData(DBHelper.getIntegral());
		loaded();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example with pageSize 10 and total 15, if each page adds 10 rows: count 10 fetches page
		// 1; at 15 the toast shows instead.
		if (adapter.getCount() < total) {
			pageIndex++;
			loadData();
		} else {
			loaded();
			Toast.makeText(this, R.string.toast_loaded, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created on the thread that builds the activity, so closing runs on that thread's looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.cancel();
			listview.onRefreshComplete();
		};
	};

	/**
	 * 一组加载完成后的额外操作
	 */
	private void loaded() {
		// The closing happens 40 ms later through the handler, not now.
		handler.sendEmptyMessageDelayed(0, 40);
		// The empty-state text shows only while the adapter has no rows.
		text_not_record.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

}
