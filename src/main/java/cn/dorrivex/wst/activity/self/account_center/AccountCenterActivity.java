/*
 * Account-center menu screen: it sets its title and back button, then sends taps on eight menu
 * rows to their screens through one click handler that the xUtils OnClick annotation binds to
 * those row ids.
 */
package cn.dorrivex.wst.activity.self.account_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.cart.AddressActivity;
import cn.dorrivex.wst.base.BaseActivity;

import com.lidroid.xutils.view.annotation.event.OnClick;

public class AccountCenterActivity extends BaseActivity {

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_account_center;
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		
		setTitleText(R.string.titlebar_account_center).showBackButton();
	}

	@OnClick({ R.id.text_account_info, R.id.text_change_password,
		R.id.text_change_payment_password, R.id.text_change_address,
		R.id.text_records_consumption, R.id.text_electronic_purse,
		R.id.text_money_wsb, R.id.text_integral })
	public void onClick(View v) {
		// One Intent serves every row; the switch only picks its target class, and the single
		// startActivity call below launches it.
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.text_account_info:
			intent.setClass(this, AccountInfoActivity.class);
			break;
		case R.id.text_change_password:
			intent.setClass(this, ChangePasswordActivity.class);
			break;
		case R.id.text_change_payment_password:
			intent.setClass(this, ChangePaymentPasswordActivity.class);
			break;
		case R.id.text_change_address:
			intent.setClass(this, AddressActivity.class);
			// Only the address screen gets an extra: isShow set to true. Every other target starts
			// with no extras.
			intent.putExtra("isShow", true);
			break;
		case R.id.text_records_consumption:
			intent.setClass(this, RecordsConsumptionActivity.class);
			break;
		case R.id.text_electronic_purse:
			intent.setClass(this, ElectronisPurseActivity.class);
			break;
		case R.id.text_money_wsb:
			intent.setClass(this, WSBRecordsActivity.class);
			break;
		case R.id.text_integral:
			intent.setClass(this, IntegralActivity.class);
			break;
		}

		startActivity(intent);
	}
}
