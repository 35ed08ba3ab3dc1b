/*
 * Checks the cart editor against the test server. A buyer with two cart rows opens it from the
 * cart tab, deletes one row, changes the other's quantity and saves. data is the server's own
 * store, read directly by cartNumber to see what the save wrote, while the cart badge on
 * MainActivity shows the row count after a resume.
 */
package cn.dorrivex.wst.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.widget.LoadingDialog;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CartEditActivityTest {

	private static JSONObject data;

	@BeforeClass
	public static void startServer() throws Exception {
		// Holds the server's live data, so cartNumber sees rows as the server changes them.
		data = TestServer.start().shop.data;
		Buyers.add(100000000202L, "cartedit", 0, 0);
		Buyers.insert("Carts", "{GoodsCartId: 300000000211, UserId: 100000000202, GoodsId: 100000000000000002, GoodsNumber: 2}",
				"{GoodsCartId: 300000000212, UserId: 100000000202, GoodsId: 100000000000000008, GoodsNumber: 1}");
	}

	@Test
	public void changesQuantitiesAndRemovesItemsAndTheCartAndBadgeFollow() throws Exception {
		Buyers.signIn(100000000202L, "cartedit");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity main = controller.get();
		main.findViewById(R.id.btn_cart).performClick();
		TextView badge = (TextView) main.findViewById(R.id.text_cart_number);
		// The badge counts cart rows, not units: two rows holding three units.
		TestServer.waitFor(() -> "2".equals(badge.getText().toString()));

		main.findViewById(R.id.text_menu).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		CartEditActivity activity = Robolectric.buildActivity(CartEditActivity.class, edit).setup().visible().get();
		ListView list = (ListView) activity.findViewById(R.id.list_cart);
		list.layout(0, 0, 480, 2000);
		list.getChildAt(1).findViewById(R.id.checkbox_delete).performClick();
		activity.findViewById(R.id.text_delete).performClick();
		// Cancelling the confirmation must leave no loading dialog behind; the second press then
		// confirms.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LoadingDialog.getInstance(activity).isShowing());
		activity.findViewById(R.id.text_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);

		list.layout(0, 0, 480, 2000);
		list.getChildAt(0).findViewById(R.id.image_plus).performClick();
		// The plus button's change is posted, so the looper is idled and the list laid out again
		// before reading.
		shadowOf(Looper.getMainLooper()).idle();
		list.layout(0, 0, 480, 2000);
		EditText number = (EditText) list.getChildAt(0).findViewById(R.id.text_goods_number);
		assertEquals("3", number.getText().toString());
		// 357.00 is the row's text_goods_tax for three units, 119.00 each.
		assertEquals("357.00", ((TextView) list.getChildAt(0).findViewById(R.id.text_goods_tax)).getText().toString());
		number.setText("5000");
		// Typing more than the stock replaces the text with the stock number the row shows, so
		// quantities are capped at stock.
		assertEquals(((TextView) list.getChildAt(0).findViewById(R.id.text_stock_number)).getText().toString(), number.getText().toString());
		number.setText("4");
		activity.findViewById(R.id.text_menu).performClick();
		TestServer.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(4, cartNumber(300000000211L));
		// cartNumber returns -1 when the GoodsCartId is absent, so the deleted row is gone from
		// the server.
		assertEquals(-1, cartNumber(300000000212L));

		// Pausing and resuming MainActivity makes the cart tab reload, and the badge follows to
		// one row.
		controller.pause().resume();
		TestServer.waitFor(() -> "1".equals(badge.getText().toString()));
	}

	private static int cartNumber(long id) throws Exception {
		for (int i = 0; i < data.getJSONArray("Carts").length(); i++) {
			if (data.getJSONArray("Carts").getJSONObject(i).getLong("GoodsCartId") == id)
				return data.getJSONArray("Carts").getJSONObject(i).getInt("GoodsNumber");
		}
		return -1;
	}
}
