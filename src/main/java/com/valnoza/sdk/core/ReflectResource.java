/*
 * Reads layouts, views, drawables and strings from the resource apk by name. Each getter turns the
 * name and a resource type into an id with getIdentifier against the given package, then uses that
 * id against the apk's Resources.
 */
package com.valnoza.sdk.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名字取资源apk里的布局、控件、图片和字符串
 */
public class ReflectResource {
	private Resources res;
	private String packageName;

	public ReflectResource(Resources res, String packageName) {
		this.res = res;
		this.packageName = packageName;
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and the getters that read from res then throw
	 * Resources.NotFoundException.
	 */
	private int getId(String name, String type) {
		return res.getIdentifier(name, type, packageName);
	}

	/**
	 * 布局用资源apk的Resources来inflate: 两个apk的资源id都以0x7f开头, 用当前应用的Resources会取错
	 */
	public View getResApkLayoutView(Context context, String name) {
		Context resContext = new ContextWrapper(context) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
		// Cloning the caller's inflater into a context whose getResources returns the apk's
		// Resources makes references inside the layout resolve in the apk too, not only the
		// top-level layout id.
		LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(resContext);
		return inflater.inflate(res.getLayout(getId(name, "layout")), null);
	}

	public View getResApkWidgetView(View view, String name) {
		return view.findViewById(getId(name, "id"));
	}

	public int getResApkWidgetViewID(String name) {
		return getId(name, "id");
	}

	public Drawable getResApkDrawable(String name) {
		return res.getDrawable(getId(name, "drawable"));
	}

	public String getResApkString(String name) {
		return res.getString(getId(name, "string"));
	}
}
