/*
 * Settings screen: it shows the installed version and offers three actions. One opens the about
 * page. One deletes cached files after the user confirms. One asks the server about updates and,
 * if an update exists and the user accepts, downloads and installs the APK. One LoadingDialog
 * field is shown at the start of each slow task and cancelled in every callback. Each step starts
 * from the callback of the step before it.
 */
package cn.dorrivex.wst.activity.self.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class SettingActivity extends BaseActivity {
	/**
	 * Shared by checkVersion, upgradedVersion and clearCacheData, and created once in initialize
	 * before any of them can run.
	 */
	private LoadingDialog dialog;

	@ViewInject(R.id.text_version)
	private TextView text_version;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		setTitleText(R.string.titlebar_setting).showBackButton();
		dialog = LoadingDialog.getInstance(this);
		text_version.setText(getVersion(this));
	}

	/**
	 * Reads versionName from the package manager and prefixes it with "V", so "2.3" becomes
	 * "V2.3". If the package cannot be found, it returns the version_unknown string instead. It is
	 * static, so it can be called with any Context.
	 */
	public static String getVersion(Context context) {
		String version;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = "V" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = context.getString(R.string.version_unknown);
		}
		return version;
	}

	@OnClick({ R.id.text_micro_information, R.id.text_clear_cache, R.id.text_check_updates })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_micro_information:// about
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.text_clear_cache:// clear cache
			// Only the positive button clears the cache; any other button just closes the dialog.
			DialogHelper.showAsk(this, R.string.dialog_clear_cache, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE)
						clearCacheData();
				}
			});
			break;
		case R.id.text_check_updates:
			checkVersion();
			break;
		}
	}

	/** 检测版本 */
	private void checkVersion() {
		// Sends the raw versionName without the "V" prefix. getVersionName falls back to "1.0" on
		// any exception.
		String version = getVersionName();
		dialog.show();

		// An empty result means the client is current. A non-empty result is used as the download
		// URL of the new APK.
		HttpHelper.checkVersion("Android", version, new HttpHelper.CallBack<String>() {

			@Override
			public void onSuccess(final String result, String message) {
				if (TextUtils.isEmpty(result))
					DialogHelper.showPrompt(SettingActivity.this, R.string.dialog_version_newest, null);

				else
					DialogHelper.showAsk(SettingActivity.this, R.string.dialog_version_update, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE)
								upgradedVersion(result);
						}
					});
				// Runs after either prompt has been shown, so the loading dialog closes on both
				// branches.
				dialog.cancel();
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				// 1003: network failure
				if (code == 1003)
					showNetworkFailureDialog();
			}
		});
	}

	/** 获取客户端版本号 */
	private String getVersionName() {
		String version = "1.0";
		try {
			String pkName = getPackageName();
			version = getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {
		}

		return version;
	}

	private void upgradedVersion(String url) {
		// The APK is always downloaded to the same file name under BaseApplication.root.
		File temp = new File(BaseApplication.root, "update.apk");
		dialog.show();

		HttpUtils http = new HttpUtils();
		http.download(url, temp.getAbsolutePath(), new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dialog.cancel();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Needed because the installer is opened from a callback, and the flag starts it
				// as a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The APK MIME type lets the system package installer handle the downloaded file.
				intent.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
				startActivity(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.cancel();
				showNetworkFailureDialog();
			}
		});
	}

	/**
	 * Deletes the top-level entries of the "volley" folder inside the app cache directory on a
	 * background thread, then reports how much was freed.
	 */
	private void clearCacheData() {
		dialog.show();

		new AsyncTask<Void, Void, Long>() {
			protected Long doInBackground(Void... params) {
				long size = 0L;
				try {
					// If the folder does not exist, listFiles returns null. The loop then throws,
					// the catch swallows it, and the reported size is 0.
					File[] files = new File(getCacheDir(), "volley").listFiles();
					for (File file : files) {
						// The length is added before delete is called, so the total counts a file
						// even if deleting it fails.
						size += file.length();
						file.delete();
					}
				} catch (Exception e) {

				}

				return size;
			}

			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				dialog.cancel();

				// The byte total is turned into readable text by StringHelper and put into the
				// format_clear_cache message.
				String msg = getString(R.string.format_clear_cache, StringHelper.formetFileSize(result));
				DialogHelper.showPrompt(SettingActivity.this, msg, null);
			}

		}.execute();

	}
}
