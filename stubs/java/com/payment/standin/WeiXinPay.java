/*
 * Stand-in for the WeChat pay SDK that WXPayHelper calls. No payment service can be had here, so
 * it answers unpaid; only a test's own call to setAnswerPaid makes it answer paid.
 */
package com.payment.standin;

import android.app.Activity;
import android.widget.Toast;

public class WeiXinPay {

	private static boolean answerPaid;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public static boolean pay(Activity activity, String orderId, double amount) {
		Toast.makeText(activity, answerPaid ? "微信支付成功" : "微信支付未完成", Toast.LENGTH_SHORT).show();
		return answerPaid;
	}
}
