/*
 * Shows the APK drawable "wx3" in the shared "activity1" layout and ends its sequence: the click
 * listener has an empty body, so a tap starts nothing. Setup matches the other screens, with the
 * resource APK loaded and resR built before init runs.
 */
package com.valnoza.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.util.DataManager;

public class Activity5 extends Activity {
	private ImageView al2;
	private ReflectResource resR;
	
	private void init(View view) {
		// init depends on resR, which onCreate assigns before this is called.
		al2=(ImageView)resR.getResApkWidgetView(view, "al1");
		al2.setBackgroundDrawable(resR.getResApkDrawable("wx3"));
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
						
		// Window feature and theme are set before super.onCreate so the no-title request is
		// accepted.
		super.onCreate(savedInstanceState);
				
		setContentView(view);
		init(view);
		// The registered listener has no body, so a tap is consumed and nothing opens.
		al2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
}
