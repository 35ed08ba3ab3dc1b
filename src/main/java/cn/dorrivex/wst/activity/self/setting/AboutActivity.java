/*
 * Shows a loading dialog, asks the server for the about text through HttpHelper, and fills the
 * TextView when the reply arrives. The dialog is kept in a field so that either callback can close
 * it. A network failure opens the shared failure dialog, and any other failure shows the server
 * message as a toast.
 */
package cn.dorrivex.wst.activity.self.setting;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

public class AboutActivity extends BaseActivity {
	@ViewInject(R.id.text_about)
	private TextView text_about;

	private LoadingDialog dialog;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_about;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		setTitleText(R.string.titlebar_about).showBackButton();
		dialog = LoadingDialog.getInstance(this);
		dialog.show();
		HttpHelper.aboutWST(getRequestCallBack());
	}

	private HttpHelper.CallBack<String> getRequestCallBack() {
		return new HttpHelper.CallBack<String>() {

			@Override
			public void onSuccess(String result, String message) {
				dialog.cancel();
				// Two full-width spaces are put in front of the returned HTML before it is parsed,
				// so they appear at the start of the first line.
				text_about.setText(Html.fromHtml("　　" + result));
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
