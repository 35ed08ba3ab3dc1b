/*
 * Login screen. It checks that both fields are filled, saves the auto-login choice, and sends the
 * credentials through HttpHelper.login. On success, the account is saved through DBHelper and
 * reloaded into BaseApplication.account, and the activity ends with RESULT_OK. The account is kept
 * in a field between the request and the callback, and a LoadingDialog covers the wait.
 */
package cn.dorrivex.wst.activity.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private LoadingDialog dialog;

	@ViewInject(R.id.edit_account)
	private EditText edit_username;
	@ViewInject(R.id.edit_password)
	private EditText edit_password;
	@ViewInject(R.id.checkbox_auto)
	private CheckBox checkbox_auto;
	@ViewInject(R.id.text_forgot_password)
	private TextView text_forgot_password;

	/**
	 * Set in login so that the success callback can store the name that was typed.
	 */
	private String account;
	private SharedPreferences preferences;

	@Override
	protected void initialize(Bundle savedInstanceState) {
		setTitleText(R.string.titlebar_login).showBackButton();
		// A private preferences file that holds the isAutoLogin flag.
		preferences = getSharedPreferences("info.xml", Context.MODE_PRIVATE);

		// setFlags replaces all paint flags, so anti-aliasing has to be turned on again after the
		// underline is set.
		text_forgot_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		text_forgot_password.getPaint().setAntiAlias(true);

		dialog = LoadingDialog.getInstance(this);
	}

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_login;
	}

	@OnClick({ R.id.btn_login, R.id.btn_regist, R.id.text_forgot_password })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_regist:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.text_forgot_password:
			Toast.makeText(this, "该功能暂未完成！", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void login() {
		account = edit_username.getText().toString();
		String password = edit_password.getText().toString();

		if ("".equals(account))
			Toast.makeText(this, R.string.toast_account_space, Toast.LENGTH_SHORT).show();
		else if ("".equals(password))
			Toast.makeText(this, R.string.toast_password_space, Toast.LENGTH_SHORT).show();
		else {
			// The auto-login choice is saved before the request is sent, so it is stored even if
			// the login then fails.
			preferences.edit().putBoolean("isAutoLogin", checkbox_auto.isChecked()).commit();

			dialog.show();
			HttpHelper.login(account, password, getRequestCallBack());
		}
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String message) {
				dialog.cancel();

				// The UserId from the response, the typed account name and the full JSON are saved
				// together. BaseApplication.account is then read back from the database, not built
				// from the response.
				String userId = result.optString("UserId");
				DBHelper.saveAccount(userId, account, result);
				BaseApplication.account = DBHelper.getAccount();

				// RESULT_OK tells an activity that started this one for a result that the login
				// succeeded.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				// 1003: network failure
				if (code == 1003)
					showNetworkFailureDialog();
				else
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		};
	}
}
