package cn.dorrivex.wst.activity.self.customer_service.returned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.ServerReply;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.self.customer_service.CustomerServiceActivity;
import cn.dorrivex.wst.dao.CustomerOrder;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReturnedGoodsActivityTest {

	private static final long APPLY = 100000000501L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(APPLY, "returns", 0, 0);
		Buyers.rows("Orders", order(400000000501L, APPLY, 30, "06", "07"), order(400000000502L, APPLY, 10, "08"),
				order(400000000503L, APPLY, 20, "01", "02"));
	}

	/** An order of the shop 2003 whose lines are goods 1000000000000000xx, two of each at 39.00. */
	static String order(long id, long user, int status, String... goods) {
		StringBuilder lines = new StringBuilder();
		for (String g : goods)
			lines.append(lines.length() == 0 ? "" : ",").append("{Id: 1000000000000000" + g + ", GoodsName: '商品" + g
					+ "', Image: '', Url: '', Price: 39.0, GoodsNumber: 2}");
		return "{Id: " + id + ", UserId: " + user + ", ShopId: 2003, MarketId: 1002, Status: " + status + ", CreateTime: " + (1718000000000L + id % 1000)
				+ ", Goods: [" + lines + "]}";
	}

	/** The screen the last one started, which must be of this type. */
	static Intent next(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The list of the host's fragment of this type, laid out once it has count rows. */
	static ListView list(FragmentActivity host, Class<? extends Fragment> type, int count) throws Exception {
		TestServer.waitFor(() -> rows(host, type) == count);
		ListView list = ((PullToRefreshListView) TestServer.fragment(host.getSupportFragmentManager(), type).getView().findViewById(R.id.listview))
				.getRefreshableView();
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private static int rows(FragmentActivity host, Class<? extends Fragment> type) {
		Fragment fragment = TestServer.fragment(host.getSupportFragmentManager(), type);
		ListView list = fragment == null ? null : ((PullToRefreshListView) fragment.getView().findViewById(R.id.listview)).getRefreshableView();
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The apply button of an order row's goods line. */
	private static View apply(View row, int line) {
		return ((ViewGroup) row.findViewById(R.id.layout_goodses)).getChildAt(line).findViewById(R.id.text_apply);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Presses OK on the newest dialog once it shows. */
	static void ok() throws Exception {
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		TestServer.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	static ReturnedGoodsActivity openReturns(long user, String account) throws Exception {
		Buyers.signIn(user, account);
		CustomerServiceActivity menu = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
		menu.findViewById(R.id.text_returned_goods).performClick();
		return Robolectric.buildActivity(ReturnedGoodsActivity.class, next(menu, ReturnedGoodsActivity.class)).setup().get();
	}

	@Test
	public void anOrderFoundByItsNumberOpensTheFormForAnItemWhichTheServerKeepsAndNoLongerOffers() throws Exception {
		ReturnedGoodsActivity activity = openReturns(APPLY, "returns");
		list(activity, ReturnedGoodsFragment.class, 2);
		EditText search = (EditText) TestServer.fragment(activity.getSupportFragmentManager(), ReturnedGoodsFragment.class).getView()
				.findViewById(R.id.edit_order_id);
		search.setText("0502");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		list(activity, ReturnedGoodsFragment.class, 0);
		search.setText("0501");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = list(activity, ReturnedGoodsFragment.class, 1);
		assertEquals("订单号：400000000501", text(list.getChildAt(1), R.id.text_order_id));

		apply(list.getChildAt(1), 1).performClick();
		Intent started = next(activity, ReturnRequestActivity.class);
		ReturnRequestActivity form = Robolectric.buildActivity(ReturnRequestActivity.class, started).setup().get();
		assertEquals("100000000000000007", text(form, R.id.text_goods_id));
		((RadioGroup) form.findViewById(R.id.radio_goods_received)).getChildAt(0).performClick();
		type(form, R.id.edit_refund_amount, "50");
		type(form, R.id.edit_reason_return, "不能充电");
		form.findViewById(R.id.text_menu).performClick();
		TestServer.waitFor(form::isFinishing);
		JSONObject kept = Buyers.rows("Returns", "OrderId", 400000000501L).get(0);
		assertEquals("100000000000000007 50.0 true 不能充电 0 true", kept.getString("GoodsId") + " " + kept.getDouble("ReturnMoney") + " "
				+ kept.getBoolean("HadReceived") + " " + kept.getString("Comments") + " " + kept.getInt("Status") + " " + kept.getBoolean("IsReturn"));

		// back on the list screen the records tab is chosen and shows the application
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radio_status_id);
		assertTrue(((RadioButton) tabs.getChildAt(1)).isChecked());
		ListView records = list(activity, ReturnRecordsFragment.class, 1);
		assertEquals(kept.getString("Id"), text(records.getChildAt(1), R.id.text_records_id));
		assertEquals("待审核", text(records.getChildAt(1), R.id.text_record_status));

		// the goods list, searched again, no longer lets that item be applied for
		tabs.getChildAt(0).performClick();
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		list = list(activity, ReturnedGoodsFragment.class, 1);
		assertTrue(apply(list.getChildAt(1), 0).isEnabled());
		assertFalse(apply(list.getChildAt(1), 1).isEnabled());
	}

	/** Sends an application as the form does; the reply's code. */
	private static int apply(long orderId, String goods, double money, boolean received) throws Exception {
		ServerReply<JSONObject> reply = new ServerReply<JSONObject>();
		HttpHelper.applyReturnOrExchangeGoods(String.valueOf(APPLY), orderId, "1000000000000000" + goods, false, money, received, "换个颜色", reply);
		return reply.await().code;
	}

	@Test
	public void theFormChecksAmountAndReasonAndLocksReceivedBeforeShippingAndTheServerChecksTheApplication() throws Exception {
		Buyers.signIn(APPLY, "returns");
		CustomerOrder paid = new CustomerOrder();
		paid.Id = 400000000503L;
		paid.Status = 20;
		ReturnRequestActivity form = Robolectric.buildActivity(ReturnRequestActivity.class,
				new Intent().putExtra("order", paid).putExtra("id", "100000000000000001")).setup().get();
		RadioGroup received = (RadioGroup) form.findViewById(R.id.radio_goods_received);
		assertTrue(((RadioButton) received.getChildAt(1)).isChecked());
		assertFalse(received.getChildAt(0).isEnabled());
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(R.string.label_return_money_space), ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_refund_amount, "0");
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(R.string.label_return_money_space), ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_refund_amount, "79");
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(R.string.label_comments_space), ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_reason_return, "尺码不对");
		form.findViewById(R.id.text_menu).performClick();
		TestServer.waitFor(() -> "退款金额须大于 0 且不超过商品金额".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());

		assertEquals(7006, apply(400000000503L, "01", 10, true));
		assertEquals(0, apply(400000000503L, "01", 10, false));
		assertEquals(7004, apply(400000000503L, "01", 10, false));
		assertEquals(7003, apply(400000000503L, "06", 10, false));
		assertEquals(7002, apply(400000000502L, "08", 10, false));
		assertEquals(7001, apply(400000000004L, "06", 10, false));
		assertEquals(1, Buyers.rows("Returns", "OrderId", 400000000503L).size());
		assertFalse(Buyers.rows("Returns", "OrderId", 400000000503L).get(0).getBoolean("IsReturn"));
	}
}
