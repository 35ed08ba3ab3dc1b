// Stand-in for the Umeng share SDK (com.umeng.socialize): UMServiceFactory, which hands out the
// share and sign-in service. Sharing is not rebuilt here: see UMSocialService.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	/** descriptor 在真 SDK 里区分不同的分享配置，这里每次给一个新的服务 */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
