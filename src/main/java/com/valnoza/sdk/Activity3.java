/*
 * Shows the APK drawable "wx1" full screen and opens Activity4 on tap, which starts the Activity3
 * to Activity4 to Activity5 sequence. It follows the same steps as Activity1: load the resource
 * APK, build resR, inflate "activity1", set the content, then call init.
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

public class Activity3 extends Activity {
	private ImageView al1;
	private ReflectResource resR;

	private void init(View view) {
		// resR must already be set, so init is called only after onCreate has built it from the
		// loaded APK resources.
		al1=(ImageView)resR.getResApkWidgetView(view, "al1");
		al1.setBackgroundDrawable(resR.getResApkDrawable("wx1"));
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
						
				// The no-title feature and translucent theme come before super.onCreate, since
				// window features can't be requested after content exists.
				super.onCreate(savedInstanceState);
				
				setContentView(view);
				init(view);
				al1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						// The explicit intent names Activity4, the next step, which shows "wx2".
						intent.setClass(getApplicationContext(), Activity4.class);
						startActivity(intent);
					}
				});
	}
	
}
