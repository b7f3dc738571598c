/*
 * Holds the result of SysCheck.validAll and the type keys that its isValid method switches on.
 * Each constant is matched by equals against the type a caller passes, so the strings act as
 * identifiers, and only some of them are also format patterns. errorMsgs runs parallel to the
 * checked fields, and errorCount counts its non-empty entries.
 */
package com.ts.bean;

public class CheckInfo {
	public final static String TYPE_TEXT = "";				//文本
	public final static String TYPE_INT = "#,###"; 			//3个一分,无小数点(整型)
	public final static String TYPE_NUMBER2 = "#,##0.00"; 	//3个一分,2位小数(数值)
	public final static String TYPE_NUMBER4 = "#,###.####"; //3个一分,四位小数(数值)
	public final static String TYPE_PERCENT = "#,###.00##%";//百分比
	public final static String TYPE_PERTHOUSAND = "#,###.00000‰"; //千分比
	public final static String TYPE_YEAR = "yyyy";			//年度
	public final static String TYPE_MONTH = "yyyy-MM";		//月份
	public final static String TYPE_DATE = "yyyy-MM-dd";	//日期
	/**
	 * SysCheck parses this type with its own 24-hour pattern, not with this string.
	 */
	public final static String TYPE_DATETIME = "yyyy-MM-dd hh:mm:ss";//日期时间
	public final static String TYPE_TIME = "hh:mm:ss";		//时间
	public final static String TYPE_BOOL = "0|1";			//是否
	public final static String TYPE_CODE = "code";			//编码
	public final static String TYPE_EMAIL = "email";		//邮件
	public final static String TYPE_IDCARD = "idCard";		//身份证号
	public final static String TYPE_IP = "ip";				//IP地址
	public final static String TYPE_PHONE = "phone";		//电话号码
	
	public int errorCount = 0;	//错误个数
	public String[] errorMsgs;	//错误提示
	public int getErrorCount() {
		return errorCount;
	}
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
	public String[] getErrorMsgs() {
		return errorMsgs;
	}
	public void setErrorMsgs(String[] errorMsgs) {
		this.errorMsgs = errorMsgs;
	}
	
	
}
