package cn.dorrivex.wst.activity.home;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.GoodsDetails;
import cn.dorrivex.wst.helper.DBHelper;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows the packing list HTML for the goods whose id is passed in the arguments.
 */
public class PackingListFragment extends BaseFragment {

	private String id;

	@ViewInject(R.id.text_packing_list)
	private TextView text_packing_list;
	
	@Override
	public int getLayoutResource() {
		return R.layout.activity_packing_list;
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// The arguments must be set before initialize runs, and they are dereferenced without a
		// null check.
		this.id = args.getString("id");
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// A fragment that the system restores gets its arguments without setArguments.
		id = getArguments().getString("id");
		
		GoodsDetails goodsDetails = DBHelper.getGoodsDetails(id);

		text_packing_list.setText(Html.fromHtml(goodsDetails.PackingList));
	}
}
