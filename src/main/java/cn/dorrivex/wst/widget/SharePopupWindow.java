/*
 * Shows a full-width, focusable share panel whose buttons all lead to onClick. onClick dismisses
 * the panel and maps the button id to a SHARE_MEDIA platform. It then sets the goods name,
 * introduction and URL as the share content on the UMSocialService, posts it, and reports the
 * outcome through handler.
 */
package cn.dorrivex.wst.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.GoodsDetails;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * 底部弹出的分享面板：选一个平台，把商品名称、简介和商品页面链接交给分享服务.
 * 分享结果以字符串资源 id 发给 handler (handler 弹出该文字).
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * These fields hold the constructor arguments for onClick; goodsDetails may be null.
	 */
	private Activity activity;
	private GoodsDetails goodsDetails;
	private UMSocialService controller;
	private Handler handler;

	public SharePopupWindow(Activity activity, GoodsDetails goodsDetails, UMSocialService controller, Handler handler) {
		super(View.inflate(activity, R.layout.widget_share_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.goodsDetails = goodsDetails;
		this.controller = controller;
		this.handler = handler;
		// 有背景才能点外面关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		View view = getContentView();
		view.findViewById(R.id.widget_share_weixin).setOnClickListener(this);
		view.findViewById(R.id.widget_share_circle).setOnClickListener(this);
		view.findViewById(R.id.widget_share_qq).setOnClickListener(this);
		view.findViewById(R.id.widget_share_sina).setOnClickListener(this);
		view.findViewById(R.id.widget_share_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means every button, cancel included, closes the panel.
		dismiss();
		SHARE_MEDIA platform;
		switch (v.getId()) {
		case R.id.widget_share_weixin:
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case R.id.widget_share_circle:
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case R.id.widget_share_qq:
			platform = SHARE_MEDIA.QQ;
			break;
		case R.id.widget_share_sina:
			platform = SHARE_MEDIA.SINA;
			break;
		default:
			// 取消
			return;
		}
		// 详情还没载入 (如载入失败) 时打开的面板拿到的是 null, 没有可分享的内容
		if (goodsDetails == null)
			return;
		// A null field is written as the text null by string concatenation.
		controller.setShareContent(goodsDetails.GoodsName + "\n" + goodsDetails.Introduction + "\n" + goodsDetails.GoodsUrl);
		controller.postShare(activity, platform, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				// Only code 200 counts as success. The message carries the string resource id in
				// what, with no extras.
				handler.sendEmptyMessage(eCode == 200 ? R.string.widget_share_success : R.string.widget_share_failure);
			}
		});
	}
}
