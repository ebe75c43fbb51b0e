/*
 * Wraps the copied resource apk in a ReflectResource; a DataManager must be constructed first,
 * because ResAPK stays null until then.
 */
package com.valnoza.sdk.util;

import android.content.Context;
import android.content.res.Resources;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;

/**
 * 取资源apk的反射资源类
 */
public class GetResource {

	public static ReflectResource initResource(Context context) {
		Resources resources = GetOtherApkRes.getResources(context, DataManager.ResAPK);
		return new ReflectResource(resources, "com.valnoza.libs");
	}
}
