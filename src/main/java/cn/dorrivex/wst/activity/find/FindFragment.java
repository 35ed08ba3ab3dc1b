/*
 * Shows the three entries of the Find tab and opens the screen each one leads to. getData builds
 * one map per row, and SimpleAdapter binds the from keys to the to view ids. onItemClick maps the
 * row position to an activity, so the row order in getData and the switch cases must stay in step.
 */
package cn.dorrivex.wst.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseFragment;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFragment extends BaseFragment {
	@ViewInject(R.id.list_find)
	private ListView list_find;
	/**
	 * from and to are matched by index: "image" goes to R.id.image, "title" to R.id.title, and
	 * "remark" to R.id.remark.
	 */
	private final String[] from = { "image", "title", "remark" };
	private int[] to = { R.id.image, R.id.title, R.id.remark };

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_find;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list_find.setAdapter(new SimpleAdapter(getActivity(), getData(),
				R.layout.view_find, from, to));
	}

	@OnItemClick(R.id.list_find)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(getActivity(), FindNearbyMarketsActivity.class);
			break;
		case 1:
			intent.setClass(getActivity(), FindNearbyShopsActivity.class);
			break;
		case 2:
			intent.setClass(getActivity(), ShakeActivity.class);
			break;
		}
		startActivity(intent);
	}
	/**
	 * Images are given as drawable resource ids, which SimpleAdapter loads into the image view.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(from[0], R.drawable.find_nearshichang);
		map.put(from[1], "专业市场");
		map.put(from[2], "快速寻找附近的专业市场");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put(from[0], R.drawable.find_nearstore);
		map.put(from[1], "店铺");
		map.put(from[2], "快速寻找附近的店铺");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put(from[0], R.drawable.find_nearyao);
		// This row has no "remark" key, unlike the two above.
		map.put(from[1], Html.fromHtml("摇一摇"));

		data.add(map);

		return data;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again it resets the host's title bar, so the host must be a
		// BaseActivity.
		if (!hidden) {
			BaseActivity activity = (BaseActivity) getActivity();
			activity.hideAllView().setTitleText(R.string.titlebar_find);
		}
	}
}
