/*
 * Starts the payment screen for an order and its total price, and waits for its result.
 */
package cn.dorrivex.wst.helper;

import android.app.Activity;
import android.content.Intent;

import cn.dorrivex.wst.base.BasePay;

import com.payment.standin.PaymentActivity;

/**
 * 通联支付：打开支付界面，结果在 onActivityResult 的 1356 请求中返回
 */
public class APPayHelper extends BasePay {

	public APPayHelper(String orderId, double totalPrice) {
		super(orderId, totalPrice);
	}

	@Override
	public void startPay(Activity activity) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		// orderId and totalPrice are the fields that the BasePay constructor set.
		intent.putExtra("orderId", orderId);
		intent.putExtra("totalPrice", totalPrice);
		// The calling activity receives the result in onActivityResult under request code 1356.
		activity.startActivityForResult(intent, 1356);
	}
}
