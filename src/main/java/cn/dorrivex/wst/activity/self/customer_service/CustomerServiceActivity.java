/*
 * Customer service hub that opens one of three sub-screens (returns and refunds, complaints,
 * service rating) from tapped entries. It can also forward straight into the complaints screen
 * when it is started with the "gotoComplaintIssue" action.
 */
package cn.dorrivex.wst.activity.self.customer_service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.self.customer_service.complaints.ComplaintsActivity;
import cn.dorrivex.wst.activity.self.customer_service.recommend.RecommendActivity;
import cn.dorrivex.wst.activity.self.customer_service.returned.ReturnedGoodsActivity;
import cn.dorrivex.wst.base.BaseActivity;

import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 客服中心
 */
public class CustomerServiceActivity extends BaseActivity {

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // When started with this action, the complaints screen is launched on top with the same
        // action so that it opens on its second tab; this screen still finishes its own setup and
        // stays beneath it.
        if ("gotoComplaintIssue".equals(getIntent().getAction())) {
            Intent intent = new Intent(this, ComplaintsActivity.class);
            intent.setAction("gotoComplaintIssue");
            startActivity(intent);
        }

        setTitleText(R.string.titlebar_customer_service).showBackButton();
    }

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_customer_service;
    }

    @OnClick({R.id.text_returned_goods, R.id.text_complaints, R.id.text_recommend})
    public void onClick(View view) {

        // The intent starts without a target; each of the three ids sets its own destination class
        // before the single startActivity call below.
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.text_returned_goods:// 退货退款
                intent.setClass(this, ReturnedGoodsActivity.class);
                break;

            case R.id.text_complaints:// 投诉
                intent.setClass(this, ComplaintsActivity.class);
                break;

            case R.id.text_recommend:// 服务评价
                intent.setClass(this, RecommendActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

}
