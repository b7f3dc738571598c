package com.ts.comm;

import java.math.BigDecimal;

/**
 * 数值共用类
 */
public class SysNumber {

	/**
	 * 字符串转整数，不是整数返回0
	 */
	public static int toInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 是否数值，如 12、-3、12.5
	 */
	public static boolean isNumber(String str) {
		return str != null && str.trim().matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * 字符串转数值，四舍五入保留scale位小数
	 */
	public static double toDouble(String str, int scale) {
		// Rounding is half-up, so "1.235" at scale 2 becomes 1.24.
		return new BigDecimal(str.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
