/*
 * MD5 over the string's UTF-8 bytes; each of the 16 digest bytes becomes two hex digits, giving 32
 * characters.
 */
package com.valnoza.sdk.util.encode;

import java.security.MessageDigest;

/**
 * 签名用的摘要
 */
public class CryptTool {

	/**
	 * MD5, 返回小写十六进制串
	 */
	public static String md5Digest(String src) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] b = md.digest(src.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}
}
