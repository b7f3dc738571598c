/*
 * Static string helpers: a blankness test, a null-safe toString, repetition, and lowercase hex
 * encoding of bytes.
 */
package com.ts.comm;

/**
 * 字符串共用类
 */
public class SysString {

	/**
	 * null或空白字符串为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 对象转字符串，null返回""
	 */
	public static String toString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 重复字符串count次
	 */
	public static String repeatStr(int count, String str) {
		StringBuffer sb = new StringBuffer();
		// A zero or negative count yields the empty string.
		for (int i = 0; i < count; i++) {
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * 字节数组转十六进制字符串，每个字节两位
	 */
	public static String byte2hex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (byte b : bytes) {
			// Masking with 0xFF keeps negative bytes from sign-extending, so -1 prints as ff.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
