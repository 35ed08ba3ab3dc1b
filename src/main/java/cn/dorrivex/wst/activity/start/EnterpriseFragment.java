/*
 * Registration form for a company account. The user fills in account, contact, company and bank
 * fields. Province and city, opening bank and main industry are chosen in separate activities
 * started for a result, and the values come back through onActivityResult. submit checks the
 * required fields in a fixed order and sends everything to HttpHelper.companyregister. Submitting
 * is possible only while the agreement checkbox is ticked.
 */
package cn.dorrivex.wst.activity.start;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.cart.AreaSelectActivity;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.Area;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.RadioGroupHelper;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

public class EnterpriseFragment extends BaseFragment {

	@ViewInject(R.id.edit_account)
	private EditText edit_account;
	@ViewInject(R.id.edit_password)
	private EditText edit_password;
	@ViewInject(R.id.edit_passwords)
	private EditText edit_passwords;
	@ViewInject(R.id.edit_telephone)
	private EditText edit_telephone;
	@ViewInject(R.id.edit_linkman_name)
	private EditText edit_linkman_name;
	@ViewInject(R.id.edit_linkman_telephone)
	private EditText edit_linkman_telephone;
	@ViewInject(R.id.linkman_gender)
	private RadioGroup linkman_gender;
	@ViewInject(R.id.edit_company_name)
	private EditText edit_company_name;
	@ViewInject(R.id.edit_company_address)
	private EditText edit_company_address;
	@ViewInject(R.id.edit_opening_bank)
	private TextView edit_opening_bank;
	@ViewInject(R.id.edit_bank_branch)
	private EditText edit_bank_branch;
	@ViewInject(R.id.edit_bank_account)
	private EditText edit_bank_account;
	@ViewInject(R.id.edit_bank_account_name)
	private EditText edit_bank_account_name;
	@ViewInject(R.id.edit_tariff_code)
	private EditText edit_tariff_code;
	@ViewInject(R.id.edit_main_industry)
	private TextView edit_main_industry;
	@ViewInject(R.id.edit_business_scope)
	private EditText edit_business_scope;
	@ViewInject(R.id.edit_company_telephone)
	private EditText edit_company_telephone;
	@ViewInject(R.id.edit_company_emaile)
	private EditText edit_company_emaile;
	@ViewInject(R.id.edit_company_fax)
	private EditText edit_company_fax;
	@ViewInject(R.id.edit_company_url)
	private EditText edit_company_url;
	@ViewInject(R.id.edit_zipcode)
	private EditText edit_zipcode;
	@ViewInject(R.id.text_submit)
	private TextView text_submit;
	@ViewInject(R.id.edit_linkman_doc_type)
	private EditText edit_linkman_doc_type;
	@ViewInject(R.id.edit_linkman_doc_number)
	private EditText edit_linkman_doc_number;
	@ViewInject(R.id.edit_address)
	private EditText edit_address;

	/**
	 * Set only when an area is picked with request code COMPANY. These two values, not the text in
	 * edit_address, are what the server receives.
	 */
	private String province;
	private String city;
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to tell which picker
	 * answered, so they must stay distinct.
	 */
	public static final int COMPANY = 0;
	public static final int MAIN_INDUSTRY = 1;
	public static final int OPENING_BANK = 2;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_regist_enterprise;
	}

	/**
	 * Only calls the superclass; all setup is done by the injected views and annotated handlers.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@OnClick({ R.id.edit_address, R.id.text_submit, R.id.edit_opening_bank, R.id.edit_main_industry })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_submit:
			submit();
			break;

		case R.id.edit_address:// province and city
			// Passes "level" 2 to the area picker and expects "province" and "city" Area extras
			// back under RESULT_OK.
			startActivityForResult(new Intent(getActivity(), AreaSelectActivity.class).putExtra("level", 2), COMPANY);
			break;
		case R.id.edit_opening_bank:
			startActivityForResult(new Intent(getActivity(), OpeningBankActivity.class), OPENING_BANK);
			break;
		case R.id.edit_main_industry:
			startActivityForResult(new Intent(getActivity(), MainIndustryActivity.class), MAIN_INDUSTRY);
			break;
		}
	}

	/**
	 * Reads every field and stops at the first failed check, showing only that toast. Nothing is
	 * sent until all required checks pass.
	 */
	private void submit() {
		String account = edit_account.getText().toString();
		String password = edit_password.getText().toString();
		String passwords = edit_passwords.getText().toString();
		String telephone = edit_telephone.getText().toString();
		String linkmanName = edit_linkman_name.getText().toString();
		String linkmanTelephone = edit_linkman_telephone.getText().toString();
		// The checked position is shifted by one, so the first button gives 1 and the second gives
		// 2. A position of -1 gives 0, which fails the check below.
		int linkmanGender = RadioGroupHelper.getCheckedPosition(linkman_gender) + 1;
		String linkmanDocType = edit_linkman_doc_type.getText().toString();
		String linkmanDocNumber = edit_linkman_doc_number.getText().toString();
		String companyName = edit_company_name.getText().toString();
		String address = edit_address.getText().toString();
		String companyAddress = edit_company_address.getText().toString();
		String openingBank = edit_opening_bank.getText().toString();
		String bankBranch = edit_bank_branch.getText().toString();
		String bankAccount = edit_bank_account.getText().toString();
		String bankAccountName = edit_bank_account_name.getText().toString();
		String tariffCode = edit_tariff_code.getText().toString();
		String mainIndustry = edit_main_industry.getText().toString();
		String businessScope = edit_business_scope.getText().toString();
		String companyTelephone = edit_company_telephone.getText().toString();
		String companyEmaile = edit_company_emaile.getText().toString();
		String companyFax = edit_company_fax.getText().toString();
		String companyUrl = edit_company_url.getText().toString();
		String zipcode = edit_zipcode.getText().toString();

		// Values are compared to "" without trimming, so a field of only spaces passes. Document
		// type and number, tariff code, main industry, business scope, email, fax, URL and zipcode
		// are never checked and may be sent empty.
		if ("".equals(account))
			Toast.makeText(getActivity(), R.string.toast_account_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(password))
			Toast.makeText(getActivity(), R.string.toast_password_space, Toast.LENGTH_SHORT).show();
		else if (!password.equals(passwords))
			Toast.makeText(getActivity(), R.string.toast_password_equals, Toast.LENGTH_SHORT).show();
		else if ("".equals(telephone))
			Toast.makeText(getActivity(), R.string.toast_telephone_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(linkmanName))
			Toast.makeText(getActivity(), R.string.toast_linkman_name_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(linkmanTelephone))
			Toast.makeText(getActivity(), R.string.toast_linkman_telephone_space, Toast.LENGTH_SHORT).show();
		else if (linkmanGender < 1)
			Toast.makeText(getActivity(), R.string.toast_linkman_gender, Toast.LENGTH_SHORT).show();
		else if ("".equals(companyName))
			Toast.makeText(getActivity(), R.string.toast_company_name_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(address))
			Toast.makeText(getActivity(), R.string.toast_company_province_city_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(companyAddress))
			Toast.makeText(getActivity(), R.string.toast_company_address_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(openingBank))
			Toast.makeText(getActivity(), R.string.toast_opening_bank_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(bankBranch))
			Toast.makeText(getActivity(), R.string.toast_bank_branch_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(bankAccount))
			Toast.makeText(getActivity(), R.string.toast_bank_account_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(bankAccountName))
			Toast.makeText(getActivity(), R.string.toast_bank_account_name_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(companyTelephone))
			Toast.makeText(getActivity(), R.string.toast_company_telephone_space, Toast.LENGTH_SHORT).show();
		else {
			// The parameter order must match HttpHelper.companyregister exactly, because many
			// arguments are plain Strings and a swap would not be caught by the compiler. The
			// address text itself is not sent.
			HttpHelper.companyregister(account, password, telephone, linkmanName, linkmanTelephone, linkmanGender, linkmanDocType,
					linkmanDocNumber, companyName, province, city, companyAddress, openingBank, bankBranch, bankAccount, bankAccountName,
					tariffCode, mainIndustry, businessScope, companyTelephone, companyEmaile, companyFax, companyUrl, zipcode, getRequestCallBack());
		}
	}

	/**
	 * On success, shows a prompt whose button closes the host activity. On any failure, including
	 * network errors, shows the server message as a toast.
	 */
	public HttpHelper.CallBack<Object> getRequestCallBack() {
		return new HttpHelper.CallBack<Object>() {

			@Override
			public void onSuccess(Object result, String message) {

				DialogHelper.showPrompt(getActivity(), R.string.dialog_regist_success, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});
			}

			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * Cancelled pickers are ignored, so a field keeps its old value when the user backs out of a
	 * picker.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case OPENING_BANK:
				// The bank and industry pickers both return their choice as the String extra
				// "data".
				edit_opening_bank.setText(data.getStringExtra("data"));
				break;
			case MAIN_INDUSTRY:
				edit_main_industry.setText(data.getStringExtra("data"));
				break;
			case COMPANY:
				// Both extras are cast to Area and read through AreaName. The field then shows
				// them joined by a hyphen, for example "Zhejiang-Hangzhou".
				province = ((Area) data.getSerializableExtra("province")).AreaName;
				city = ((Area) data.getSerializableExtra("city")).AreaName;
				edit_address.setText(String.format("%s-%s", province, city));
				break;
			}
	}

	/**
	 * The submit button follows the agreement checkbox, so registration is possible only while it
	 * is ticked.
	 */
	@OnCompoundButtonCheckedChange(R.id.checkbox)
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		text_submit.setEnabled(isChecked);
	}
}
