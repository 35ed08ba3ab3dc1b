// Stand-in for the Umeng share SDK (com.umeng.socialize): the share platforms offered by the app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/** 微信好友 */
	WEIXIN,
	/** 微信朋友圈 */
	WEIXIN_CIRCLE,
	QQ,
	/** 新浪微博 */
	SINA
}
