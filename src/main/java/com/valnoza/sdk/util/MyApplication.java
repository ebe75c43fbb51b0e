/*
 * Keeps objects in one in-memory map on the Application, so they live as long as the process;
 * putting a key twice keeps only the last object.
 */
package com.valnoza.sdk.util;

import android.app.Application;

import java.util.HashMap;

/**
 * 在页面之间暂存对象(如原始订单、支付页面)
 */
public class MyApplication extends Application {
	private HashMap<String, Object> map = new HashMap<String, Object>();

	public void putObject(String key, Object object) {
		map.put(key, object);
	}

	public Object getObject(String key) {
		return map.get(key);
	}

	public void clearObject(String key) {
		map.remove(key);
	}
}
