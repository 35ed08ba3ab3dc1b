/*
 * Shows one goods item from the local database with its current and struck-through old price, a
 * series price list and an order quantity field, and sends the chosen quantity to the cart. The
 * quantity is kept between startNumber, read from DBHelper when the fragment is built, and the
 * item's StockNumber. The plus and minus buttons and typing in the field all pass through
 * onTextChanged, which clamps the value and calls refreshOrderPrice. Cart and favorites clicks
 * first require an account. Adding to the cart shows the dialog passed in and hands the request to
 * the caller's callBack.
 */
package cn.dorrivex.wst.activity.home;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.SeridePriceAdapter;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.GoodsDetails;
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

public class SimpleSeriesFragment extends BaseFragment implements TextWatcher {

	@ViewInject(R.id.image_goods)
	private NetworkImageView image_goods;
	@ViewInject(R.id.text_price)
	private TextView text_price;
	@ViewInject(R.id.text_old_price)
	private TextView text_old_price;
	@ViewInject(R.id.text_goods_id)
	private TextView text_goods_id;
	@ViewInject(R.id.edit_goods_number)
	private EditText edit_goods_number;
	@ViewInject(R.id.list_series_price)
	private ListView list_series_price;

	@ViewInject(R.id.text_goods_number_count)
	private TextView text_goods_number_count;
	@ViewInject(R.id.text_goods_price_count)
	private TextView text_goods_price_count;
	@ViewInject(R.id.image_plus)
	private ImageView image_plus;
	@ViewInject(R.id.image_minus)
	private ImageView image_minus;

	private LoadingDialog dialog;
	private GoodsDetails goodsDetails;
	private String id;
	private int startNumber;
	private HttpHelper.CallBack<Integer> callBack;
	private View.OnClickListener collectionListener;

	/**
	 * Only for the system, which restores a shown fragment through it. Such a fragment has no
	 * goods and removes itself; the goods screen puts a new one in when the details load.
	 */
	public SimpleSeriesFragment() {
	}

	/**
	 * Reads startNumber once, here, so initialize and all later checks use the value from when the
	 * fragment was built.
	 */
	public SimpleSeriesFragment(String id, LoadingDialog dialog, View.OnClickListener collectionListener, HttpHelper.CallBack<Integer> callBack) {
		this.id = id;
		this.dialog = dialog;
		this.collectionListener = collectionListener;
		startNumber = DBHelper.getStartNumber(String.valueOf(id));
		this.callBack = callBack;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_simple_series;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		if (id == null) {
			// A fragment restored through the empty constructor has no id, so it removes itself,
			// and the return skips every lookup and view setup below.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			return;
		}

		goodsDetails = DBHelper.getGoodsDetails(id);
		text_price.setText(StringHelper.formatMoney(goodsDetails.LastestPrice));
		text_old_price.setText(StringHelper.formatMoney(goodsDetails.Price));
		text_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		text_old_price.getPaint().setAntiAlias(true);

		text_goods_id.setText(getString(R.string.format_series_goods_id, id));

		// The text is set before the watcher is attached, so onTextChanged does not run for this
		// first value; the button states and totals below are set by hand instead.
		edit_goods_number.setText(String.valueOf(startNumber));
		edit_goods_number.addTextChangedListener(this);

		// The field starts at startNumber, which is the lowest value allowed, so minus starts
		// disabled; with a stock of 1 there is nothing to add either.
		image_minus.setEnabled(false);
		if (goodsDetails.StockNumber == 1) image_plus.setEnabled(false);

		list_series_price.setAdapter(new SeridePriceAdapter(getActivity(), goodsDetails.SeriesPrices));

		refreshOrderPrice();

		// An empty DetailsImages list makes get(0) throw; the catch logs it and leaves the image
		// unset.
		try {
			if (goodsDetails.DetailsImages != null) image_goods.setImageUrl(goodsDetails.DetailsImages.get(0), ImageLoaderHelper.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({R.id.text_add_favorites, R.id.text_add_cart})
	public void onClick(View v) {
		if (BaseApplication.checkAccount(getActivity()) == false) {
			return;
		}

		switch (v.getId()) {
		case R.id.text_add_cart:
			long orderCount = NumberFormatHelper.parseLong(edit_goods_number.getText().toString());
			// Quantity is checked against stock first, then against the minimum; only a value that
			// passes both shows the dialog and sends the request.
			if (goodsDetails.StockNumber < orderCount) {
				DialogHelper.showPrompt(getActivity(), R.string.dialog_stock_space, null);
				return;
			}
			if (orderCount < startNumber) {
				String title = getString(R.string.dialog_goods_number_zero, startNumber);
				DialogHelper.showPrompt(getActivity(), title, null);
				return;
			}

			dialog.show();
			String userId = BaseApplication.account.UserId;
			HttpHelper.addGoodsToCart(userId, id, orderCount, callBack);
			break;

		case R.id.text_add_favorites:
			// Favorites handling belongs to the listener the caller passed in; this fragment only
			// forwards the click.
			collectionListener.onClick(v);

			break;
		default:
			break;
		}
	}

	@OnClick({R.id.image_plus, R.id.image_minus})
	public void onNumberClick(View v) {
		// Plus only counts up while below stock and minus only counts down while above
		// startNumber. For example, with stock 5 and start 2, plus on 5 leaves 5. The new text
		// then goes through onTextChanged like typed input.
		long number = NumberFormatHelper.parseLong(edit_goods_number.getText().toString());

		switch (v.getId()) {
		case R.id.image_plus:
			if (number < goodsDetails.StockNumber) number++;
			break;
		case R.id.image_minus:
			if (number > startNumber) number--;
			break;
		default:
			break;
		}

		edit_goods_number.setText(String.valueOf(number));

		refreshOrderPrice();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Where the stock reaches startNumber, a value above the stock is cut to the stock; a value
		// below startNumber, including an empty field that parses low, is reset to startNumber.
		// Below startNumber the stock cuts nothing, so no value bounces between the two. Setting
		// the text from here calls this method again with the new value.
		long number = NumberFormatHelper.parseLong(s.toString());
		if (number > goodsDetails.StockNumber && goodsDetails.StockNumber >= startNumber) {
			edit_goods_number.setText(String.valueOf(goodsDetails.StockNumber));
		} else if (number < startNumber) {
			edit_goods_number.setText(String.valueOf(startNumber));
		}

		// Button states use the typed number, not the clamped one; the nested call made by setText
		// then sets them again for the clamped value. For example, with start 2 and stock 10,
		// typing 0 resets the field to 2, and the nested call leaves minus disabled and plus
		// enabled.
		image_minus.setEnabled(number > startNumber);
		image_plus.setEnabled(number < goodsDetails.StockNumber);
		refreshOrderPrice();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void refreshOrderPrice() {
		// The unit price comes from DBHelper for this quantity, so it can change with the amount
		// ordered. For example, a unit price of 3.5 at quantity 10 gives formatMoney(35.0).
		long goodsNumber = NumberFormatHelper.parseLong(edit_goods_number.getText().toString());
		text_goods_number_count.setText(getString(R.string.format_goods_number_count, goodsNumber));

		double price = DBHelper.getGoodsPrice(id, goodsNumber);
		text_goods_price_count.setText(StringHelper.formatMoney(price * goodsNumber));
	}

}
