/*
 * Groups stateless string helpers: an MD5 hex digest, reading a whole file into bytes, money and
 * file-size formatting, and server timestamp formatting through the shared format method. It also
 * computes a countdown to a yyyy-MM-dd HH:mm:ss deadline and runs regex checks on mobile,
 * telephone and email strings. Digest, file and parse failures come back as "" or null instead of
 * exceptions.
 */
package cn.dorrivex.wst.helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具：摘要、金额与时间格式、号码校验
 */
public class StringHelper {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 32 位小写 MD5
	 */
	public static String toMD5(String text) {
		try {
			StringBuilder builder = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Each of the 16 digest bytes is masked to 0..255 and printed as two hex digits,
				// which gives the 32-character result.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Copies the file through a 4096-byte buffer until read returns -1, and returns null if
	 * opening or reading throws.
	 */
	public static byte[] getBytesFromFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 金额保留两位小数
	 */
	public static String formatMoney(double money) {
		// The "0.00" pattern always shows two decimals and at least one integer digit, so 5 prints
		// as 5.00 and 0.5 as 0.50.
		return new DecimalFormat("0.00").format(money);
	}

	/**
	 * 服务器时间（毫秒数，可带 /Date(...)/）转为 yyyy-MM-dd HH:mm:ss，其他内容原样返回
	 */
	public static String timestampFormatDateTime(String timestamp) {
		return format(timestamp, DATE_TIME);
	}

	/**
	 * 服务器时间转为 yyyy-MM-dd
	 */
	public static String timestampFormatDate(String timestamp) {
		return format(timestamp, "yyyy-MM-dd");
	}

	private static String format(String timestamp, String pattern) {
		// Accepts an optional /Date( prefix, then a millisecond count of at least 10 digits with
		// an optional minus sign. After that it allows an optional four-digit suffix after + or -,
		// which is matched but not applied, and an optional )/ ending. The prefix and the ending
		// are optional independently. The count is formatted in the device's default time zone.
		Matcher matcher = Pattern.compile("^(?:/Date\\()?(-?\\d{10,})(?:[+-]\\d{4})?(?:\\)/)?$").matcher(timestamp);
		if (!matcher.matches()) {
			return timestamp;
		}
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(matcher.group(1))));
	}

	/**
	 * 距自动确认收货的剩余时间，如 "2天3时15分"；无法解析或已过期时返回 ""
	 */
	public static String getCountdown(String autoConfirmTime) {
		try {
			long left = new SimpleDateFormat(DATE_TIME).parse(autoConfirmTime).getTime() - System.currentTimeMillis();
			if (left <= 0) {
				return "";
			}
			long minutes = left / 60000;
			// Seconds are dropped. With 3075 whole minutes left, 3075/1440 = 2 days, 3075/60 % 24
			// = 3 hours and 3075 % 60 = 15 minutes, giving "2天3时15分". Anything under a minute
			// shows as 0天0时0分.
			return String.format("%d天%d时%d分", minutes / 1440, minutes / 60 % 24, minutes % 60);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean checkMobile(String mobile) {
		return mobile.matches("^1\\d{10}$");
	}

	public static boolean checkTelephone(String telephone) {
		// Allows an optional leading +, one to three digits and an optional space, then runs of
		// digits or spaces, each optionally led by -.
		return telephone.matches("^[+]{0,1}(\\d){1,3}[ ]?([-]?((\\d)|[ ]){1,12})+$");
	}

	public static boolean checkEmail(String email) {
		// matches requires the whole string to fit: word characters, then @, then a domain
		// containing at least one dot.
		return email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	}

	/**
	 * 文件大小转为 B/KB/MB
	 */
	public static String formetFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Below 1024 bytes the raw count is shown without decimals. 1536 gives 1.50KB, 1048576
		// gives 1.00MB, and anything larger stays in MB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		}
		return format.format(size / 1048576.0) + "MB";
	}
}
