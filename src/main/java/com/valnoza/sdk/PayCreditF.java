/*
 * Builds a credit card payment form whose layout and images come from a separate resource APK, not
 * the app's own resources. onCreateView loads that APK's Resources, wraps them in a
 * ReflectResource for lookup by name, inflates the form and passes the root to init. init finds
 * each widget by resource name, paints panels with named drawables and gives both buttons state
 * lists so their images follow the enabled and pressed states. resR is shared, and onCreateView
 * must set it before init runs.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.util.DataManager;

public class PayCreditF extends Fragment{
  private Button pay_btn;
  private Button code_btn;//验证码按钮
  private EditText code_et;//验证码输入框
  private RelativeLayout cardbgrel,usefuldate_rel,cd,cv,ce;
  private LinearLayout bankcard_content_ll;
  private RelativeLayout cvn2_rel;
  /**
   * Null until onCreateView assigns it, so every widget and drawable lookup depends on that call
   * coming first.
   */
  private ReflectResource resR;
  
  public PayCreditF(Netable netable,String agrno,String phone,String bank_name,String bank_num,String card_type){
	  
  }
  
  
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 // Resources are loaded from the APK named by DataManager.ResAPK, and every name lookup
		 // below resolves against the "com.valnoza.libs" package inside it.
		 Resources rs = GetOtherApkRes.getResources(getActivity(),DataManager.ResAPK);
	     resR = new ReflectResource(rs, "com.valnoza.libs");
		 View view= resR.getResApkLayoutView(getActivity(), "credit_layout");
		 // init runs before the view is returned, so the widget fields are filled by the time the
		 // fragment shows it.
		 init(view);
		 return view;
	}
	private void init(View view){
        // Each cast must match the widget type declared in the resource layout, or it throws
        // ClassCastException.
        pay_btn = (Button) resR.getResApkWidgetView(view, "pay_btn");
        code_btn = (Button) resR.getResApkWidgetView(view, "code_btn");
        code_et = (EditText) resR.getResApkWidgetView(view, "code_et");
        cardbgrel = (RelativeLayout) resR.getResApkWidgetView(view, "cardbgrel");
        usefuldate_rel = (RelativeLayout) resR.getResApkWidgetView(view, "usefuldate_rel");
        bankcard_content_ll = (LinearLayout) resR.getResApkWidgetView(view, "bankcard_content_ll");
        cvn2_rel = (RelativeLayout) resR.getResApkWidgetView(view, "cvn2_rel");
        
        cardbgrel.setBackgroundDrawable(resR.getResApkDrawable("pay_card_bg"));
        usefuldate_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        code_et.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        cvn2_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        bankcard_content_ll.setBackgroundDrawable(resR.getResApkDrawable("zsht_pass_bg"));
        
        
        cv= (RelativeLayout) resR.getResApkWidgetView(view, "bankcard_password_cvn2_usefuldate_creditcard_content_rel");
        cd= (RelativeLayout) resR.getResApkWidgetView(view, "bankcard_password_cvn2_usefuldate_bankcard_content_rel");
        ce= (RelativeLayout) resR.getResApkWidgetView(view, "new_pp_keyboardLayout");

        // A StateListDrawable uses the first entry whose states all match the view, and a negated
        // attribute such as -state_enabled matches only when that state is absent, so a disabled
        // button takes the first entry.
        StateListDrawable sd=new StateListDrawable();
        sd.addState(new int[]{-android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_authcode_disabled"));
        sd.addState(new int[]{android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_authcode_normal"));
        sd.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, resR.getResApkDrawable("zsht_btn_authcode_normal"));
        code_btn.setBackgroundDrawable(sd);
        
        // Pressed and enabled is listed before plain enabled because lookup stops at the first
        // match: a pressed, enabled button also satisfies the enabled-only entry, so with the
        // order swapped the pressed image would never show.
        StateListDrawable sd1=new StateListDrawable();
        sd1.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_pressed"));
        sd1.addState(new int[]{android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_normal"));
        sd1.addState(new int[]{-android.R.attr.state_enabled}, resR.getResApkDrawable("zsht_btn_complete_disabled"));
        pay_btn.setBackgroundDrawable(sd1);
        
	}
	
	private void setListener(){

	}
	
}
