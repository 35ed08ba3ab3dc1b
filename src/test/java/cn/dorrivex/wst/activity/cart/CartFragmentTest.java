/*
 * Checks the domestic page of the cart tab for a buyer with three cart rows. Signed out, the page
 * offers sign-in; once signed in, it lists the rows at their tier prices, totals the selected rows
 * and starts checkout. wstPage finds that page among the ViewPager's children by adapter type, and
 * total reads the price beside the checkout button.
 */
package cn.dorrivex.wst.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.adapter.WSTCartAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(100000000201L, "cart", 0, 0);
		Buyers.insert("Carts", "{GoodsCartId: 300000000201, UserId: 100000000201, GoodsId: 100000000000000001, GoodsNumber: 3}",
				"{GoodsCartId: 300000000202, UserId: 100000000201, GoodsId: 100000000000000006, GoodsNumber: 60}",
				"{GoodsCartId: 300000000203, UserId: 100000000201, GoodsId: 100000000000000003, GoodsNumber: 1}");
	}

	/** The domestic page of the cart tab: the one whose list holds the WSTCartAdapter. */
	private static View wstPage(MainActivity activity) {
		ViewPager pages = (ViewPager) activity.findViewById(R.id.viewpager_content);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Matches by adapter type rather than by position.
			if (((ListView) pages.getChildAt(i).findViewById(R.id.list_goods)).getAdapter() instanceof WSTCartAdapter)
				return pages.getChildAt(i);
		}
		throw new AssertionError("no domestic cart page");
	}

	/** The total next to the checkout button (the rows have a text_price of their own). */
	private static String total(View page) {
		// Scoped to the checkout button's parent, because each row has its own text_price and a
		// search from the page could find a row's instead.
		return Screens.text((View) page.findViewById(R.id.text_submit).getParent(), R.id.text_price);
	}

	@Test
	public void signedOutOffersSignInThenListsTierPricesTotalsTheSelectionAndChecksOut() throws Exception {
		Buyers.signOut();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.btn_cart).performClick();
		// Idling lets the pager create its pages before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		View page = wstPage(activity);
		assertTrue(page.findViewById(R.id.layout_login).isShown());

		page.findViewById(R.id.text_login).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) loginActivity.findViewById(R.id.edit_account)).setText("cart");
		((EditText) loginActivity.findViewById(R.id.edit_password)).setText("pw");
		loginActivity.findViewById(R.id.btn_login).performClick();
		TestServer.waitFor(loginActivity::isFinishing);
		// Sign-in finishes the login screen; pausing and resuming MainActivity makes the cart
		// reload for the signed-in buyer.
		controller.pause().resume();

		ListView list = (ListView) page.findViewById(R.id.list_goods);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(page.findViewById(R.id.cart_layou).isShown());
		list.layout(0, 0, 480, 2000);
		// 60 chargers reach the 50+ tier: 32.00 each; the lace dress is out of stock and stays unselected
		View chargers = list.getChildAt(1), lace = list.getChildAt(2);
		assertEquals("32.00", Screens.text(chargers, R.id.text_price));
		assertEquals("1920.00", Screens.text(chargers, R.id.text_price_count));
		assertTrue(!((CheckBox) lace.findViewById(R.id.checkbox_select)).isChecked());
		// 2187.00 is 1920.00 for the chargers plus 267.00 for the first row, with the out-of-stock
		// row left out; the badge shows three rows.
		assertEquals("合计：¥2187.00", total(page));
		assertEquals("3", ((TextView) activity.findViewById(R.id.text_cart_number)).getText().toString());

		((CheckBox) chargers.findViewById(R.id.checkbox_select)).performClick();
		// Deselecting the chargers leaves only the first row's 267.00.
		assertEquals("合计：¥267.00", total(page));
		page.findViewById(R.id.checkbox_all_select).performClick();
		// Select-all brings the total back to 2187.00, so the out-of-stock row still adds nothing.
		assertEquals("合计：¥2187.00", total(page));

		page.findViewById(R.id.text_submit).performClick();
		// Checkout starts the domestic order form.
		assertEquals(OrderFormActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
