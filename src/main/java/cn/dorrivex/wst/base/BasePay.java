/*
 * Holds an order id and total price for subclasses whose startPay begins payment from an activity.
 */
package cn.dorrivex.wst.base;

import android.app.Activity;

public abstract class BasePay {

	public String orderId;
	public double totalPrice;
	
	public BasePay(String orderId, double totalPrice){
		
		this.orderId = orderId;
		this.totalPrice = totalPrice;
	}
	
	public abstract void startPay(Activity activity);
}
