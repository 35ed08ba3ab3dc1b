/*
 * Sets up the database, request and image loading helpers at startup and keeps the logged-in
 * account in a static field; checkAccount opens LoginActivity and returns false while that field
 * is null.
 */
package cn.dorrivex.wst.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.dao.Account;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.http.RequestManager;

import java.io.File;

public class BaseApplication extends Application{

	public static File root;
	public static Account account;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DBHelper.init(this);
		
		// root names a folder under external storage; constructing the File does not create the
		// directory.
		root = new File(Environment.getExternalStorageDirectory(), "cn.dorrivex.wst");
		
		account = DBHelper.getAccount();
		RequestManager.getInstance().init(this);
		ImageLoaderHelper.init(this);
	}
	
	/**
	 * 判断是否已经登录
	 * @param context
	 * @return true为已经登录
	 */
	public static boolean checkAccount(Context context) {

		if (account == null) {

			context.startActivity(new Intent(context, LoginActivity.class));
			return false;

		}
		
		return true;
	}
}
