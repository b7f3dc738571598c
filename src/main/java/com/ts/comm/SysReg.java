/*
 * Static format checks, each matching the whole string against one regular expression through a
 * shared helper that treats null as a mismatch.
 */
package com.ts.comm;

/**
 * 正则校验共用类
 */
public class SysReg {

	/** 字母、数字或下划线 */
	public static boolean isCode(String str) {
		return matches(str, "[A-Za-z0-9_]+");
	}

	/** 整数 */
	public static boolean isIntNumber(String str) {
		return matches(str, "-?\\d+");
	}

	/** 数值，最多scale位小数 */
	public static boolean isDecimal(String str, int scale) {
		// The scale bounds the fractional digits: with scale 2, "3.25" passes and "3.255" fails,
		// and a bare integer needs no fraction.
		return matches(str, "-?\\d+(\\.\\d{1," + scale + "})?");
	}

	/** 日期，格式2018-01-01 */
	public static boolean isDate(String str) {
		// Only digit ranges are checked, so a pair such as 02-31 still matches.
		return matches(str, "\\d{4}-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])");
	}

	/** 年度，格式2007 */
	public static boolean isYear(String str) {
		return matches(str, "\\d{4}");
	}

	/** 月份，格式01 */
	public static boolean isMonth(String str) {
		return matches(str, "0[1-9]|1[0-2]");
	}

	/** 邮箱 */
	public static boolean isEmail(String str) {
		return matches(str, "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** IPv4地址，如192.168.0.1 */
	public static boolean isIP(String str) {
		// One octet from 0 to 255 with no leading zero, so both "256" and "01" fail.
		String part = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
		return matches(str, part + "(\\." + part + "){3}");
	}

	/** 18位身份证号 */
	public static boolean isIdentity(String str) {
		return matches(str, "\\d{17}[\\dXx]");
	}

	private static boolean matches(String str, String reg) {
		return str != null && str.matches(reg);
	}
}
