package com.valnoza.sdk.util;

/**
 * 快捷支付中当前订单号和已填写的银行卡信息, 回到填卡页面时用来回填
 */
public class BankConstants {
	/**
	 * These static fields outlive any single page and are shared across orders until they are
	 * overwritten.
	 */
	public static String Orderid = "";
	// 卡号
	public static String CardNumber = "";
	// 身份证号
	public static String PersonID = "";
	// 持卡人姓名
	public static String AccountName = "";
	// 预留手机号
	public static String PhoneNumber = "";
	// 信用卡有效期
	public static String VALIDTHRU = "";
	// 信用卡背面末三位
	public static String CVV2 = "";
}
