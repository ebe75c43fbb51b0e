/*
 * Base64 helpers: encoding uses NO_WRAP, so the output has no line breaks, and DEFAULT decoding
 * accepts input with them.
 */
package com.valnoza.sdk.util.encode;

import android.util.Base64;

/**
 * 基础编码组件: BASE64
 */
public abstract class Coder {

	/**
	 * BASE64解码
	 */
	public static byte[] decryptBASE64(String key) {
		return Base64.decode(key, Base64.DEFAULT);
	}

	/**
	 * BASE64编码
	 */
	public static String encryptBASE64(byte[] key) {
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}
}
