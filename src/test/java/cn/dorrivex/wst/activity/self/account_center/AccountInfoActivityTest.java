/*
 * Tests the account centre entries and the AccountInfoActivity profile form for personal and
 * company users. The class seeds three users: a personal user with a full profile, a company with
 * full details, and a second company with no province, city or company telephone. The tests cover
 * editing and saving for each kind, client-side validation messages, and server refusals that keep
 * the screen open and the row unchanged. The helpers sign in a company straight through DBHelper,
 * drive the bank and industry picker screens, parse dates to epoch millis, and open the form
 * through the account centre.
 */
package cn.dorrivex.wst.activity.self.account_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.cart.AddressActivity;
import cn.dorrivex.wst.activity.start.MainIndustryActivity;
import cn.dorrivex.wst.activity.start.OpeningBankActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.RadioGroupHelper;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

	private static final long USER = 100000001121L;
	private static final long COMPANY = 100000001122L;
	private static JSONObject user;
	private static JSONObject company;

	@BeforeClass
	public static void startServer() throws Exception {
		// DateOfBirth is stored as epoch millis from date, so the form should show 1990-03-05.
		// Gender 2 appears as checked position 1.
		user = Buyers.add(USER, "profile", 0, 0).put("Gender", 2).put("DateOfBirth", date("1990-03-05")).put("Province", "浙江省")
				.put("City", "杭州市").put("County", "上城区").put("DetaildAddress", "解放路 1 号").put("DocumentTypeName", "身份证")
				.put("DocumentNumber", "");
		company = Buyers.add(COMPANY, "firm", 0, 0).put("UserType", 2).put("Telephone", "13900005555").put("LinkmanName", "孙五")
				.put("LinkmanTelephone", "13900006666").put("LinkmanGender", 2).put("CompanyName", "示例布业").put("Province", "浙江省").put("City", "杭州市")
				.put("CompanyAddress", "文一路 9 号").put("OpeningBank", "中国银行").put("BankBranch", "文一支行").put("BankAccount", "6217000000000009")
				.put("BankAccountName", "示例布业").put("CompanyTelephone", "0571-88000009").put("MainIndustry", "纺织面料");
		// With no Province or City the form shows a bare dash for the area, and the missing
		// Telephone makes the first submit fail on it.
		Buyers.add(COMPANY + 1, "firm2", 0, 0).put("UserType", 2).put("LinkmanName", "周八").put("LinkmanTelephone", "13900007777")
				.put("LinkmanGender", 1).put("CompanyName", "无地址公司").put("CompanyAddress", "某路 1 号").put("OpeningBank", "中国银行")
				.put("BankBranch", "某支行").put("BankAccount", "6217000000000010").put("BankAccountName", "无地址公司").put("CompanyTelephone", "0571-88000010");
	}

	private static void signInCompany(long userId, String account) throws Exception {
		// Stores an account with only UserType 2, then reads it back so the static account matches
		// what is stored; no login screen is involved.
		DBHelper.saveAccount(String.valueOf(userId), account, new JSONObject().put("UserType", 2));
		BaseApplication.account = DBHelper.getAccount();
	}

	/** Picks the row at index in the list screen the form started and hands the result back. */
	private static void pickRow(Activity host, Class<? extends Activity> type, int index) {
		Intent start = shadowOf(host).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(type, start).setup().get();
		((PullToRefreshListView) picker.findViewById(R.id.listview)).getRefreshableView().performItemClick(null, index + 1, 0);
		// The picker's result intent is handed back by hand with the intent that started it.
		shadowOf(host).receiveResult(start, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	private static long date(String text) throws Exception {
		// The default time zone is used both when seeding and when asserting, so the two sides
		// agree.
		return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
	}

	/** The profile screen as the account centre opens it, once its form is filled from the server. */
	private static AccountInfoActivity open(int field) throws Exception {
		AccountCenterActivity center = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
		center.findViewById(R.id.text_account_info).performClick();
		AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		// The null guard keeps the wait polling while the field is absent. The field is chosen per
		// user type: the nickname for a personal user, the company name for a company.
		TestServer.waitFor(() -> activity.findViewById(field) != null && ((TextView) activity.findViewById(field)).length() > 0);
		return activity;
	}

	@Test
	public void theAccountCentreOpensEachScreenAndThePersonalProfileIsShownChangedAndKept() throws Exception {
		Buyers.signIn(USER, "profile");
		AccountCenterActivity center = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
		// entries and screens are parallel arrays; each click must start the screen at the same
		// index.
		int[] entries = { R.id.text_account_info, R.id.text_change_password, R.id.text_change_payment_password, R.id.text_change_address,
				R.id.text_records_consumption, R.id.text_electronic_purse, R.id.text_money_wsb, R.id.text_integral };
		Class<?>[] screens = { AccountInfoActivity.class, ChangePasswordActivity.class, ChangePaymentPasswordActivity.class, AddressActivity.class,
				RecordsConsumptionActivity.class, ElectronisPurseActivity.class, WSBRecordsActivity.class, IntegralActivity.class };
		for (int i = 0; i < entries.length; i++) {
			center.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}

		AccountInfoActivity activity = open(R.id.text_nicky_name);
		assertEquals("profile", Screens.text(activity, R.id.text_user_name));
		assertEquals("个人用户", Screens.text(activity, R.id.text_user_type));
		assertEquals("profile", Screens.text(activity, R.id.text_nicky_name));
		RadioGroup gender = (RadioGroup) activity.findViewById(R.id.radio_gender);
		assertEquals(1, RadioGroupHelper.getCheckedPosition(gender));
		assertEquals("1990-03-05", Screens.text(activity, R.id.text_date_birth));
		// The area parts are joined with dashes on screen but stored as separate fields.
		assertEquals("浙江省-杭州市-上城区", Screens.text(activity, R.id.text_address));
		assertEquals("身份证", Screens.text(activity, R.id.edit_document_type_name));

		Screens.type(activity, R.id.text_nicky_name, "小张");
		Screens.type(activity, R.id.text_real_name, "张三");
		// Child 0 is checked, and Gender 1 is asserted on the server row below.
		gender.getChildAt(0).performClick();
		activity.findViewById(R.id.text_date_birth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero based, so 11 is December and the saved date is 1988-12-24.
		picker.updateDate(1988, 11, 24);
		Prompts.click(picker, DialogInterface.BUTTON_POSITIVE);
		activity.findViewById(R.id.text_address).performClick();
		Screens.pickArea(activity, "浙江省", "杭州市", "西湖区");
		Screens.type(activity, R.id.text_detaild_address, "文三路 8 号");
		Screens.type(activity, R.id.edit_document_number, "33010619881224001X");
		// The save goes to the server; the screen finishes only after success, hence the wait
		// before checking the toast.
		activity.findViewById(R.id.text_menu).performClick();
		TestServer.waitFor(activity::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		assertEquals("小张", user.getString("NickyName"));
		assertEquals("张三", user.getString("RealName"));
		assertEquals(1, user.getInt("Gender"));
		assertEquals(date("1988-12-24"), user.getLong("DateOfBirth"));
		assertEquals("浙江省 杭州市 西湖区 文三路 8 号", user.getString("Province") + " " + user.getString("City") + " " + user.getString("County") + " "
				+ user.getString("DetaildAddress"));
		assertEquals("33010619881224001X", user.getString("DocumentNumber"));
	}

	@Test
	public void thePersonalFormTellsAMissingNicknameOrBirthDateOrAMalformedIdAndShowsTheServersRefusal() throws Exception {
		Buyers.signIn(USER, "profile");
		AccountInfoActivity activity = open(R.id.text_nicky_name);
		String nickname = Screens.text(activity, R.id.text_nicky_name);
		// Each row gives the nickname, birth date and document number, then the expected toast.
		// Every row breaks one rule, and each toast is asserted right after the click without
		// waiting.
		String[][] cases = { { "", "1990-03-05", "", "请输入昵称" }, { "小李", "", "", "请选择出生日期" }, { "小李", "1990-03-05", "12345", "身份证号码格式不正确" } };
		for (String[] form : cases) {
			Screens.type(activity, R.id.text_nicky_name, form[0]);
			Screens.type(activity, R.id.text_date_birth, form[1]);
			Screens.type(activity, R.id.edit_document_number, form[2]);
			activity.findViewById(R.id.text_menu).performClick();
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}
		// The document number is cleared so that only the future birth date is wrong in the next
		// submit.
		Screens.type(activity, R.id.edit_document_number, "");
		activity.findViewById(R.id.text_date_birth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2099, 0, 1);
		Prompts.click(picker, DialogInterface.BUTTON_POSITIVE);
		activity.findViewById(R.id.text_menu).performClick();
		// The refusal comes back from the server as a prompt, so the test waits for it.
		TestServer.waitFor(() -> Prompts.find("出生日期有误") != null);
		assertFalse(activity.isFinishing());
		// None of the failed submits changed the nickname on the server row.
		assertEquals(nickname, user.getString("NickyName"));
	}

	@Test
	public void aCompanysProfileIsShownAndKeepsTheFieldsChangedWithItsAreaBankAndIndustryPickers() throws Exception {
		signInCompany(COMPANY, "firm");
		AccountInfoActivity activity = open(R.id.edit_company_name);
		assertEquals("企业用户", Screens.text(activity, R.id.text_user_type));
		assertEquals("示例布业", Screens.text(activity, R.id.edit_company_name));
		assertEquals("浙江省-杭州市", Screens.text(activity, R.id.edit_address));
		assertEquals("中国银行", Screens.text(activity, R.id.edit_opening_bank));
		// LinkmanGender 2 shows as position 1, the same mapping as the personal Gender.
		assertEquals(1, RadioGroupHelper.getCheckedPosition((RadioGroup) activity.findViewById(R.id.linkman_gender)));

		Screens.type(activity, R.id.edit_company_name, "新布业有限公司");
		Screens.type(activity, R.id.edit_zipcode, "315000");
		activity.findViewById(R.id.edit_address).performClick();
		Screens.pickArea(activity, "浙江省", "宁波市");
		activity.findViewById(R.id.edit_opening_bank).performClick();
		// Picks bank row 2 and industry row 3, which must save those elements of the opening_bank
		// and main_industry arrays.
		pickRow(activity, OpeningBankActivity.class, 2);
		activity.findViewById(R.id.edit_main_industry).performClick();
		pickRow(activity, MainIndustryActivity.class, 3);
		activity.findViewById(R.id.text_menu).performClick();
		TestServer.waitFor(activity::isFinishing);

		assertEquals("新布业有限公司", company.getString("CompanyName"));
		assertEquals("315000", company.getString("Zipcode"));
		assertEquals("浙江省 宁波市", company.getString("Province") + " " + company.getString("City"));
		assertEquals(activity.getResources().getStringArray(R.array.opening_bank)[2], company.getString("OpeningBank"));
		assertEquals(activity.getResources().getStringArray(R.array.main_industry)[3], company.getString("MainIndustry"));
		// A field the form did not touch keeps its seeded value after the save.
		assertEquals("13900006666", company.getString("LinkmanTelephone"));
	}

	@Test
	public void theCompanyFormTellsMissingFieldsAndShowsTheServersRefusalOfAMissingArea() throws Exception {
		signInCompany(COMPANY + 1, "firm2");
		AccountInfoActivity activity = open(R.id.edit_company_name);
		assertEquals("-", Screens.text(activity, R.id.edit_address));
		activity.findViewById(R.id.text_menu).performClick();
		// With the company telephone missing, that check fails first, before the company name is
		// looked at.
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		Screens.type(activity, R.id.edit_telephone, "13900008888");
		Screens.type(activity, R.id.edit_company_name, "");
		activity.findViewById(R.id.text_menu).performClick();
		assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());

		Screens.type(activity, R.id.edit_company_name, "有地址公司");
		activity.findViewById(R.id.text_menu).performClick();
		// A missing area is refused by the server round trip, so the test waits for the message
		// instead of reading it at once.
		TestServer.waitFor(() -> "请选择省市".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// Reading the server row shows that the refused submit did not change the company name.
		assertEquals("无地址公司", Buyers.rows("Users", "UserId", COMPANY + 1).get(0).getString("CompanyName"));
	}
}
