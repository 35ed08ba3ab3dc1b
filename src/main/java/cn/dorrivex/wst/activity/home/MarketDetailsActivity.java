/*
 * Shows one market's banner, name, introduction and attention count, and links to its address, map
 * and business-scope screens. The screen first draws what the local database holds for the id,
 * then requests fresh details. A successful reply is saved to the database and the screen redraws
 * from there, so the view never reads the response itself. Tapping the attention count sends a
 * concern request for the logged-in account. After the user dismisses the success prompt, the
 * details are reloaded the same way.
 */
package cn.dorrivex.wst.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.MarketDetails;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class MarketDetailsActivity extends BaseActivity {

	@ViewInject(R.id.image_banner)
	private NetworkImageView image_banner;

	@ViewInject(R.id.text_attention)
	private TextView text_attention;

	@ViewInject(R.id.text_market_name)
	private TextView text_market_name;

	@ViewInject(R.id.text_introduction)
	private TextView text_introduction;

	/**
	 * The market id from the launching intent. It keys the database lookups and both requests, and
	 * it is passed on to every child screen.
	 */
	private String id;

	private LoadingDialog dialog;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_market_detail;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		setTitleText(R.string.titlebar_market_detail).showBackButton();

		id = getIntent().getStringExtra("id");
		dialog = LoadingDialog.getInstance(this);

		// Drawing first shows cached data at once. refreshView also cancels the dialog, which is
		// why the dialog is shown only after this call.
		refreshView();

		dialog.show();
		HttpHelper.getMarketDetails(id, getRequestCallBack());
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				DBHelper.saveMarketDetails(result, id);
				refreshView();
			}

			@Override
			public void onFailure(int code, String msg) {
				refreshView();
				// Only code 1003 brings up the network-failure dialog; other failures leave the
				// cached data on screen.
				if (code == 1003) {
					showNetworkFailureDialog();
				}
			}
		};
	}

	private void refreshView() {
		// Both request outcomes end here, so this one call closes the loading dialog on success
		// and on failure.
		dialog.cancel();
		MarketDetails marketDetails = DBHelper.getMarketDetails(id);
		image_banner.setImageUrl(marketDetails.PicExhibition,
				ImageLoaderHelper.getInstance());
		text_attention.setText(String.valueOf(marketDetails.ConcernNumber));
		text_market_name.setText(marketDetails.MarketName);
		// Introduction goes through HTML parsing, so it is skipped when null and the view keeps
		// its earlier text.
		if (marketDetails.Introduction != null) {
			text_introduction.setText(Html.fromHtml(marketDetails.Introduction));
		}
	}

	@OnClick({ R.id.text_market_address, R.id.text_attention,
			R.id.text_market_map, R.id.text_business_scope, })
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.text_market_address:
			intent = new Intent(this, MarketAddressActivity.class);
			break;
		// This case returns early because it sends a request rather than opening a screen. Nothing
		// is sent when checkAccount returns false.
		case R.id.text_attention: {
			if (BaseApplication.checkAccount(this)) {
				HttpHelper.concernMarket(BaseApplication.account.UserId, id,
						getConcernRequestCallBack());
			}
			return;
		}
		case R.id.text_market_map:
			intent = new Intent(this, MarketMapActivity.class);
			break;
		case R.id.text_business_scope:
			intent = new Intent(this, MarketBusinessScopeActivity.class);
			break;
		}
		// The other three cases open a screen, and each of those screens reads the market from the
		// database by this id.
		intent.putExtra("id", id);
		startActivity(intent);
	}

	private HttpHelper.CallBack<JSONObject> getConcernRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				DialogHelper.showPrompt(MarketDetailsActivity.this, message,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								// 重新加载商场详情
								dialog.show();
								HttpHelper.getMarketDetails(id,
										getRequestCallBack());
							}
						});
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003) {
					showNetworkFailureDialog();
				}
			}
		};
	}
}
