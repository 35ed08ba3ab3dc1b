/*
 * Edits the signed-in user's profile. initialize requests the profile and fills the form from it,
 * and the save listener runs submit, which checks the fields and sends updateUserInfo. On success
 * it closes the host activity. province, city and county are kept in fields, not read back from
 * the address box. They are set from the profile or from AreaSelectActivity's result, and sent on
 * update. The birth-date box opens a date picker that writes back yyyy-MM-dd, the same pattern
 * format parses.
 */
package cn.dorrivex.wst.activity.self.account_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.cart.AreaSelectActivity;
import cn.dorrivex.wst.dao.Area;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.HttpHelper.CallBack;
import cn.dorrivex.wst.helper.RadioGroupHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class UserInfoFragment extends AccountFragment {

	@ViewInject(R.id.text_nicky_name)
	private EditText text_nicky_name;
	@ViewInject(R.id.text_real_name)
	private EditText text_real_name;
	@ViewInject(R.id.radio_gender)
	private RadioGroup radio_gender;
	@ViewInject(R.id.text_date_birth)
	private EditText text_date_birth;
	@ViewInject(R.id.edit_document_type_name)
	private EditText edit_document_type_name;
	@ViewInject(R.id.edit_document_number)
	private EditText edit_document_number;
	@ViewInject(R.id.text_address)
	private EditText text_address;
	@ViewInject(R.id.text_detaild_address)
	private EditText text_detaild_address;
	private SimpleDateFormat format;
	private String userId;
	private LoadingDialog dialog;

	/**
	 * Sent with every update; text_address only shows them joined with dashes.
	 */
	private String province;
	private String city;
	private String county;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_user_info;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		userId = application.account.UserId;
		dialog = LoadingDialog.getInstance(getActivity());
		// Parses the birth-date text so the picker opens on that day.
		format = new SimpleDateFormat("yyyy-MM-dd");

		dialog.show();
		HttpHelper.getUserInfo(userId, getRequestCallBack());
	}

	/**
	 * @return 数据请求回调
	 */
	private CallBack<JSONObject> getRequestCallBack() {

		return new CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String message) {
				dialog.cancel();
				province = result.optString("Province");
				city = result.optString("City");
				county = result.optString("County");

				text_nicky_name.setText(result.optString("NickyName"));
				// A missing Gender reads as 3 and a 0 becomes 3, so the value is always a 1-based
				// child position: 1 checks child 0, 3 checks child 2.
				int gender = result.optInt("Gender", 3);
				gender = gender == 0 ? 3 : gender;
				radio_gender.check(radio_gender.getChildAt(gender - 1).getId());

				text_date_birth.setText(StringHelper.timestampFormatDate(result.optString("DateOfBirth")));
				String RealName = result.optString("RealName", "");
				// optString gives the text "null" for a JSON null, so that text is kept out of the
				// box.
				if (!"null".equals(RealName)) {
					text_real_name.setText(RealName);
				}
				// The address box is filled only when a province came back.
				if (!TextUtils.isEmpty(province)) {
					text_address.setText(String.format("%s-%s-%s", province, city, county));
				}

				String detaildAddress = result.optString("DetaildAddress", "");
				if (!"null".equals(detaildAddress)) {
					text_detaild_address.setText(detaildAddress);
				}
				String DocumentTypeName = result.optString("DocumentTypeName");
				// An empty type name shows the default document type label.
				edit_document_type_name.setText(TextUtils.isEmpty(DocumentTypeName) ? "身份证" : DocumentTypeName);
				String DocumentNumber = result.optString("DocumentNumber");
				edit_document_number.setText("null".equalsIgnoreCase(DocumentNumber) ? "" : DocumentNumber);
				
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003)
					showNetworkFailureDialog();
				dialog.cancel();
			}
		};

	}

	@Override
	public OnClickListener getSaveListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		};
	}

	public void submit() {
		String realName = text_real_name.getText().toString();
		String DocumentNumber = edit_document_number.getText().toString();
		String nickyName = text_nicky_name.getText().toString();
		// The inverse of the load mapping: child 0 sends 1, child 2 sends 3, so a loaded 0 is
		// saved back as 3.
		int gender = RadioGroupHelper.getCheckedPosition(radio_gender) + 1;
		String dateOfBirth = text_date_birth.getText().toString();
		String address = text_address.getText().toString();
		String detaildAddress = text_detaild_address.getText().toString();
		// Checks run in this order, and only the first failing one shows its toast; nothing is
		// sent then.
		if (TextUtils.isEmpty(nickyName)) {
			Toast.makeText(getActivity(), R.string.toast_nicky_name_space, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(dateOfBirth)) {
			Toast.makeText(getActivity(), R.string.toast_date_birth_space, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(address)) {
			Toast.makeText(getActivity(), R.string.toast_address_space, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(detaildAddress)) {
			Toast.makeText(getActivity(), R.string.toast_detaild_address_space, Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(DocumentNumber) && !DocumentNumber.matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
			Toast.makeText(getActivity(), R.string.toast_document_number_format, Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			String DocumentTypeId = "1"; // 默认是身份证
			// province, city and county come from the fields, not from text_address.
			HttpHelper.updateUserInfo(userId, nickyName, gender, dateOfBirth, realName, province, city, county, detaildAddress, DocumentTypeId, DocumentNumber,
					getUpdateRequestCallBack());
		}

	}

	/**
	 * @return 修改数据请求回调
	 */
	public CallBack<JSONObject> getUpdateRequestCallBack() {

		return new CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String message) {
				Toast.makeText(getActivity(), R.string.toast_change_success, Toast.LENGTH_SHORT).show();
				dialog.cancel();
				// A successful update closes the host activity.
				getActivity().finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003)
					showNetworkFailureDialog();
				// Besides the 1003 network dialog, every failure shows the server message in a
				// prompt.
				DialogHelper.showPrompt(getActivity(), msg, null);
				dialog.cancel();
			}
		};

	}

	@OnClick({ R.id.text_date_birth, R.id.text_address })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_date_birth:
			showBirthDialog();
			break;
		case R.id.text_address:
			startActivityForResult(new Intent(getActivity(), AreaSelectActivity.class), 0);
		}
	}

	private void showBirthDialog() {
		Calendar calendar = Calendar.getInstance();
		// If the text does not parse, for example when it is empty, the calendar stays at the
		// current date.
		try {
			calendar.setTime(format.parse(text_date_birth.getText().toString()));
		} catch (Exception e) {

		}

		new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is 0-based, so 1990, 0, 5 becomes "1990-01-05".
				text_date_birth.setText(String.format("%s-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any request code is accepted; the result must carry three Area extras, or the casts
		// fail.
		if (resultCode == Activity.RESULT_OK) {
			province = ((Area) intent.getSerializableExtra("province")).AreaName;
			city = ((Area) intent.getSerializableExtra("city")).AreaName;
			county = ((Area) intent.getSerializableExtra("county")).AreaName;
			text_address.setText(String.format("%s-%s-%s", province, city, county));
		}
	}

}
