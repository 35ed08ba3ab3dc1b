// Stand-in for the Umeng share SDK (com.umeng.socialize): the service's configuration. Sign-in
// through other apps (SSO) is not rebuilt, so no handler is ever registered.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** 登录授权结果 (onActivityResult 的 requestCode) 对应的处理器；没有则为 null */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
