// Stand-in for the Umeng share SDK (com.umeng.socialize): the share result listener. The stand-in
// UMSocialService never calls it, since sharing is not rebuilt.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** eCode 200 为成功 */
		void onComplete(SHARE_MEDIA platform, int eCode);
	}
}
