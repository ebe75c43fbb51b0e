/*
 * Toast shortcuts: show takes any duration and showShort uses LENGTH_SHORT; both need a thread
 * with a Looper, normally the main thread.
 */
package com.valnoza.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast
 */
public class T {

	public static void show(Context context, CharSequence message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
