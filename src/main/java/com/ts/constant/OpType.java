package com.ts.constant;

/**
 * 操作分类类型<br>
 */
public class OpType {

	/** 查看 */
	public static final int VIEW = 0;
	/** 添加 */
	public static final int ADD = 1;
	/** 修改 */
	public static final int UPDATE = 2;
	/** 删除 */
	public static final int DEL = 4;
	/** 打印 */
	public static final int PRINT = 8;
	/** 导出 */
	public static final int EXPORT = 16;
	/** 审核 */
	public static final int APPROVE = 32;
	/** 审查 */
	public static final int DOUBT = 64;
	/** 审查说明 */
	public static final int CHKDESC = 128;
	/** 收钱 */
	public static final int COLLECT = 256;
	/** 转派 */
	public static final int SUBMIT = 512;
	/** 取消 */
	public static final int CANCEL = 1024;



	/** 自定义 */
	public static final int USERDEFINE = 2 << 13;



}
