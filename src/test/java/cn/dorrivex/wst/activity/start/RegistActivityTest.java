/*
 * Robolectric tests for the registration screen, opened from the login screen, on its individual
 * and enterprise forms. form builds the screen and returns the chosen fragment's view; type fills
 * a field; submit clicks submit and reports the synchronous validation toast. pick chooses a
 * picker row and returns the picker's result intent, and registered ticks the agreement, submits,
 * confirms the success dialog and logs in with the new account. The tests then check the rows that
 * the test server's shop stored, and that each form's checks fire one at a time in a fixed order.
 */
package cn.dorrivex.wst.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.server.Shop;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	/**
	 * The server's data, queried after registration to check the stored user rows.
	 */
	private static Shop shop;

	@BeforeClass
	public static void startServer() {
		shop = TestServer.start().shop;
	}

	/** The registration screen as the login screen opens it, on the form of this type. */
	private static View form(Class<? extends Fragment> type) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_regist).performClick();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, shadowOf(login).getNextStartedActivity()).setup().visible().get();
		// The individual form shows by default; only the enterprise form needs its tab clicked.
		if (type == EnterpriseFragment.class)
			regist.findViewById(R.id.regist_enterprise).performClick();
		// Lets the fragment transaction commit, so the fragment's view exists for the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return TestServer.fragment(regist.getSupportFragmentManager(), type).getView();
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Submits and returns the toast it gives, or null. */
	private static String submit(View form) {
		// A reset before the click means a null result says this click raised no toast; server
		// replies arrive later, so only local checks are caught.
		ShadowToast.reset();
		form.findViewById(R.id.text_submit).performClick();
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
	}

	/** Picks the row at index in a picker's list and returns the picker's result to the form. */
	private static Intent pick(Activity picker, ListView list, int index) {
		// The click position is one past index, so position 0 is never taken as a data row: index
		// 1 clicks position 2.
		list.performItemClick(null, index + 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
		return shadowOf(picker).getResultIntent();
	}

	private static void registered(View form, String account) throws Exception {
		// Ticking the agreement is what enables submit, which starts out disabled.
		form.findViewById(R.id.checkbox).performClick();
		// Null means every local check passed and the request went out.
		assertNull(submit(form));
		String success = form.getContext().getString(R.string.dialog_regist_success);
		Prompts.ok(success);
		assertTrue(((Activity) form.getContext()).isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// android.R.id.content serves as the root for type's lookup; the password "secret" is the
		// one both registering tests use.
		type(login.findViewById(android.R.id.content), R.id.edit_account, account);
		type(login.findViewById(android.R.id.content), R.id.edit_password, "secret");
		login.findViewById(R.id.btn_login).performClick();
		TestServer.waitFor(login::isFinishing);
		assertEquals(account, BaseApplication.account.UserName);
	}

	@Test
	public void aPersonRegistersAfterAgreeingAndCanLogIn() throws Exception {
		View form = form(IndividualFragment.class);
		// Submit stays disabled until the agreement box is ticked.
		assertFalse(form.findViewById(R.id.text_submit).isEnabled());
		type(form, R.id.edit_account, "person1");
		type(form, R.id.edit_password, "secret");
		type(form, R.id.edit_passwords, "secret");
		type(form, R.id.edit_telephone, "13812345678");
		type(form, R.id.edit_email, "person1@example.com");
		registered(form, "person1");

		JSONObject user = shop.find("Users", "Account", "person1");
		// A person is stored with UserType 1, and a company with 2 (see the enterprise test).
		assertEquals(1, user.getInt("UserType"));
		assertEquals("person1@example.com", user.getString("Email"));
		assertEquals(1, BaseApplication.account.UserType);
	}

	@Test
	public void thePersonFormChecksInItsOrderAndTheServerRefusesATakenAccount() throws Exception {
		View form = form(IndividualFragment.class);
		// Ticks the agreement first so that the submit clicks reach the checks.
		form.findViewById(R.id.checkbox).performClick();
		assertEquals("请输入账号", submit(form));
		type(form, R.id.edit_account, "test");
		assertEquals("请输入密码", submit(form));
		type(form, R.id.edit_password, "secret");
		// An empty confirmation gives the mismatch message; there is no separate "empty" check for
		// it.
		assertEquals("两次输入的密码不一致", submit(form));
		type(form, R.id.edit_passwords, "secret");
		assertEquals("请输入电话号码", submit(form));
		type(form, R.id.edit_telephone, "phone");
		assertEquals("电话号码格式不正确", submit(form));
		// A landline number passes the phone check, and an empty email passes too, as the null
		// result below shows.
		type(form, R.id.edit_telephone, "0571-88888888");
		type(form, R.id.edit_email, "mail@");
		assertEquals("邮箱格式不正确", submit(form));
		type(form, R.id.edit_email, "");
		assertNull(submit(form));
		// The checks passed locally, so this toast is the server's answer that "test" is already
		// taken.
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());
		// The seed already holds "test", so the count staying at 1 proves nothing was added.
		assertEquals(1, shop.count("Users", "Account", "test"));
	}

	@Test
	public void aCompanyRegistersWithItsPickedAreaBankAndIndustryAndCanLogIn() throws Exception {
		View form = form(EnterpriseFragment.class);
		Activity regist = (Activity) form.getContext();
		type(form, R.id.edit_account, "company1");
		type(form, R.id.edit_password, "secret");
		type(form, R.id.edit_passwords, "secret");
		type(form, R.id.edit_telephone, "13900001111");
		type(form, R.id.edit_linkman_name, "赵敏");
		type(form, R.id.edit_linkman_telephone, "13900002222");
		((RadioGroup) form.findViewById(R.id.linkman_gender)).getChildAt(2).performClick();
		type(form, R.id.edit_company_name, "杭州示例服饰有限公司");
		type(form, R.id.edit_company_address, "西湖区文三路 1 号");
		type(form, R.id.edit_bank_branch, "文三路支行");
		type(form, R.id.edit_bank_account, "6222000011112222");
		type(form, R.id.edit_bank_account_name, "杭州示例服饰有限公司");
		type(form, R.id.edit_company_telephone, "0571-88880000");
		type(form, R.id.edit_business_scope, "女装批发");

		form.findViewById(R.id.edit_address).performClick();
		// The area picker is asked for two levels, province and city.
		assertEquals(2, shadowOf(regist).peekNextStartedActivity().getIntExtra("level", 0));
		Screens.pickArea(regist, "浙江省", "杭州市");
		// The form shows the picked province and city joined by a hyphen.
		assertEquals("浙江省-杭州市", ((TextView) form.findViewById(R.id.edit_address)).getText().toString());

		// The stored bank must equal the picker's row text at the same index of this array.
		String[] banks = regist.getResources().getStringArray(R.array.opening_bank);
		form.findViewById(R.id.edit_opening_bank).performClick();
		Intent bank = shadowOf(regist).getNextStartedActivity();
		OpeningBankActivity bankPicker = Robolectric.buildActivity(OpeningBankActivity.class, bank).setup().get();
		ListView bankList = ((PullToRefreshListView) bankPicker.findViewById(R.id.listview)).getRefreshableView();
		// receiveResult hands the picker's result to the registration screen as the answer to that
		// request.
		shadowOf(regist).receiveResult(bank, Activity.RESULT_OK, pick(bankPicker, bankList, 1));
		String[] industries = regist.getResources().getStringArray(R.array.main_industry);
		form.findViewById(R.id.edit_main_industry).performClick();
		Intent industry = shadowOf(regist).getNextStartedActivity();
		MainIndustryActivity industryPicker = Robolectric.buildActivity(MainIndustryActivity.class, industry).setup().get();
		ListView industryList = ((PullToRefreshListView) industryPicker.findViewById(R.id.listview)).getRefreshableView();
		shadowOf(regist).receiveResult(industry, Activity.RESULT_OK, pick(industryPicker, industryList, 0));
		registered(form, "company1");

		JSONObject user = shop.find("Users", "Account", "company1");
		assertEquals(2, user.getInt("UserType"));
		assertEquals("浙江省", user.getString("Province"));
		assertEquals("杭州市", user.getString("City"));
		assertEquals(banks[1], user.getString("OpeningBank"));
		assertEquals(industries[0], user.getString("MainIndustry"));
		// The third gender button, clicked earlier, is stored as 3.
		assertEquals(3, user.getInt("LinkmanGender"));
		assertEquals("13900002222", user.getString("LinkmanTelephone"));
		assertEquals("女装批发", user.getString("BusinessScope"));
		assertEquals(2, BaseApplication.account.UserType);
	}

	@Test
	public void theCompanyFormChecksInItsOrder() throws Exception {
		View form = form(EnterpriseFragment.class);
		form.findViewById(R.id.checkbox).performClick();
		// Each step holds the toast expected with the form as it stands, then the field that
		// clears that check and its value; a null value means the first gender button is clicked.
		// Picker fields are filled by setting their text directly, and the next step's message
		// shows that the checks accept this. After the last fix there is no further submit.
		Object[][] steps = { { "请输入账号", R.id.edit_account, "company2" }, { "请输入密码", R.id.edit_password, "secret" },
				{ "两次输入的密码不一致", R.id.edit_passwords, "secret" }, { "请输入电话号码", R.id.edit_telephone, "13900001111" },
				{ "请输入联系人姓名", R.id.edit_linkman_name, "赵敏" }, { "请输入联系人电话", R.id.edit_linkman_telephone, "13900002222" },
				{ "请选择联系人性别", R.id.linkman_gender, null }, { "请输入公司名称", R.id.edit_company_name, "示例公司" },
				{ "请选择公司所在省市", R.id.edit_address, "浙江省-杭州市" }, { "请输入公司地址", R.id.edit_company_address, "文三路 1 号" },
				{ "请选择开户银行", R.id.edit_opening_bank, "中国银行" }, { "请输入开户支行", R.id.edit_bank_branch, "文三路支行" },
				{ "请输入银行账号", R.id.edit_bank_account, "6222" }, { "请输入开户名", R.id.edit_bank_account_name, "示例公司" },
				{ "请输入公司电话", R.id.edit_company_telephone, "0571-88880000" } };
		for (Object[] step : steps) {
			assertEquals(step[0], submit(form));
			if (step[2] == null)
				((RadioGroup) form.findViewById((Integer) step[1])).getChildAt(0).performClick();
			else
				((TextView) form.findViewById((Integer) step[1])).setText((String) step[2]);
		}
	}
}
