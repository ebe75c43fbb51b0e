/*
 * Builds a Resources object over another apk file. It adds the apk path to a fresh AssetManager
 * through addAssetPath, reached by reflection, and reuses the caller's display metrics and
 * configuration. Any failure prints the stack trace and returns null.
 */
package com.valnoza.sdk.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * 取另一个apk文件的Resources
 */
public class GetOtherApkRes {

	public static Resources getResources(Context context, String apkPath) {
		try {
			AssetManager assetManager = AssetManager.class.newInstance();
			Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
			addAssetPath.invoke(assetManager, apkPath);
			Resources superRes = context.getResources();
			return new Resources(assetManager, superRes.getDisplayMetrics(),
					superRes.getConfiguration());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
