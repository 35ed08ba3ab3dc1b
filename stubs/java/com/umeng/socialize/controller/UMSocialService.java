// Stand-in for the Umeng share SDK (com.umeng.socialize): UMSocialService, the share and sign-in
// service. Sharing is not rebuilt: postShare only shows a Toast that sharing is not available and
// never reports a result; getConfig() has no SSO handlers.
package com.umeng.socialize.controller;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	/** 要分享的文字 */
	private String shareContent;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** 把 setShareContent 的内容分享到 platform，结果交给 listener (这里不会回调) */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		Toast.makeText(context, "分享功能暂不可用", Toast.LENGTH_SHORT).show();
	}
}
