/*
 * Adds and multiplies doubles through BigDecimals built from each value's String.valueOf text, so
 * decimal inputs combine without binary rounding error. For example, add(0.1, 0.2) sums BigDecimal
 * 0.1 and 0.2 to exactly 0.3 before converting back.
 */
package cn.dorrivex.wst.helper;

import java.math.BigDecimal;

/**
 * 精确的小数运算
 */
public class MathExtendHelper {

	/**
	 * 精确加法，如 100 + 10 + 5.5 得 115.5
	 */
	public static double add(double... values) {
		// An empty argument list leaves the sum at zero.
		BigDecimal sum = BigDecimal.ZERO;
		for (double value : values) {
			sum = sum.add(new BigDecimal(String.valueOf(value)));
		}
		return sum.doubleValue();
	}

	/**
	 * 精确乘法
	 */
	public static double multiply(double v1, double v2) {
		return new BigDecimal(String.valueOf(v1)).multiply(new BigDecimal(String.valueOf(v2))).doubleValue();
	}
}
