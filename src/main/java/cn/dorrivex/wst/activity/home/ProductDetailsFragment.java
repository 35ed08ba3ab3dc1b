package cn.dorrivex.wst.activity.home;

import android.os.Bundle;
import android.webkit.WebView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.GoodsDetails;
import cn.dorrivex.wst.helper.DBHelper;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ProductDetailsFragment extends BaseFragment {

	@ViewInject(R.id.webview_product_details)
	private WebView webview_product_details;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_product_details;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// The goods id comes in the arguments under "id", which a restored fragment gets back too.
		String id = getArguments().getString("id");

		GoodsDetails goodsDetails = DBHelper.getGoodsDetails(id);

		String html = makeHtml(goodsDetails.DetailsImages);
		// The built string is rendered as UTF-8 HTML; loadDataWithBaseURL takes it as it is, with
		// no percent-decoding.
		webview_product_details.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/**
	 * Builds a page with the detail images stacked at full width, and a null list gives an empty
	 * page. For example, two URLs give the style block followed by two img tags.
	 */
	private String makeHtml(ArrayList<String> images) {
		String html = "";
		if (images != null && images.size() >= 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("<style type='text/css'>img{width:100%;height:auto;}</style>");
			for (String url : images) {
				sb.append("<img src='" + url + "'/>");
			}
			html = sb.toString();
		}
		return html;
	}
}
