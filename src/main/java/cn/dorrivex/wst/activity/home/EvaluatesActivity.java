/*
 * Lists a goods item's evaluations under four filter tabs. The filters are fetched one after
 * another in a chain: refreshData advances evaluate and requests that filter, and each callback
 * stores the result, writes the total into that tab's label and calls refreshData again. After
 * filter 3 it cancels the loading dialog and checks the first tab; the change handler then builds
 * the list from DBHelper's stored data.
 */
package cn.dorrivex.wst.activity.home;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.GoodsEvaluateAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.GoodsEvaluate;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.HttpHelper.CallBack;
import cn.dorrivex.wst.helper.RadioGroupHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import org.json.JSONObject;

/**
 * 全部评论
 */
public class EvaluatesActivity extends BaseActivity {

	@ViewInject(R.id.radio_filter)
	private RadioGroup radio_filter;
	@ViewInject(R.id.list_review)
	private ListView list_review;

	public int getReslayoutResID() {
		return R.layout.activity_review;
	}
	private String[] titles;// 评论类型
	private LoadingDialog dialog;
	private String goodsId;
	private int pageIndex = 0;
	/**
	 * Each filter request asks for page 0 with size 100.
	 */
	private int pageSize = 100;
	/**
	 * Starts at -1 because refreshData increments before requesting: -1 leads to filter 0, and the
	 * callback for filter 3 ends the chain.
	 */
	private int evaluate = -1;

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.tablebar_review).showBackButton();
		goodsId = getIntent().getStringExtra("id");
		dialog = LoadingDialog.getInstance(this);
		titles = getResources().getStringArray(R.array.review_titls);

		dialog.show();
		refreshData();
	}

	@OnRadioGroupCheckedChange(R.id.radio_filter)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tab position is used as the filter index for the DBHelper lookup.
		refreshView(RadioGroupHelper.getCheckedPosition(group, checkedId));
	}

	/** 更新当前页面 */
	public void refreshView(int position) {
		ArrayList<GoodsEvaluate> list = DBHelper
				.getGoodsEvaluates(goodsId, position);
		list_review.setAdapter(new GoodsEvaluateAdapter(this, list));
	}

	private CallBack<JSONObject> getRequestCallBack() {

		return new CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String message) {
				long total = result.optLong("Total");

				DBHelper.saveGoodsEvaluates(goodsId, evaluate,
						result.optJSONArray("Evaluates"));
				DBHelper.saveGoodsEvaluateTotal(goodsId, evaluate, total);

				// Tab index equals filter index, so radio_filter needs a child and titles an entry
				// for each of filters 0 to 3; titles[evaluate] is a format string that takes the
				// total.
				RadioButton button = (RadioButton) radio_filter.getChildAt(evaluate);
				button.setText(String.format(titles[evaluate], total));
				refreshData();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// A failed filter still labels its tab with 0 and moves on, so one failure does
				// not stop the chain.
				RadioButton button = (RadioButton) radio_filter.getChildAt(evaluate);
				button.setText(String.format(titles[evaluate], 0));
				refreshData();
			}
		};

	}

	public void refreshData() {

		if (evaluate < 3) {
			HttpHelper.getGoodsEvaluates(goodsId, ++evaluate, pageIndex, pageSize, getRequestCallBack());
		} else {
			dialog.cancel();
			// 模拟点击第一个
			radio_filter.check(radio_filter.getChildAt(0).getId());
		}
	}

}
