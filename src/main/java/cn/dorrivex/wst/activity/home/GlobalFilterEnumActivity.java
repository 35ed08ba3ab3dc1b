/*
 * Lists one level of the GlobalFilter entries passed in the "data" extra and returns the tapped
 * entry's index to the caller. The "type" extra picks the level, and the result carries the
 * entry's own position field and echoes type, so the caller knows which list that index belongs
 * to.
 */
package cn.dorrivex.wst.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.GlobalFilterEnumAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.GlobalFilter;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class GlobalFilterEnumActivity extends BaseActivity {

    @ViewInject(R.id.list_filter_enum)
    private ListView list_filter_enum;

    private int type;
    private List<GlobalFilter> filters;
    private int level = 1;
    private ArrayList<Long> ids;
    private List<GlobalFilter> data;
    private int position;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_filter_enum;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setTitleText(R.string.titlebar_filter).showBackButton();
        type = getIntent().getIntExtra("type", 0);
        // Type 1 shows Level 1 entries and any other type shows Level 3; e.g.
        // GlobalGoodsSearchActivity sends type 0 with catalogues, giving level 3, and type 1 with
        // markets, giving level 1.
        level = type == 1 ? 1 : 3;
        filters = (List<GlobalFilter>) getIntent().getSerializableExtra("data");
        refreshData();
    }

    private void refreshData() {
        List<GlobalFilter> data = new ArrayList<>();
        // A missing "data" extra gives an empty list rather than an exception.
        if (filters != null) {
            for (GlobalFilter filter : filters) {
                if (filter.Level == level) {
                    data.add(filter);
                }
            }
        }
        GlobalFilterEnumAdapter adapter = new GlobalFilterEnumAdapter(this, data);
        list_filter_enum.setAdapter(adapter);
    }

    @OnItemClick(R.id.list_filter_enum)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GlobalFilter filter = (GlobalFilter) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        // filter.position is the index in the full list the caller sent, not the row index here,
        // since rows are filtered by level; the second row shown may carry position 7.
        intent.putExtra("position", filter.position);
        intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
        finish();
    }
}
