/*
 * Drives the address screens through Robolectric against the test server, checking both what they
 * show and the Addresses rows the server stores. The add helper opens the add form from the list,
 * picks an area and saves. closeInto then confirms the prompt that follows and feeds the child's
 * result code back to the list, which refills. The first test's steps build on each other: the
 * default flag and the row positions carry from one step to the next.
 */
package cn.dorrivex.wst.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.dorrivex.wst.Screens.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.self.account_center.AccountCenterActivity;
import cn.dorrivex.wst.dao.Address;
import cn.dorrivex.wst.widget.LoadingDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

	/**
	 * This buyer starts with no addresses, so the first test's list holds exactly what it adds;
	 * USER + 1 serves the other tests.
	 */
	private static final long USER = 100000000301L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "address", 0, 0);
		Buyers.add(USER + 1, "address2", 0, 0);
	}

	private static List<JSONObject> addresses() throws Exception {
		return Buyers.rows("Addresses", "UserId", USER);
	}

	/** Fills the add form (area through the picker) and saves; returns the form. */
	private static AddAddressActivity add(AddressActivity list, String receiver, String... area) throws Exception {
		list.findViewById(R.id.image_menu).performClick();
		AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.edit_address).performClick();
		Screens.pickArea(form, area);
		((EditText) form.findViewById(R.id.edit_receiver_name)).setText(receiver);
		((EditText) form.findViewById(R.id.edit_detailed_address)).setText("文三路 1 号");
		((EditText) form.findViewById(R.id.edit_mobile)).setText("13900000000");
		form.findViewById(R.id.text_menu).performClick();
		return form;
	}

	/** Presses OK on the latest prompt and hands the screen's result back to the address list. */
	private static void closeInto(AddressActivity list, Activity child, Intent started) throws Exception {
		// The prompt comes only with the server's reply, so this polls. Callers reset
		// ShadowAlertDialog beforehand so a dialog from an earlier step is not taken for this one.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(child.isFinishing());
		// Only the result code is passed; the waits on the adapter count after each call show the
		// list refilling.
		shadowOf(list).receiveResult(started, shadowOf(child).getResultCode(), null);
	}

	@Test
	public void addsTheFirstAsDefaultThenEditsMakesAnotherDefaultAndRemovesOne() throws Exception {
		Buyers.signIn(USER, "address");
		AccountCenterActivity center = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
		center.findViewById(R.id.text_change_address).performClick();
		AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_address);

		AddAddressActivity first = add(activity, "王五", "浙江省", "杭州市", "西湖区");
		closeInto(activity, first, first.getIntent());
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
		JSONObject stored = addresses().get(0);
		assertEquals("浙江省 杭州市 西湖区", stored.getString("Province") + " " + stored.getString("City") + " " + stored.getString("County"));
		// The first address is stored as default without the form asking; the second, added while
		// one exists, is not.
		assertTrue(stored.getBoolean("IsDefault"));

		ShadowAlertDialog.reset();
		AddAddressActivity second = add(activity, "赵六", "北京市", "北京市", "朝阳区");
		closeInto(activity, second, second.getIntent());
		TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
		assertFalse(addresses().get(1).getBoolean("IsDefault"));

		// the second one's edit icon: rename it and make it the default
		list.layout(0, 0, 480, 2000);
		list.getChildAt(1).findViewById(R.id.image_address_edit).performClick();
		Intent editIntent = shadowOf(activity).getNextStartedActivity();
		AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, editIntent).setup().get();
		// The edit screen joins province, city and county with hyphens, unlike the spaces compared
		// in the stored rows.
		assertEquals("北京市-北京市-朝阳区", ((EditText) edit.findViewById(R.id.edit_address)).getText().toString());
		((EditText) edit.findViewById(R.id.edit_receiver_name)).setText("赵六六");
		edit.findViewById(R.id.checkbox_default_address).performClick();
		edit.findViewById(R.id.text_submit).performClick();
		// Reset after submit but before the wait, since the success prompt arrives only with the
		// server's reply.
		ShadowAlertDialog.reset();
		closeInto(activity, edit, editIntent);
		// Making the second address default clears the first, so only one is default.
		assertTrue(addresses().get(1).getBoolean("IsDefault"));
		assertEquals("赵六六", addresses().get(1).getString("ReceiverName"));
		assertFalse(addresses().get(0).getBoolean("IsDefault"));
		TestServer.waitFor(() -> ((Address) list.getAdapter().getItem(1)).IsDefault);
		list.layout(0, 0, 480, 2000);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.image_is_default).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.image_is_default).getVisibility());

		// the first one removed from its edit screen
		list.layout(0, 0, 480, 2000);
		list.getChildAt(0).findViewById(R.id.image_address_edit).performClick();
		editIntent = shadowOf(activity).getNextStartedActivity();
		AddressEditActivity remove = Robolectric.buildActivity(AddressEditActivity.class, editIntent).setup().get();
		// On the edit screen text_menu deletes, after the confirmation pressed on the next line.
		remove.findViewById(R.id.text_menu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(remove::isFinishing);
		shadowOf(activity).receiveResult(editIntent, shadowOf(remove).getResultCode(), null);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("赵六六", addresses().get(0).getString("ReceiverName"));
	}

	private static void saveSays(Activity form, int message) {
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAddFormChecksItsFieldsInTurn() throws Exception {
		Buyers.signIn(USER + 1, "address2");
		AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		// Each step fills one more field, so each toast names the next check in order: receiver,
		// area, detailed address, then mobile, telephone and email formats, and last the rule that
		// mobile and telephone can't both be empty.
		saveSays(form, R.string.toast_receiver_neme_space);
		type(form, R.id.edit_receiver_name, "王五");
		saveSays(form, R.string.toast_address_space);
		type(form, R.id.edit_address, "浙江省-杭州市-西湖区");
		saveSays(form, R.string.toast_detailed_address_space);
		type(form, R.id.edit_detailed_address, "文三路 1 号");
		type(form, R.id.edit_mobile, "12345");
		saveSays(form, R.string.toast_mobile_format);
		// Clearing a bad value lets the next check run; an empty mobile passes its format check
		// and is caught only by the final both-empty rule.
		type(form, R.id.edit_mobile, "");
		type(form, R.id.edit_telephone, "电话");
		saveSays(form, R.string.toast_telephone_format);
		type(form, R.id.edit_telephone, "");
		type(form, R.id.edit_email, "a@");
		saveSays(form, R.string.toast_email_format);
		type(form, R.id.edit_email, "");
		saveSays(form, R.string.toast_mobile_and_telephone_space);
	}

	@Test
	public void theAreaPickerStaysOnALevelThatFailsAndStartsAgainWhenTurned() throws Exception {
		Buyers.signIn(USER + 1, "address2");
		AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		form.findViewById(R.id.edit_address).performClick();
		ActivityController<AreaSelectActivity> picker = Robolectric.buildActivity(AreaSelectActivity.class, shadowOf(form).getNextStartedActivity()).setup();
		AreaSelectActivity areas = picker.get();
		TestServer.waitFor(() -> Screens.areaPosition(areas, "浙江省", 1) > 0);
		// the province goes from the server after the list shows, so its cities can't be had
		JSONObject province = Buyers.rows("Areas", "AreaName", "浙江省").get(0);
		String code = province.getString("AreaCode");
		// The shown list keeps the old code, so the click asks for the cities of a code the server
		// no longer has and gets the 地区不存在 toast; the finally block restores the row for the steps
		// after it.
		province.put("AreaCode", code + "0");
		try {
			Screens.areaList(areas).performItemClick(null, Screens.areaPosition(areas, "浙江省", 1), 0);
			TestServer.waitFor(() -> "地区不存在".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			province.put("AreaCode", code);
		}
		// A level that fails leaves the picker open with its loading dialog dismissed.
		assertFalse(areas.isFinishing());
		assertFalse(LoadingDialog.getInstance(areas).isShowing());

		AreaSelectActivity turned = picker.recreate().get();
		// Recreation, as on rotation, restores one back-stack entry, and the provinces load again.
		assertEquals(1, turned.getSupportFragmentManager().getBackStackEntryCount());
		TestServer.waitFor(() -> Screens.areaPosition(turned, "浙江省", 1) > 0);
	}
}
