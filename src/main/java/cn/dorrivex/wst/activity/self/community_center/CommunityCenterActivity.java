/*
 * Menu screen that opens the product-reviews screen or the micro-information screen, depending on
 * which of its two text views was tapped.
 */
package cn.dorrivex.wst.activity.self.community_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;

import com.lidroid.xutils.view.annotation.event.OnClick;

public class CommunityCenterActivity extends BaseActivity {

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_community_center;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.titlebar_community_center).showBackButton();
	}

	/**
	 * Both ids are bound to this one handler. The switch picks the target activity class from the
	 * clicked view's id before startActivity.
	 */
	@OnClick({R.id.text_micro_information, R.id.text_product_reviews})
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.text_product_reviews:
			intent.setClass(this, ProductReviewsActivity.class);
			break;
		case R.id.text_micro_information:
			intent.setClass(this, MicroInformationActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}
	
}
