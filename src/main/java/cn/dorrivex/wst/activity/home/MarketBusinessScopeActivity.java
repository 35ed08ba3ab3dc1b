/*
 * Shows a market's business scope as HTML in a web view. The text is read from the local database
 * by the "id" intent extra and a small style block is put in front of it.
 */
package cn.dorrivex.wst.activity.home;

import android.os.Bundle;
import android.webkit.WebView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.DBHelper;

import com.lidroid.xutils.view.annotation.ViewInject;

public class MarketBusinessScopeActivity extends BaseActivity {

	/**
	 * Sets body text to 18px and makes every image the full width of the view with its height
	 * scaled, so wide pictures do not spill past the screen.
	 */
	public static final String style = "<style type='text/css'>"
			+ "body{font-size:18px;} img{width:100%;height:auto;}" + "</style>";

	@ViewInject(R.id.webview_business_scope)
	private WebView webview_business_scope;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_market_business_scope;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		String marketId = getIntent().getStringExtra("id");

		setTitleText(R.string.label_market_business_scope).showBackButton();

		// The style block is prepended to whatever DBHelper.get returns, so the CSS still applies
		// when the query gives back its empty-string argument.
		String html = style
				+ DBHelper.get(
						"SELECT BusinessScope FROM MarketDetails WHERE marketId = ?",
						"", marketId);
		webview_business_scope.loadDataWithBaseURL(null, html, "text/html",
				"utf-8", null);
	}

}
