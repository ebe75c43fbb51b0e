/*
 * Global search keyword, shared across the app through one mutable static field.
 */
package com.telvatia.doudian.bean;

public class Code {
	/** 搜索关键字，空表示没有搜索 */
	public static String SELECT_KEYWORKS = "";
}
