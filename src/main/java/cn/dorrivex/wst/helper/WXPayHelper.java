/*
 * Starts a payment for one order by handing the activity and the inherited orderId and totalPrice
 * fields to WeiXinPay.pay. The constructor only forwards both values to BasePay.
 */
package cn.dorrivex.wst.helper;

import android.app.Activity;

import cn.dorrivex.wst.base.BasePay;

import com.payment.standin.WeiXinPay;

/**
 * 微信支付
 */
public class WXPayHelper extends BasePay {

	public WXPayHelper(String orderId, double totalPrice) {
		super(orderId, totalPrice);
	}

	@Override
	public void startPay(Activity activity) {
		WeiXinPay.pay(activity, orderId, totalPrice);
	}
}
