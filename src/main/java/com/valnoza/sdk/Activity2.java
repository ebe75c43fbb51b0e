/*
 * Same screen as Activity1, but the image is the APK drawable "al2" and a tap opens Activity6. It
 * reuses the "activity1" layout and its widget named "al1". resR must be built in onCreate before
 * init looks anything up.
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

public class Activity2 extends Activity {
	private ImageView al2;
	private ReflectResource resR;
	
	private void init(View view) {
		// The view is found by the widget name "al1" inside the inflated layout, while the
		// drawable comes from "al2".
		al2=(ImageView)resR.getResApkWidgetView(view, "al1");
		al2.setBackgroundDrawable(resR.getResApkDrawable("al2"));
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
						
		// The title-bar request and theme are set first because requestWindowFeature must precede
		// any content.
		super.onCreate(savedInstanceState);
				
		setContentView(view);
		init(view);
		al2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// A tap moves on to Activity6, where the click handler does nothing.
				intent.setClass(getApplicationContext(), Activity6.class);
				startActivity(intent);
			}
		});
	}
	
}
