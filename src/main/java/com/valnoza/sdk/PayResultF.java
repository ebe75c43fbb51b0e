/*
 * Shows a payment success screen with a name and a number from the constructor, using a layout and
 * drawables loaded by name from the resource APK. onCreateView inflates the view, init fills the
 * widgets, and setListener then wires the confirm button, which reports the result through
 * ValnoZaInterface.response and closes the host activity.
 */
package com.valnoza.sdk;

import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.util.DataManager;

public class PayResultF extends Fragment{
	 private Button confirm_btn;
	 private TextView name_tv,num_tv;
	 private ReflectResource resR;
	   
	 /**
	  * Both are replaced by the constructor's arguments and then copied into the text views by
	  * init.
	  */
	 private String name ="";
	 private String number="";
	public PayResultF(String name,String number){
		this.name = name;
		this.number = number;
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 // Layout and drawables are resolved by name from the resource APK under the
		 // "com.valnoza.libs" package.
		 Resources rs = GetOtherApkRes.getResources(getActivity(),DataManager.ResAPK);
	     resR = new ReflectResource(rs, "com.valnoza.libs");
		 View view= resR.getResApkLayoutView(getActivity(), "fragment_paysuccess");
		 init(view);
		 // Must come after init, because the listener attaches to confirm_btn, which is null until
		 // init assigns it.
		 setListener();
		 return view;
	}
	
	private void init(View view){
		confirm_btn = (Button) resR.getResApkWidgetView(view, "confirm_btn");
		name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
		num_tv = (TextView) resR.getResApkWidgetView(view, "num_tv");
        StateListDrawable sd=new StateListDrawable();
        // Pressed comes first because the first matching entry wins, and a pressed button would
        // also match the plain enabled entry.
        sd.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_pressed"));
        sd.addState(new int[]{android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_normal"));
        sd.addState(new int[]{-android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_disabled"));
        confirm_btn.setBackgroundDrawable(sd);
        name_tv.setText(name);
        num_tv.setText(number);
        
	}
	
	private void setListener(){
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Reports code 2 with the message "支付成功" (payment succeeded) before the activity
				// is finished.
				ValnoZaInterface.response.responseData(2, "支付成功");
				getActivity().finish();
			}
		});
	}
	
}
