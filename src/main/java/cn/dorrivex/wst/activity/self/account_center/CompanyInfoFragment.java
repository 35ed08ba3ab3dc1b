/*
 * Editable company profile shown inside the account-info screen. On start it loads the company
 * record for the current user behind a loading dialog and fills every field. Area, opening bank
 * and main industry are chosen in picker screens started for result; their answers come back
 * through onActivityResult under the request codes below. Saving runs through getSaveListener to
 * submit, which checks the required fields and sends the update. A successful update closes the
 * host activity. The one loading dialog is shared by the load and the update requests.
 */
package cn.dorrivex.wst.activity.self.account_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.cart.AreaSelectActivity;
import cn.dorrivex.wst.activity.start.MainIndustryActivity;
import cn.dorrivex.wst.activity.start.OpeningBankActivity;
import cn.dorrivex.wst.dao.Area;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.RadioGroupHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class CompanyInfoFragment extends AccountFragment {

	@ViewInject(R.id.edit_telephone)
	private EditText edit_telephone;
	@ViewInject(R.id.edit_linkman_name)
	private EditText edit_linkman_name;
	@ViewInject(R.id.edit_linkman_telephone)
	private EditText edit_linkman_telephone;
	@ViewInject(R.id.linkman_gender)
	private RadioGroup linkman_gender;
	@ViewInject(R.id.edit_linkman_doc_type)
	private EditText edit_linkman_doc_type;
	@ViewInject(R.id.edit_linkman_doc_number)
	private EditText edit_linkman_doc_number;
	@ViewInject(R.id.edit_company_name)
	private EditText edit_company_name;
	@ViewInject(R.id.edit_address)
	private TextView edit_address;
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
	
	/**
	 * Read once in initialize and reused by the update request.
	 */
	private String userId;
	
	/**
	 * Province and city are kept apart from the shown "province-city" text because the update
	 * sends them as two separate values.
	 */
	private String province;
	private String city;
	
	/**
	 * Request codes for the picker screens; onActivityResult tells their answers apart by these
	 * values.
	 */
	public static final int COMPANY = 0;
	public static final int MAIN_INDUSTRY = 1;
	public static final int OPENING_BANK = 2;

	/**
	 * One dialog covers both the initial load and the save. Each request's callbacks cancel it on
	 * success and on failure.
	 */
	private LoadingDialog dialog;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_company_info;
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		
		userId = application.account.UserId;
		
		// The dialog is shown before the load starts, and both load callbacks cancel it.
		dialog = LoadingDialog.getInstance(getActivity());
		dialog.show();
		HttpHelper.getCompanyInfo(userId, getRequestCallBack());
	}
	
	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				dialog.cancel();
				
				edit_telephone.setText(json.optString("Telephone"));
				edit_linkman_name.setText(json.optString("LinkmanName"));
				edit_linkman_telephone.setText(json.optString("LinkmanTelephone"));
				// Gender arrives 1-based and checks the radio child at the value minus one, so 2
				// checks the second button. A missing field defaults to 3, which selects the third
				// child (index 2).
				linkman_gender.check(linkman_gender.getChildAt(json.optInt("LinkmanGender", 3) - 1).getId());
				edit_linkman_doc_type.setText(json.optString("LinkmanDocType"));
				edit_linkman_doc_number.setText(json.optString("LinkmanDocNumber"));
				edit_company_name.setText(json.optString("CompanyName"));
				province = json.optString("Province");
				city = json.optString("City");
				// The combined text is for display only; the area picker's result sets province
				// and city the same way.
				edit_address.setText(String.format("%s-%s", province, city));
				edit_company_address.setText(json.optString("CompanyAddress"));
				edit_opening_bank.setText(json.optString("OpeningBank"));
				edit_bank_branch.setText(json.optString("BankBranch"));
				edit_bank_account.setText(json.optString("BankAccount"));
				edit_bank_account_name.setText(json.optString("BankAccountName"));
				edit_tariff_code.setText(json.optString("TariffCode"));
				edit_main_industry.setText(json.optString("MainIndustry"));
				edit_business_scope.setText(json.optString("BusinessScope"));
				edit_company_telephone.setText(json.optString("CompanyTelephone"));
				edit_company_emaile.setText(json.optString("CompanyEmail"));
				edit_company_fax.setText(json.optString("CompanyFax"));
				edit_company_url.setText(json.optString("CompanyUrl"));
				edit_zipcode.setText(json.optString("Zipcode"));
			}

			@Override
			public void onFailure(int code, String msg) {
				// Only code 1003 opens the network dialog. Other load failures are ignored and
				// leave the fields empty.
				switch (code) {
				case 1003:
					showNetworkFailureDialog();
					break;

				default:
					break;
				}
				dialog.cancel();
			}
		};
	}
	
	@OnClick({ R.id.edit_address, R.id.edit_opening_bank, R.id.edit_main_industry })
	public void onClick(View v) {
		Intent intent = new Intent();
		// The starting value 0 equals COMPANY, the code the address case also sets.
		int requestCode = 0;

		switch (v.getId()) {
		case R.id.edit_address:
			intent.setClass(getActivity(), AreaSelectActivity.class);
			// The area picker is asked for level 2. Its result carries a province and a city,
			// which onActivityResult reads.
			intent.putExtra("level", 2);
			requestCode = COMPANY;
			break;
		case R.id.edit_opening_bank:
			requestCode = OPENING_BANK;
			intent.setClass(getActivity(), OpeningBankActivity.class);
			break;
		case R.id.edit_main_industry:
			requestCode = MAIN_INDUSTRY;
			intent.setClass(getActivity(), MainIndustryActivity.class);
			break;
		}

		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Reads every field, then checks the required ones in a fixed order. The first empty one shows
	 * its toast and stops the save. Document type and number, tariff code, main industry, business
	 * scope, email, fax, URL and zipcode are not checked and may be sent empty.
	 */
	private void submit() {
		String telephone = edit_telephone.getText().toString();
		String linkmanName = edit_linkman_name.getText().toString();
		String linkmanTelephone = edit_linkman_telephone.getText().toString();
		// The helper's checked position is shifted to 1-based to match the loaded value. Any
		// position below zero gives a value under 1, which the gender check below rejects.
		int linkmanGender = RadioGroupHelper.getCheckedPosition(linkman_gender) + 1;
		String linkmanDocType = edit_linkman_doc_type.getText().toString();
		String linkmanDocNumber = edit_linkman_doc_number.getText().toString();
		String companyName = edit_company_name.getText().toString();
		// The address text is used only for the emptiness check; the stored province and city
		// fields are sent instead.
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

		if ("".equals(telephone)) {
			Toast.makeText(getActivity(), R.string.toast_telephone_space, Toast.LENGTH_SHORT).show();
		} else if ("".equals(linkmanName)) {
			Toast.makeText(getActivity(), R.string.toast_linkman_name_space, Toast.LENGTH_SHORT).show();
		} else if ("".equals(linkmanTelephone)) {
			Toast.makeText(getActivity(), R.string.toast_linkman_telephone_space, Toast.LENGTH_SHORT).show();
		} else if (linkmanGender < 1) {
			Toast.makeText(getActivity(), R.string.toast_linkman_gender, Toast.LENGTH_SHORT).show();
		} else if ("".equals(companyName)) {
			Toast.makeText(getActivity(), R.string.toast_company_name_space, Toast.LENGTH_SHORT).show();
		} else if ("".equals(address)) {
			Toast.makeText(getActivity(), R.string.toast_company_province_city_space, Toast.LENGTH_SHORT).show();
		} else if ("".equals(companyAddress)) {
			Toast.makeText(getActivity(), R.string.toast_company_address_space, Toast.LENGTH_SHORT).show();
		} else if ("".equals(openingBank)) {
			Toast.makeText(getActivity(), R.string.toast_opening_bank_space, Toast.LENGTH_SHORT).show();
		} else if ("".equals(bankBranch)) {
			Toast.makeText(getActivity(), R.string.toast_bank_branch_space, Toast.LENGTH_SHORT).show();
		} else if ("".equals(bankAccount)) {
			Toast.makeText(getActivity(), R.string.toast_bank_account_space, Toast.LENGTH_SHORT).show();
		} else if ("".equals(bankAccountName)) {
			Toast.makeText(getActivity(), R.string.toast_bank_account_name_space, Toast.LENGTH_SHORT).show();
		} else if ("".equals(companyTelephone)) {
			Toast.makeText(getActivity(), R.string.toast_company_telephone_space, Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is shown only after every check passes, so a failed check leaves it
			// hidden.
			dialog.show();
			HttpHelper.updateCompanyInfo(userId, telephone, linkmanName, linkmanTelephone, linkmanGender,
					linkmanDocType, linkmanDocNumber, companyName, province, city, companyAddress, openingBank,
					bankBranch, bankAccount, bankAccountName, tariffCode, mainIndustry, businessScope,
					companyTelephone, companyEmaile, companyFax, companyUrl, zipcode, getUpdateRequestCallBack());
		}
	}
	
	/**
	 * Success cancels the dialog and closes the host activity. Failure cancels it and shows the
	 * server's message, leaving the form as it was.
	 */
	public HttpHelper.CallBack<Object> getUpdateRequestCallBack() {
		return new HttpHelper.CallBack<Object>() {
			@Override
			public void onSuccess(Object result, String message) {
				dialog.cancel();
				getActivity().finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK answers are used; a cancelled picker leaves the current values unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case COMPANY:
				// The area picker returns two Area objects under "province" and "city"; only their
				// AreaName values are kept.
				province = ((Area) data.getSerializableExtra("province")).AreaName;
				city = ((Area) data.getSerializableExtra("city")).AreaName;
				edit_address.setText(String.format("%s-%s", province, city));
				break;
			case OPENING_BANK:
				// The bank and industry pickers each return their choice as a string under "data".
				edit_opening_bank.setText(data.getStringExtra("data"));
				break;
			case MAIN_INDUSTRY:
				edit_main_industry.setText(data.getStringExtra("data"));
				break;
			}
		}
	}

	@Override
	public View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		};
	}
}
