/*
 * Display format patterns for front-end field labels: number, percent and per-mille patterns, date
 * and time patterns, and a true/false label pair separated by "|".
 */
package com.ts.constant;

/**
 * 前端字段标签显示格式<br>
 */
public class ShowType {

	public static final String FMT_TEXT = "";
	public static final String FMT_INT = "#,###";
	public static final String FMT_NUMBER2 = "#,##0.00";
	public static final String FMT_NUMBER4 = "#,###.####";
	public static final String FMT_PERCENT = "#,###.00##%";
	public static final String FMT_PERTHOUSAND = "#,###.00000‰";
	public static final String FMT_YEAR = "yyyy";
	public static final String FMT_MONTH = "yyyy-MM";
	public static final String FMT_DATE = "yyyy-MM-dd";
	public static final String FMT_DATETIME = "yyyy-MM-dd HH:mm:ss";
	public static final String FMT_TIME = "HH:mm:ss";
	public static final String FMT_BOOL = "是|否";

}
