/*
 * Shows the Specifications HTML of one goods item, loaded from the local database, in a WebView.
 */
package cn.dorrivex.wst.activity.home;

import android.os.Bundle;
import android.webkit.WebView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.GoodsDetails;
import cn.dorrivex.wst.helper.DBHelper;

import com.lidroid.xutils.view.annotation.ViewInject;

public class SpecificationsFragment extends BaseFragment {

	@ViewInject(R.id.webview)
	private WebView webview;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_specifications;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// The goods id comes in the arguments under "id", which a restored fragment gets back too.
		String id = getArguments().getString("id");

		GoodsDetails goodsDetails = DBHelper.getGoodsDetails(id);
		// The HTML is rendered from the string with no base URL, so relative links or images in it
		// have nothing to resolve against.
		webview.loadDataWithBaseURL(null, goodsDetails.Specifications, "text/html", "UTF-8", null);
	}

}
