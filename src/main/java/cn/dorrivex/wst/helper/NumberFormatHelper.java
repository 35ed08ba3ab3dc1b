/*
 * Parses int, long and double from trimmed strings and turns any failure into 0, null input
 * included, because the NullPointerException is caught too. A result of 0 therefore can't tell bad
 * input from a real zero. subtract is built on MathExtendHelper.add.
 */
package cn.dorrivex.wst.helper;

import java.math.BigDecimal;

/**
 * 数字解析，无法解析时返回 0
 */
public class NumberFormatHelper {

	public static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double parseDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 精确减法：被减数依次减去各减数
	 */
	public static double subtract(double minuend, double... subtrahends) {
		// Sums the subtrahends first and then adds the negated total: subtract(10, 2.5, 1) gives
		// add(2.5, 1) = 3.5, then add(10, -3.5) = 6.5.
		return MathExtendHelper.add(minuend, -MathExtendHelper.add(subtrahends));
	}
}
