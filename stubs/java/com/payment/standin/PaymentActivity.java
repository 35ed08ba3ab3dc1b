/*
 * Stand-in for the card payment service's SDK screen that APPayHelper starts for request 1356.
 * No payment service can be had here, so it answers unpaid at once; only a test's own call to
 * setAnswerPaid makes it answer paid.
 */
package com.payment.standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	private static boolean answerPaid;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = answerPaid ? "evvinia_pay_success" : "evvinia_pay_fail";
		setResult(RESULT_OK, new Intent().putExtra("result", "{\"evvinia_pay_res\":\"" + result + "\"}"));
		finish();
	}
}
