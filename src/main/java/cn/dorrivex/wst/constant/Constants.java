package cn.dorrivex.wst.constant;

/**
 * Money values are in yuan.
 */
public class Constants {

	/**
	 * 税额超过此值则不免税，50元
	 */
	public final static int TAX = 50;
	
	/**
	 * 邮费，10元
	 */
	public final static double FREIGHT = 10;
	
	/**
	 * 订单金额达到此值免邮费，199元
	 */
	public final static int FREIGHT_MAX = 199;
}
