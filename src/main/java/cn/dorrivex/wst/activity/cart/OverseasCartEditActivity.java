/*
 * Lets the user mark cart items for deletion and save edited goods quantities, working on the cart
 * rows that DBHelper stores locally. refreshView builds the adapter from the stored cart and
 * closes the screen when that cart is empty. Row check boxes and the select-all control both write
 * each item's isDelete flag. Deleting sends the marked GoodsCartId values to the server, then
 * refetches the cart, stores it and calls refreshView again. Saving posts the adapter's goods list
 * and, on success or failure, backListener closes the screen with RESULT_OK. The LoadingDialog is
 * shown when a request starts and cancelled when it ends.
 */
package cn.dorrivex.wst.activity.cart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.OverseasCartEditAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverseasCartEditActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.list_cart)
    private ExpandableListView list_cart;
    @ViewInject(R.id.check_select_all)
    private CheckBox check_select_all;

    private LoadingDialog dialog;
    private OverseasCartEditAdapter overseasCartEditAdapter;
    /**
     * Only decremented, by backListener; from its initial 0 the first save callback takes it to
     * -1, which already meets the <= 0 exit test.
     */
    private int count;

    @Override
	public int getReslayoutResID() {
		return R.layout.activity_overseas_cart_edit;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		setTitleText(R.string.titlebar_cart_edit).showBackButton()
				.showTextMenu(R.string.label_save, getSaveListener());

		dialog = LoadingDialog.getInstance(this);
		// refreshView may finish the activity straight away when nothing is stored.
		refreshView();
	}

	private void refreshView() {
        ArrayList<ShoppingCart> shoppingCart = DBHelper.getShoppingCart(true);

		// A null or empty stored cart leaves nothing to edit, so the screen closes; otherwise a
		// new adapter replaces any earlier one.
		if (shoppingCart == null || shoppingCart.size() == 0) {
			finish();
		} else {
            overseasCartEditAdapter = new OverseasCartEditAdapter(this, shoppingCart, this);
			list_cart.setAdapter(overseasCartEditAdapter);
		}

	}

	private View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				String userId = BaseApplication.account.UserId;
				HttpHelper.updateGoodsNumberToCart(userId,
						overseasCartEditAdapter.getGoodsList(), changeRequestCallBack);
			}
		};
	}

	private HttpHelper.CallBack<JSONObject> changeRequestCallBack = new HttpHelper.CallBack<JSONObject>() {

		@Override
		public void onSuccess(JSONObject result, String message) {
			backListener();
		}

		@Override
		public void onFailure(int code, String msg) {
			// A failed save still closes the screen, after the extra dialog for code 1003.
			if (code == 1003) {
				showNetworkFailureDialog();
			}
			backListener();
		}
	};

	private synchronized void backListener() {
		if (--count <= 0) {
			dialog.cancel();
			setResult(RESULT_OK);
			finish();
		}
	}

	@OnClick(R.id.delete_select)
	public void onClick(View view) {
		dialog.show();
		// Each marked id is written with a leading comma, e.g. ids 12 and 15 give ",12,15", which
		// substring(1) below turns into "12,15".
		StringBuffer buffer = new StringBuffer();
		if (overseasCartEditAdapter != null && list_cart.getCount() > 0) {
			for (int i = 0; i < overseasCartEditAdapter.getCount(); i++) {
				ShoppingCart goods = overseasCartEditAdapter.getItem(i);
				if (goods.isDelete) {
					buffer.append("," + goods.GoodsCartId);
				}
			}
		}
		final String goodsCartIds = buffer.toString();

		// An empty buffer means no item is marked, so the else branch only shows a prompt.
		if (!"".equals(goodsCartIds)) {
			DialogHelper.showPrompt(
					getActivity(),
					R.string.dialog_delete_select_goods,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button sends the removal; the loading dialog stays
							// up until the request's callbacks cancel it.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								String userId = BaseApplication.account.UserId;
								HttpHelper.removeGoodsFromCart(userId,
										goodsCartIds.substring(1),
										getCartListener());
							}

						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface prompt) {
							// Here dialog is the LoadingDialog field, since this parameter is
							// named prompt; in the click listener above, the parameter named
							// dialog hides the field.
							dialog.cancel();
						}
					});
		} else {
			DialogHelper.showPrompt(this, R.string.dialog_delete_goods, null);
			dialog.cancel();
		}
	}

	private HttpHelper.CallBack<JSONObject> getCartListener() {
		return new HttpHelper.CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String message) {
				String userId = BaseApplication.account.UserId;
				// After a removal the full cart is fetched again, so the list shows what the
				// server now holds.
				HttpHelper.getShoppingCart(userId, getRequestCallBack());
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003) {
					showNetworkFailureDialog();
				}
				dialog.cancel();
			}
		};
	}

	private HttpHelper.CallBack<JSONArray> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONArray>() {

			@Override
			public void onSuccess(JSONArray result, String message) {
				dialog.cancel();
				// Storing first lets refreshView read the new cart; if the removal emptied it,
				// refreshView closes the screen.
				DBHelper.saveShoppingCart(result);
				refreshView();
			}

			@Override
			public void onFailure(int code, String msg) {
				// When the refetch fails the local cart is cleared and the screen closes, so no
				// stale rows are shown.
				DBHelper.clearShoppingCart();
				dialog.cancel();
				finish();

			}
		};
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each row's check box carries its ShoppingCart item as the tag.
        ShoppingCart shoppingCart = (ShoppingCart) buttonView.getTag();
        shoppingCart.isDelete = isChecked;

		// Starts true and ANDs every flag, stopping at the first unmarked item; with no items the
		// select-all box ends up checked.
		boolean all = true;
		if (overseasCartEditAdapter.getCount() > 0) {
			for (int i = 0; i < overseasCartEditAdapter.getCount(); i++) {
				all &= overseasCartEditAdapter.getItem(i).isDelete;
				if (!all)
					break;
			}
		}

		check_select_all.setChecked(all);
	}

	@OnClick(R.id.text_select_all)
	public void onAllClick(View view) {
		boolean isChecked = ((CheckBox) view).isChecked();

		for (int i = 0; i < overseasCartEditAdapter.getCount(); i++) {
			overseasCartEditAdapter.getItem(i).isDelete = isChecked;
		}
        // Redraws the rows so their check boxes show the new flags.
        overseasCartEditAdapter.notifyDataSetChanged();
	}

}
