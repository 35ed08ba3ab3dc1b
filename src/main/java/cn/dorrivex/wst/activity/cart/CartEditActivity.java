/*
 * Edits the locally stored shopping cart, the overseas one or the other as chosen by the
 * "isOverseas" extra. Rows can be marked for deletion one by one or all at once. Marked items are
 * removed on the server after a prompt, and save sends the adapter's goods list back. After a
 * delete the cart is fetched again, stored through DBHelper and redrawn. The isDelete flag on each
 * ShoppingCart is the shared state that the row boxes, the select-all box and the delete action
 * all read and write.
 */
package cn.dorrivex.wst.activity.cart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.CartEditAdapter;
import cn.dorrivex.wst.base.BaseActivity;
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

/**
 * 购物车编辑界面
 * @ClassName: CartEditActivity
 */
public class CartEditActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.list_cart)
	private ListView list_cart;
	@ViewInject(R.id.check_select_all)
	private CheckBox check_select_all;
	private boolean isOverseas;
	private LoadingDialog dialog;
	
	@Override
	public int getReslayoutResID() {
		return R.layout.activity_cart_edit;
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.titlebar_cart_edit)
			.showBackButton()
			.showTextMenu(R.string.label_save, getSaveListener());
		
		isOverseas = getIntent().getBooleanExtra("isOverseas", false);//点击购物车传过来的参数
		dialog = LoadingDialog.getInstance(this);
		
		refreshView();
	}

	private void refreshView() {
		// Reads the cart stored locally, not from the server; an empty cart closes the screen,
		// which also happens after the last item is deleted.
		ArrayList<ShoppingCart> carts = DBHelper.getShoppingCart(isOverseas);
		if (carts.size() == 0) {
			finish();
		} else {
			// This activity is passed as the row check listener, so ticking a row lands in
			// onCheckedChanged.
			list_cart.setAdapter(new CartEditAdapter(this, carts, this));
		}
	}
	
	private View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				String userId = application.account.UserId;
				CartEditAdapter adapter = (CartEditAdapter) list_cart.getAdapter();
				// Sends the quantities held by the adapter; the screen closes through backListener
				// whether the request succeeds or fails.
				HttpHelper.updateGoodsNumberToCart(userId, adapter.getGoodsList(), changeRequestCallBack);
			}
		};
	}
	
	private int count;
	private HttpHelper.CallBack<JSONObject> changeRequestCallBack = new HttpHelper.CallBack<JSONObject>() {

		@Override
		public void onSuccess(JSONObject response, String content) {
			backListener();
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			if (errorNo == 1003) showNetworkFailureDialog();
			backListener();
		}
	};
	
	/**
	 * Decrements count and closes once it is zero or below; starting from its initial 0, a single
	 * callback is enough, going from 0 to -1.
	 */
	private synchronized void backListener() {
		count--;
		if (count <= 0) {
			dialog.cancel();
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@OnClick(R.id.text_delete)
	public void onClick(View v) {
		dialog.show();

		final StringBuffer sb = new StringBuffer();
		CartEditAdapter adapter = (CartEditAdapter) list_cart.getAdapter();
		if (adapter != null && list_cart.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				ShoppingCart cart = adapter.getItem(i);
				if (cart.isDelete) {
					// Each marked id is prefixed with a comma, so ids 5 and 9 give ",5,9", and
					// substring(1) below sends "5,9".
					sb.append("," + cart.GoodsCartId);
				}
			}
		}
		final String goodsCartIds = sb.toString();
		if (!"".equals(goodsCartIds)) {// 有商品要删除
			DialogHelper.showPrompt(getActivity(), R.string.dialog_delete_select_goods, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						String userId = application.account.UserId;
						HttpHelper.removeGoodsFromCart(userId, goodsCartIds.substring(1), getCartListener());// 服务器删除
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface prompt) {
					dialog.cancel();
				}
			});
		} else {
			// Nothing is marked, so a prompt explains this and the loading dialog shown above is
			// hidden at once.
			DialogHelper.showPrompt(this, R.string.dialog_delete_goods, null);
			dialog.cancel();
		}
	}

	private HttpHelper.CallBack<JSONObject> getCartListener() {
		return new HttpHelper.CallBack<JSONObject>() {
			
			@Override
			public void onSuccess(JSONObject response, String content) {
				String userId = application.account.UserId;
				// The server cart is reloaded after deletion so the local copy and the list match
				// it.
				HttpHelper.getShoppingCart(userId, getRequestCallBack());
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (errorNo == 1003) showNetworkFailureDialog();
				dialog.cancel();
			}
		};
	}
	
	private HttpHelper.CallBack<JSONArray> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONArray>() {

			@Override
			public void onSuccess(JSONArray response, String content) {
				dialog.cancel();
				DBHelper.saveShoppingCart(response);
				refreshView();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// If reloading fails, the local cart is cleared and the screen closes instead of
				// showing stale rows.
				DBHelper.clearShoppingCart();
				dialog.cancel();
				finish();
			}
		};
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each row box carries its ShoppingCart as its tag.
		ShoppingCart cart = (ShoppingCart) buttonView.getTag();
		cart.isDelete = isChecked;
		
		CartEditAdapter adapter = (CartEditAdapter) list_cart.getAdapter();
		int count = adapter.getCount();
		// Select-all is ticked only if every row is marked. The loop stops at the first unmarked
		// row, and an empty list counts as all marked.
		boolean isAllChecked = true;
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				isAllChecked &= adapter.getItem(i).isDelete;
				if (!isAllChecked) break;
			}
		}
		check_select_all.setChecked(isAllChecked);
	}
	
	@OnClick(R.id.check_select_all)
	public void onAllClick(View v) {
		boolean isChecked = ((CheckBox)v).isChecked();
		CartEditAdapter adapter = (CartEditAdapter) list_cart.getAdapter();
		int count = adapter.getCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				adapter.getItem(i).isDelete = isChecked;
			}
		}
		// Redraws so the row boxes match the flags just set.
		adapter.notifyDataSetChanged();
	}
}
