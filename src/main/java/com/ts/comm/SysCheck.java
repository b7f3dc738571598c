/*
 * Checks string field values against the type keys in CheckInfo and returns readable error text.
 * validAll runs isValid over parallel arrays of values and type keys and gathers the messages into
 * a CheckInfo. isValid picks a format test and a maximum length by type, and sends the date-time
 * and time types through the strict parse helper. An empty message means the value passed.
 */
package com.ts.comm;

import com.ts.bean.CheckInfo;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SysCheck {
	/**
	 * These are the patterns actually used for parsing. HH accepts hours 00-23 with no AM/PM
	 * marker.
	 */
	private static final String DATE_TIME="yyyy-MM-dd HH:mm:ss";
	private static final String TIME="HH:mm:ss";
	
	
	//数值 整型:#,###, 数值2:#,##0.00, 数值4:#,###.####
	//百分比:#,###.00##%,千分比:#,###.00000‰ 
	public static  CheckInfo validAll(String[] fields,String[] types){
		// types must be at least as long as fields. With null or empty fields the result keeps
		// errorCount 0 and null errorMsgs. No custom message is passed, so every entry is either a
		// default message or empty.
		String sError = "";		// 错误提示
		CheckInfo checkInfo=new CheckInfo();
		if(fields!=null&&fields.length>0){
			int iErrorCount=0;
			String[] errors=new String[fields.length];
			for(int i=0;i<fields.length;i++){
				sError=isValid(fields[i],types[i],"");
				if(!SysString.isEmpty(sError)){
					iErrorCount++;
				}
				errors[i]=sError;
			}
			checkInfo.setErrorCount(iErrorCount);
			checkInfo.setErrorMsgs(errors);
		}
		return checkInfo;
	}
	
	/**
	 * The result is the quote warning, then the type message, then the length message, joined with
	 * no separator. An empty value returns only the empty-field message. Example: "2'" with
	 * TYPE_BOOL fails the 0|1 test, is longer than 1 and holds a quote, so all three parts appear.
	 */
	public static String isValid(String field,String type,String errorMsg){
		String sRet="";
		String sQuote="";	// 单引号错误，放在类型错误之前
		// This default limit applies to type keys that have no branch below, such as the
		// per-thousand or phone keys.
		int fieldLen=50;//字段长度

		if(SysString.isEmpty(field)){
			sRet="字段为空!";
			return  sRet;
		}

		if(field.indexOf("'")!=-1){
			sQuote=" 字段中不能包含单引号";
		}
		
		// No type means plain text, allowed up to 255 characters.
		if(SysString.isEmpty(type) || "".equals(type)){
			fieldLen=255;
		}else{
			if(CheckInfo.TYPE_CODE.equals(type)){
				fieldLen=50;
				if(!SysReg.isCode(field)){
					if(SysString.isEmpty(errorMsg)){
						sRet="必须包含字母、数字或下划线";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_INT.equals(type)){
				fieldLen=12;
				if(!SysReg.isIntNumber(field)){
					if(SysString.isEmpty(errorMsg)){
						sRet="必须是整数";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_NUMBER2.equals(type)){
				fieldLen=15;
				if(!SysReg.isDecimal(field,2)){
					if(SysString.isEmpty(errorMsg)){
						sRet="必须包含两位小数";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_NUMBER4.equals(type)){
				fieldLen=16;
				if(!SysReg.isDecimal(field,4)){ 
					if(SysString.isEmpty(errorMsg)){
						sRet="必须包含四位小数";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_PERCENT.equals(type)){
				fieldLen=6;
				if(!SysReg.isDecimal(field,2)){
					if(SysString.isEmpty(errorMsg)){
						sRet="百分比格式必须包含两位小数";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_DATE.equals(type)){
				fieldLen=10;
				if(!SysReg.isDate(field)){
					if(SysString.isEmpty(errorMsg)){
						sRet="日期格式不正确,格式2018-01-01";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_DATETIME.equals(type)){
				fieldLen=19;
				try{
					// parse reports both bad formats and trailing characters by throwing, so the
					// catch below is the usual failure path.
					Date d = parse(DATE_TIME, field);
					if(d==null){
						if(SysString.isEmpty(errorMsg)){
							sRet="日期格式不正确,格式2018-01-01";
						}else{
							sRet = errorMsg;
						}
					}
				}catch(ParseException ex){
					sRet="日期格式不正确,格式2018-01-01";
				}	
			}else if(CheckInfo.TYPE_TIME.equals(type)){
				fieldLen=8;
				try{
					Date d = parse(TIME, field);
					if(d==null){
						if(SysString.isEmpty(errorMsg)){
							sRet="时间格式不正确,格式05:25:30";
						}else{
							sRet = errorMsg;
						}
					}
				}catch(ParseException ex){
					sRet="时间格式不正确,格式05:25:30";
				}	
			}
			else if(CheckInfo.TYPE_BOOL.equals(type)){
				fieldLen=1;
				if(!"0".equals(field)&&!"1".equals(field)){
					if(SysString.isEmpty(errorMsg)){
						sRet="boolean格式不正确,格式0|1";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_YEAR.equals(type)){
				fieldLen=4;
				if(!SysReg.isYear(field)){
					if(SysString.isEmpty(errorMsg)){
						sRet="年度格式不正确,格式2007";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_MONTH.equals(type)){
				fieldLen=2;
				if(!SysReg.isMonth(field)){
					if(SysString.isEmpty(errorMsg)){
						sRet="月份格式不正确,格式01";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_EMAIL.equals(type)){
				fieldLen=50;
				if(!SysReg.isEmail(field)){
					if(SysString.isEmpty(errorMsg)){
						sRet="邮箱格式不正确！";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_IP.equals(type)){
				fieldLen=15;
				if(!SysReg.isIP(field)){
					if(SysString.isEmpty(errorMsg)){
						sRet="IP地址格式不正确！";
					}else{
						sRet = errorMsg;
					}
				}
			}else if(CheckInfo.TYPE_IDCARD.equals(type)){
				fieldLen=18;
				if(!SysReg.isIdentity(field)){
					if(SysString.isEmpty(errorMsg)){
						sRet="身份证号格式不正确！";
					}else{
						sRet = errorMsg;
					}
				}
			}
		}
		// Length is checked for every type after the format test, so a format message and this one
		// can appear together.
		if(field.length()>fieldLen){
			sRet+="字段长度过长";
		}
		return sQuote + sRet;
	}

	/** 严格按格式解析整个字段，如小时25或多余的字符都不通过 */
	private static Date parse(String pattern, String field) throws ParseException {
		// parse(String, ParsePosition) signals failure by returning null instead of throwing and
		// leaves the index at 0. The index check turns that, and any unparsed tail, into a
		// ParseException. For example, "12:30:00x" under HH:mm:ss stops at index 8 of 9.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = format.parse(field, pos);
		if(pos.getIndex() != field.length()){
			throw new ParseException(field, pos.getIndex());
		}
		return d;
	}
}
