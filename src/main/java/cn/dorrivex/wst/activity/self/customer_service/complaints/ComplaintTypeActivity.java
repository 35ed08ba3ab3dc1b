/*
 * Lets the user pick a complaint type from the complaint_type string array in a plain list without
 * refresh. The chosen label goes back to the caller under "type" with RESULT_OK, and the screen
 * closes.
 */
package cn.dorrivex.wst.activity.self.customer_service.complaints;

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
 * 投诉类型
 */
public class ComplaintTypeActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;

    private String[] types;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        setTitleText(R.string.titlebar_complaint_type).showBackButton();

        types = getResources().getStringArray(R.array.complaint_type);

        //不开启下拉刷新
        listview.setMode(PullToRefreshBase.Mode.DISABLED);

        listview.setAdapter(new ArrayAdapter<String>(this, R.layout.view_select_item, types));
    }

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_select_listview;
    }

    @OnItemClick(R.id.listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The tapped position is reduced by one before indexing, so position 1 returns types[0];
        // this must match the row positions the list view reports.
        intent.putExtra("type", types[position - 1]);
        setResult(RESULT_OK, intent);
        finish();
    }

}
