/*
 * Shows one full-screen image taken from a separate resource APK and opens Activity2 when it is
 * tapped. onCreate builds a Resources object for the APK named by DataManager.ResAPK and wraps it
 * in ReflectResource with the package name. It then inflates the "activity1" layout from that APK,
 * sets it as content, and only then calls init to find the image view and set its drawable.
 */
package com.valnoza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.util.DataManager;

public class Activity1 extends Activity {
	private ImageView al1;
	private ReflectResource resR;


	private void init(View view) {
		// Both lookups go through resR, so init only works after onCreate has assigned it; called
		// earlier it would dereference null.
		al1=(ImageView)resR.getResApkWidgetView(view, "al1");
		al1.setBackgroundDrawable(resR.getResApkDrawable("al1"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去除标题栏
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				//去除activity背黑
				setTheme(android.R.style.Theme_Translucent);
				
				Resources otherRes = GetOtherApkRes.getResources(this, DataManager.ResAPK);//参1：当前activity实例，参2：要获取的资源apk
				resR = new ReflectResource(otherRes,"com.valnoza.libs");//第二个参数是资源apk的包名
				View view=resR.getResApkLayoutView(this, "activity1");//第二个参数是当前activity实例的layout资源名
						
				// The window feature and theme are applied before super.onCreate and
				// setContentView, because requestWindowFeature must come before any content is
				// added.
				super.onCreate(savedInstanceState);
				
				setContentView(view);
				init(view);
				al1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This is an explicit intent built with the application context, so it
						// always targets Activity2 in this package.
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(), Activity2.class);
						startActivity(intent);
					}
				});
	}
		
}
