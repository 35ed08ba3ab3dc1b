// Stand-in for the Umeng share SDK (com.umeng.socialize): UMSsoHandler, which takes the result of a
// sign-in (SSO) through another app. No implementation exists here, since SSO is not rebuilt.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
