/*
 * Complaints screen with two tabs in a radio group: the order list for starting a complaint and
 * the record of past complaints. Each tab's content description is its fragment tag; fragments are
 * created once, added to a shared container, and then shown or hidden instead of being rebuilt.
 */
package cn.dorrivex.wst.activity.self.customer_service.complaints;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.FragmentHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

/**
 * 投诉
 */
public class ComplaintsActivity extends BaseActivity {

    @ViewInject(R.id.radio_status_id)
    private RadioGroup radio_status_id;

    public static final int pageSize = 100;
    private LoadingDialog dialog;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        setTitleText(R.string.titlebar_comlaints).showBackButton();

        dialog = LoadingDialog.getInstance(this);

        // performClick checks the radio button, which fires the checked-change handler and shows a
        // fragment; the forward from the hub opens the second child, and any other start opens the
        // first.
        if ("gotoComplaintIssue".equals(getIntent().getAction())) {
            radio_status_id.getChildAt(1).performClick();

        } else {
            radio_status_id.getChildAt(0).performClick();
        }
    }

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_complaints;
    }

    @OnRadioGroupCheckedChange(R.id.radio_status_id)
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The content description must equal one of the two label strings for a fragment to be
        // created.
        String tag = group.findViewById(checkedId).getContentDescription().toString();

        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();

        if (fragment == null) {
            if (tag.equals(getString(R.string.label_order_list))) {
                fragment = new ComplaintsGoodsFragment();

            } else if (tag.equals(getString(R.string.label_complaint_records))) {
                fragment = new ComplaintRecordsFragment();

            }

            transaction.add(R.id.fragment_content, fragment, tag);
        }

        // FragmentHelper is asked to hide the container's fragments before this transaction shows
        // the chosen one.
        FragmentHelper.hiddentAll(manager, R.id.fragment_content);
        transaction.show(fragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // at the cost of losing this change on restore.
        transaction.commitAllowingStateLoss();
    }

}
