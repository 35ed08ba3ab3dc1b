package cn.dorrivex.wst.activity.home;

import android.os.Bundle;
import android.webkit.WebView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.GoodsDetails;
import cn.dorrivex.wst.helper.DBHelper;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows the stored HTML specifications of one item in a WebView.
 */
public class SpecificationsFragment extends BaseFragment {

	@ViewInject(R.id.webview)
	private WebView webview;
	private String id;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_specifications;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

		// The item id has to come in the arguments under "id" before initialize runs.
		id = args.getString("id");
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// A fragment that the system restores gets its arguments without setArguments.
		id = getArguments().getString("id");

		GoodsDetails goodsDetails = DBHelper.getGoodsDetails(id);
		// The HTML is loaded as UTF-8 text with no base URL.
		webview.loadDataWithBaseURL(null, goodsDetails.Specifications, "text/html", "UTF-8", null);
	}

}
