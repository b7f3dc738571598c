/*
 * Shared string constants: system user name, rule marker, and the session and parameter keys.
 */
package com.ts.constant;

public class SysConst {

	/** 系统用户 */
	public static final String SYSUSER = "ADMIN";

	/** 系统规则 */
	public static final String SYSRULE = ".";
	/** 会话用户键 */
	public static final String SESSION_KEY = "user";

	/** 参数键 */
	public static final String PARAM_KEY = "params";

}
