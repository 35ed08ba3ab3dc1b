/*
 * Lets the user pick quantities for a goods item's variants and add them to the cart. On setup it
 * fills prices, image and group names from DBHelper, then clicks the first group so that group's
 * sub-group list appears. The sub-group adapter reports quantity changes back through onChange and
 * reads them through getNumber, which share the groupItemses map. refreshOrderPrice totals those
 * quantities and prices them. The add-to-cart button checks the total against stock and the
 * minimum before sending the map with the caller's dialog and callback.
 */
package cn.dorrivex.wst.activity.home;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.GroupNameAdapter;
import cn.dorrivex.wst.adapter.SeridePriceAdapter;
import cn.dorrivex.wst.adapter.SubGroupNameAdapter;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.GoodsDetails;
import cn.dorrivex.wst.dao.GroupItems;
import cn.dorrivex.wst.dao.Groups;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

public class SeriesFragment extends BaseFragment implements SubGroupNameAdapter.OnNumberChangeLisetner{

	@ViewInject(R.id.text_goods_id)
	private TextView text_goods_id;

	@ViewInject(R.id.text_price)
	private TextView text_price;

	@ViewInject(R.id.text_old_price)
	private TextView text_old_price;

	@ViewInject(R.id.image_goods)
	private NetworkImageView image_goods;

	@ViewInject(R.id.text_group_name)
	private TextView text_group_name;

	@ViewInject(R.id.text_sub_group_name)
	private TextView text_sub_group_name;

	@ViewInject(R.id.list_series_price)
	private ListView list_series_price;

	@ViewInject(R.id.grid_group_name)
	private GridView grid_group_name;

	@ViewInject(R.id.list_sub_group_name)
	private ListView list_sub_group_name;

	@ViewInject(R.id.text_goods_number_count)
	private TextView text_goods_number_count;

	@ViewInject(R.id.text_goods_price_count)
	private TextView text_goods_price_count;

	private LoadingDialog dialog;

	private String id;

	/**
	 * The smallest total quantity add-to-cart accepts, read from DBHelper when the fragment is
	 * constructed.
	 */
	private int startNumber;
	
	private View.OnClickListener collectionListener;
	
	/**
	 * Maps each sub-group item id, boxed as a Long from onChange, to its chosen quantity as a
	 * decimal string. Items set to zero are removed, so every entry counts toward totals and the
	 * cart request.
	 */
	private HashMap<Object, String> groupItemses;

	private int count;

	/**
	 * Given to addGoodsToCart; this fragment shows the dialog but never closes it, so the
	 * callback's owner must.
	 */
	private HttpHelper.CallBack<Integer> callBack;
	
	private GoodsDetails goodsDetails;
	
	/**
	 * Only for the system, which restores a shown fragment through it. Such a fragment has no
	 * goods and removes itself; the goods screen puts a new one in when the details load.
	 */
	public SeriesFragment() {
	}

	/**
	 * The dialog, listener and callback exist only in this instance, not in the arguments, so a
	 * restored copy cannot rebuild them.
	 */
	public SeriesFragment(String id, LoadingDialog dialog, View.OnClickListener collectionListener, HttpHelper.CallBack<Integer> callBack){
		this.id = id;
		this.dialog = dialog;
		this.collectionListener = collectionListener;
		startNumber = DBHelper.getStartNumber(id + "");
		this.callBack = callBack;
	}
	
	@Override
	public int getLayoutResource() {
		return R.layout.fragment_series;
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		if (id == null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			return;
		}
		groupItemses = new HashMap<Object, String>();

		goodsDetails = DBHelper.getGoodsDetails(id);
		text_price.setText(StringHelper.formatMoney(goodsDetails.LastestPrice));
		text_old_price.setText(StringHelper.formatMoney(goodsDetails.Price));
		// setFlags replaces all paint flags with strike-through alone, so anti-aliasing, which
		// that call clears, is turned back on afterwards.
		text_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		text_old_price.getPaint().setAntiAlias(true);

		text_goods_id.setText(getString(R.string.format_series_goods_id, id));

		// The first detail image is the thumbnail. A null or empty image list throws here and is
		// caught, leaving the image unset.
		try {
			image_goods.setImageUrl(goodsDetails.DetailsImages.get(0), ImageLoaderHelper.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Groups group = DBHelper.getGroup(id);
		text_group_name.setText(group.GroupName);
		
		// A sub-group name stored as the text "null" counts as absent and hides its label.
		boolean hasGroupName = !"null".equals(group.SubGroupName);
		
		if(hasGroupName){
			text_sub_group_name.setText(group.SubGroupName);
		}else{
			text_sub_group_name.setVisibility(View.GONE);
		}

		list_series_price.setAdapter(new SeridePriceAdapter(getActivity(), goodsDetails.SeriesPrices));

		ArrayList<String> groupName = DBHelper.getGroupNames(id);
		grid_group_name.setAdapter(new GroupNameAdapter(getActivity(), groupName, getSelectGroupNameListener()));

		// Select the first group once the grid has been laid out
		grid_group_name.post(new Runnable() {

			// This relies on the adapter returning its RadioButton as item 0. The click goes
			// through the group select listener, which loads that group's sub-groups.
			@Override
			public void run() {
				((View) grid_group_name.getItemAtPosition(0)).performClick();
			}
		});

		refreshOrderPrice();
	}

	private View.OnClickListener getSelectGroupNameListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parent keeps the last checked button in its tag, so one button stays
				// checked. For example, choosing B after A unchecks A, checks B and stores B.
				View parent = ((View) v.getParent());
				RadioButton sel = (RadioButton) parent.getTag();
				if (sel != null) {
					sel.setChecked(false);
				}
				((RadioButton) v).setChecked(true);
				parent.setTag(v);

				String groupName = ((TextView) v).getText().toString();
				ArrayList<GroupItems> subGroupNames = DBHelper.getSubGroupName(id, groupName);
				// A fresh adapter is built for each group, but quantities live in groupItemses and
				// are read back through getNumber, so switching groups keeps earlier choices.
				list_sub_group_name.setAdapter(new SubGroupNameAdapter(getActivity(), subGroupNames, SeriesFragment.this));
			}
		};
	}
	
	@OnClick({ R.id.text_add_cart, R.id.text_add_favorites })
	public void onClick(View v) {
		// Both buttons do nothing here unless checkAccount passes.
		if(BaseApplication.checkAccount(getActivity())){
			switch (v.getId()) {
			case R.id.text_add_favorites:
				collectionListener.onClick(v);
				break;
			case R.id.text_add_cart:
				// count is the sum of the chosen quantities.
				count = 0;
				for (String number : groupItemses.values())
					count += NumberFormatHelper.parseLong(number);
				// Worked case: quantities 3 and 5 give count 8. Stock 6 shows the stock prompt
				// first; with stock 10 and startNumber 10 the minimum prompt shows; with
				// startNumber 5 the request is sent.
				if (goodsDetails.StockNumber < count) {
					DialogHelper.showPrompt(getActivity(), R.string.dialog_stock_space, null);
				} else if (count < startNumber) {
					DialogHelper.showPrompt(getActivity(), getString(R.string.dialog_goods_number_zero, startNumber), null);
				} else {
					dialog.show();
					// The whole map of item ids to quantities is sent in one request.
					HttpHelper.addGoodsToCart(BaseApplication.account.UserId, groupItemses,callBack);
				}
				break;
			}
		}
	}

	@Override
	public void onChange(long groupItemId, long number) {
		// A zero quantity removes the entry instead of storing "0", so totals and the cart map
		// skip it.
		if (number == 0) {
			groupItemses.remove(groupItemId);
		} else {
			groupItemses.put(groupItemId, number + "");
		}

		refreshOrderPrice();
	}

	@Override
	public long getNumber(long groupItemId) {
		return groupItemses.containsKey(groupItemId) ? NumberFormatHelper.parseLong(groupItemses.get(groupItemId)) : 0;
	}

	/**
	 * The unit price comes from DBHelper for the whole total. For example, 4 items at a looked-up
	 * price of 2.5 show a total of 10.0, so the same tier applies to every item.
	 */
	public void refreshOrderPrice() {
		long goodsNumber = 0;
		for (String number : groupItemses.values()) {
			goodsNumber += NumberFormatHelper.parseLong(number);
		}

		text_goods_number_count.setText(getString(R.string.format_goods_number_count, goodsNumber));
		
		double price = DBHelper.getGoodsPrice(id, goodsNumber);
		text_goods_price_count.setText(StringHelper.formatMoney(goodsNumber * price));
	}
}
