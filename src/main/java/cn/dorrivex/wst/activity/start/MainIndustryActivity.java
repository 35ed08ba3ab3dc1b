/*
 * Shows the main-industry string array as a non-refreshable pick list and hands the tapped entry
 * back to the caller. initialize loads the array into the datas field and binds it to an
 * ArrayAdapter. The item-click handler reads the same array, puts the choice under the "data"
 * extra with RESULT_OK, and closes the screen.
 */
package cn.dorrivex.wst.activity.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

/**
 * 主营行业
 *
 */
public class MainIndustryActivity extends BaseActivity {
	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;

	private String[] datas;
	@Override
	public int getReslayoutResID() {
		return R.layout.activity_select_listview;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.titlebar_main_industry).showBackButton();
		datas = getResources().getStringArray(R.array.main_industry);
		listview.setMode(PullToRefreshBase.Mode.DISABLED);
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.view_select_item, datas));
	}

	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The click position is one higher than the array index, so position 1 returns datas[0]
		// and position 3 returns datas[2].
		intent.putExtra("data", datas[position - 1]);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
