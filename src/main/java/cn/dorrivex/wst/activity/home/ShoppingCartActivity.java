/*
 * Shows the shopping cart on a screen of its own by hosting one CartFragment in the layout_cart
 * container. initialize attaches the fragment once, and onResume then tells it that it is visible,
 * which makes it load.
 */
package cn.dorrivex.wst.activity.home;

import android.os.Bundle;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.cart.CartFragment;
import cn.dorrivex.wst.base.BaseActivity;

/**
 * The cart on its own screen. Like MainActivity's cart tab, the fragment is told it is shown on
 * every resume, since CartFragment only loads in onHiddenChanged(false).
 */
public class ShoppingCartActivity extends BaseActivity {

	private CartFragment cartFragment;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_shopping_cart;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		// A recreated screen already holds the cart it had.
		cartFragment = (CartFragment) manager.findFragmentById(R.id.layout_cart);
		// The fragment is added only when none exists yet, so a recreated screen never gets a
		// second cart stacked in the container.
		if (cartFragment == null) {
			cartFragment = new CartFragment();
			manager.beginTransaction().add(R.id.layout_cart, cartFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Posting defers the call until the queued add from initialize has attached the fragment,
		// so onHiddenChanged does not run on a fragment without views.
		findViewById(R.id.layout_cart).post(new Runnable() {
			@Override
			public void run() {
				cartFragment.onHiddenChanged(false);
			}
		});
	}
}
