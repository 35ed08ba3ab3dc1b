/*
 * Registration form for a personal account: account, password, confirmation, telephone and an
 * optional email. The submit click checks the fields in order, then calls HttpHelper.userregister.
 * The callback reports the result, and the agreement checkbox controls whether submit is enabled.
 */
package cn.dorrivex.wst.activity.start;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

public class IndividualFragment extends BaseFragment {

	@ViewInject(R.id.edit_account)
	private EditText edit_account;
	@ViewInject(R.id.edit_password)
	private EditText edit_password;
	@ViewInject(R.id.edit_passwords)
	private EditText edit_passwords;
	@ViewInject(R.id.edit_telephone)
	private EditText edit_telephone;
	@ViewInject(R.id.edit_email)
	private EditText edit_email;
	@ViewInject(R.id.text_submit)
	private TextView text_submit;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_regist_individual;
	}

	/**
	 * The account and telephone are checked after trimming, but the password is compared exactly.
	 * The untrimmed strings are the ones sent.
	 */
	@OnClick(R.id.text_submit)
	public void onClick(View view) {
		String account = edit_account.getText().toString();
		String password = edit_password.getText().toString();
		String passwords = edit_passwords.getText().toString();
		String telephone = edit_telephone.getText().toString();
		String email = edit_email.getText().toString();

		if ("".equals(account.trim()))
			Toast.makeText(getActivity(), R.string.toast_account_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(password))
			Toast.makeText(getActivity(), R.string.toast_password_space, Toast.LENGTH_SHORT).show();
		else if (!password.equals(passwords))
			Toast.makeText(getActivity(), R.string.toast_password_equals, Toast.LENGTH_SHORT).show();
		else if ("".equals(telephone.trim()))
			Toast.makeText(getActivity(), R.string.toast_telephone_space, Toast.LENGTH_SHORT).show();
		else if (!telephone.matches("^[+]{0,1}(\\d){1,3}[ ]?([-]?((\\d)|[ ]){1,12})+$"))
			Toast.makeText(getActivity(), R.string.toast_telephone_format, Toast.LENGTH_SHORT).show();
		else if (!"".equals(email.trim()) && !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"))
			Toast.makeText(getActivity(), R.string.toast_email_format, Toast.LENGTH_SHORT).show();
		else {
			HttpHelper.userregister(account, password, telephone, email, getRequestCallBack());
		}
	}

	/**
	 * The Long result is not used. On success, a prompt whose button closes the host activity is
	 * shown.
	 */
	public HttpHelper.CallBack<Long> getRequestCallBack() {
		return new HttpHelper.CallBack<Long>() {

			@Override
			public void onSuccess(Long result, String message) {
				DialogHelper.showPrompt(getActivity(), R.string.dialog_regist_success, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});
			}

			@Override
			public void onFailure(int code, String msg) {
				// 1003: network failure
				if (code == 1003)
					showNetworkFailureDialog();
				else
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * Submit is enabled only while the agreement checkbox is ticked.
	 */
	@OnCompoundButtonCheckedChange(R.id.checkbox)
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		text_submit.setEnabled(isChecked);
	}
}
