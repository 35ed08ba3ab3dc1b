/*
 * Shows one goods item's packing list. It reads the goods id from the fragment arguments, loads
 * the stored details through DBHelper and renders their PackingList field as HTML in a single
 * TextView.
 */
package cn.dorrivex.wst.activity.home;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.GoodsDetails;
import cn.dorrivex.wst.helper.DBHelper;

import com.lidroid.xutils.view.annotation.ViewInject;

public class PackingListFragment extends BaseFragment {

	@ViewInject(R.id.text_packing_list)
	private TextView text_packing_list;
	
	@Override
	public int getLayoutResource() {
		return R.layout.activity_packing_list;
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// The goods id comes in the arguments under "id", which a restored fragment gets back too.
		String id = getArguments().getString("id");
		
		GoodsDetails goodsDetails = DBHelper.getGoodsDetails(id);

		// Html.fromHtml turns the stored markup into styled text, so tags show as formatting
		// rather than as raw characters.
		text_packing_list.setText(Html.fromHtml(goodsDetails.PackingList));
	}
}
