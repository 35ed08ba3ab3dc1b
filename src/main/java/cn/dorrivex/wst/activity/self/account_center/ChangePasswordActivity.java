/*
 * Changes the login password. The save menu checks the three inputs locally and sends only a
 * request that passes, with the user id, old password and new password. Success shows a prompt
 * whose button closes the screen. Failure shows either the network dialog or the server's message.
 */
package cn.dorrivex.wst.activity.self.account_center;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

	@ViewInject(R.id.text_old_password)
	private EditText text_old_password;
	@ViewInject(R.id.text_new_password)
	private EditText text_new_password;
	@ViewInject(R.id.text_confirm_password)
	private EditText text_confirm_password;
	
	@Override
	public int getReslayoutResID() {
		return R.layout.activity_change_password;
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		
		setTitleText(R.string.titlebar_change_password).showBackButton().showTextMenu(R.string.label_save, getSaveListener());
	}
	
	/**
	 * The checks run in order and the first one that fails shows a toast and stops. For example,
	 * old "a", new "b" and confirm "c" pass the first two checks and stop at the mismatch toast.
	 */
	private View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String old_password = text_old_password.getText().toString();
				String new_password = text_new_password.getText().toString();
				String confirm_password = text_confirm_password.getText().toString();
				
				if ("".equals(old_password)) {
					Toast.makeText(getApplicationContext(), R.string.toast_old_password_space, Toast.LENGTH_SHORT).show();
				} else if ("".equals(new_password)) {
					Toast.makeText(getApplicationContext(), R.string.toast_new_password_space, Toast.LENGTH_SHORT).show();
				} else if ( ! new_password.equals(confirm_password)) {
					Toast.makeText(getApplicationContext(), R.string.toast_new_password_equals, Toast.LENGTH_SHORT).show();
				} else {
					String userId = application.account.UserId;
					// The confirm field is not sent; it only has to equal the new password.
					HttpHelper.changePassword(userId, old_password, new_password, getRequestCallBack());
				}
			}
		};
	}
	
	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				// The screen closes only when the prompt's button is pressed, not as soon as the
				// request succeeds.
				DialogHelper.showPrompt(ChangePasswordActivity.this, R.string.dialog_change_password, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}

			@Override
			public void onFailure(int code, String msg) {
				switch (code) {
				// Code 1003 gets the shared network-failure dialog. Any other code shows the
				// server's message as a toast.
				case 1003:
					showNetworkFailureDialog();
					break;

				default:
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
}
