package cn.dorrivex.wst.constant;

/**
 * Money values are in yuan. TAX is a whole percent, so 50 stands for 50%.
 */
public class Constants {

	/**
	 * 税，%50
	 */
	public final static int TAX = 50;
	
	/**
	 * 邮费，10元
	 */
	public final static double FREIGHT = 10;
	
	/**
	 * 邮费免费的最大税值，199
	 */
	public final static int FREIGHT_MAX = 199;
}
