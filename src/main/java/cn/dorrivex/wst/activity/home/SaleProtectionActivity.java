/*
 * Shows the after-sale service text for one goods item under a titled bar with a back button. The
 * id comes from the launching intent's "id" extra, the details are looked up through DBHelper, and
 * their ServiceSupport field is rendered as HTML text.
 */
package cn.dorrivex.wst.activity.home;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.GoodsDetails;
import cn.dorrivex.wst.helper.DBHelper;

import com.lidroid.xutils.view.annotation.ViewInject;

public class SaleProtectionActivity extends BaseActivity{

	@ViewInject(R.id.text_sale_protection)
	private TextView text_sale_protection;

	private String id;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_sale_protection;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		setTitleText(R.string.titlebar_sale_protection).showBackButton();

		id = getIntent().getStringExtra("id");
		GoodsDetails goodsDetails = DBHelper.getGoodsDetails(id);

		// Html.fromHtml renders the stored markup as styled text instead of showing its tags.
		text_sale_protection.setText(Html.fromHtml(goodsDetails.ServiceSupport));
	}
}
