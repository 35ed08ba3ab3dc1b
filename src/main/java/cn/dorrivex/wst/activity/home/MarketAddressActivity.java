/*
 * Shows the saved address of one market: the id from the launching intent's "id" extra is looked
 * up in the local database, and the record's Address is shown in a single text view.
 */
package cn.dorrivex.wst.activity.home;

import android.os.Bundle;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.MarketDetails;
import cn.dorrivex.wst.helper.DBHelper;

import com.lidroid.xutils.view.annotation.ViewInject;

public class MarketAddressActivity extends BaseActivity {

	@ViewInject(R.id.text_market_address)
	private TextView text_market_address;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_market_address;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.label_market_address)
				.showBackButton();

		String marketId = getIntent().getStringExtra("id");
		// Reads only the local database and makes no request, so the address is whatever an
		// earlier details fetch saved.
		MarketDetails marketDetails = DBHelper.getMarketDetails(marketId);
		text_market_address.setText(marketDetails.Address);
	}

}
