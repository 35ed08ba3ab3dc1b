/*
 * Lists the options of one filter enum and hands the tapped option back to the caller. The enum
 * name arrives as the "EnumName" extra and the options come from DBHelper.getFilterEnums. A row
 * tap returns that row's id as the int extra "EnumKey" with RESULT_OK, then finishes.
 */
package cn.dorrivex.wst.activity.classify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.FilterEnumAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.FilterEnum;
import cn.dorrivex.wst.helper.DBHelper;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.List;

public class FilterEnumActivity extends BaseActivity {

	@ViewInject(R.id.list_filter_enum)
	private ListView list_filter_enum;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_filter_enum;
	}

	@Override
	protected void initialize(Bundle bundle) {
		super.initialize(bundle);

		setTitleText(R.string.titlebar_filter).showBackButton();

		String enumName = getIntent().getStringExtra("EnumName");

		List<FilterEnum> filterEnums = DBHelper.getFilterEnums(enumName);

		list_filter_enum.setAdapter(new FilterEnumAdapter(this, filterEnums));
	}

	@OnItemClick(R.id.list_filter_enum)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The long row id is narrowed to int; SearchActivity.onActivityResult reads it back with
		// -1 as its default.
		intent.putExtra("EnumKey", (int) id);
		setResult(RESULT_OK, intent);
		finish();
	}
}
