/*
 * Hosts the cashier screens inside one activity, swapping pages into the body container. onCreate
 * loads the root layout from the resource APK, reads the order from the "verifi" extra, styles the
 * title bar and shows HomeF. changeFrament records the current page in the static actionFlag,
 * which every instance shares. The back key and the title back button both call managerBackPress,
 * which uses that flag to finish with a result or step back a page. The right button opens a
 * WebDialogF with the current page's channel.
 */
package com.valnoza.sdk;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.util.BankConstants;
import com.valnoza.sdk.util.DataManager;

/**
 * 名称: <br>1.动态替换activity
 * 描述: 2.改变回退键 
 */
public class PayActivity extends FragmentActivity {

	// 微信支付
	public static final int Flag_wx = 0x005;
	// 网银支付
	public static final int Flag_bank = 0x001;
	// 信用卡支付
	public static final int Flag_credit = 0x002;	
	// 主页面
	public static final int Flag_home = 0x000;
	// 影卡一体机
	public static final int Flag_play = 0x003;
	// 手机充值
	public static final int Flag_phone = 0x004;
	// 支付宝
	public static final int Flag_ali = 0x006;
	// 支付结果
	public static final int Flag_success = 0x008;
	// 快捷支付验证码
	public static final int Flag_bankpay = 0x00B;
	// 信用卡支付验证码
	public static final int Flag_creditpay = 0x016;
	// 钱包
	public static final int Flag_jhp = 0x007;
	// 接口动作标识
	protected static int actionFlag = 0;
	// 传递过来的实体监测类
	protected Netable verifi = new Netable();
	// 标题栏
	private ImageButton zsht_head_back;
	/**
	 * Shown only on payment pages; changeFrament sets its visibility.
	 */
	private Button zsht_head_right;
	private LinearLayout body;
	private ImageView title;
	private ReflectResource resR;
	private Fragment home;
	
	/**
	 * One dialog is reused for every help press; setData replaces its data before each show.
	 */
	WebDialogF agree=new WebDialogF();
	private void init(View parentView) {
		// Replaces the empty Netable from the field initializer. If the Intent has no extras,
		// getExtras() returns null and this line throws.
		verifi = (Netable) getIntent().getExtras().getSerializable("verifi");
		body = (LinearLayout)resR.getResApkWidgetView(parentView, "body");
		
		// 标题栏
		zsht_head_right = (Button)resR.getResApkWidgetView(parentView,
				"zsht_head_right");
		zsht_head_back = (ImageButton)resR.getResApkWidgetView(parentView,
				"zsht_head_back");
		title = (ImageView)resR.getResApkWidgetView(parentView, "title");
		
		//通过reflectResource加载资源apk的图片
		zsht_head_back.setImageDrawable(resR.getResApkDrawable("zsht_btn_title_back_normal"));
		title.setImageDrawable(resR.getResApkDrawable("zsht_title_text"));

		// sl and sl1 are identical but separate, because a drawable holds one state and one
		// callback and so cannot serve two views. The unpressed item comes first; when pressed it
		// fails to match, so the pressed item is used.
		StateListDrawable sl = new StateListDrawable();
		sl.addState(new int[] { -android.R.attr.state_pressed }, resR.getResApkDrawable("back_nomal"));
		sl.addState(new int[] { android.R.attr.state_pressed }, resR.getResApkDrawable("zsht_btn_title_back_press"));

		StateListDrawable sl1 = new StateListDrawable();
		sl1.addState(new int[] { -android.R.attr.state_pressed }, resR.getResApkDrawable("back_nomal"));
		sl1.addState(new int[] { android.R.attr.state_pressed }, resR.getResApkDrawable("zsht_btn_title_back_press"));
		zsht_head_back.setBackgroundDrawable(sl1);
		zsht_head_right.setBackgroundDrawable(sl);
	}

	// 重写回退键
	final void managerBackPress() {
		// Home and the result page finish the activity. The seven payment pages go back to home,
		// and the two code pages go back to their payment page.
		switch (actionFlag) {
		// 首页
		case Flag_home:
			// Reports code 3 with 放弃支付. ValnoZaInterface.response must already be set, or this
			// throws.
			ValnoZaInterface.response.responseData(3, "放弃支付");	
			finish();
			break;
		// 快捷支付
		case Flag_bank:		
			changeFrament(Flag_home, new HomeF(verifi));			
			break;
		// 信用卡支付
		case Flag_credit:			
			changeFrament(Flag_home, new HomeF(verifi));			
			break;
		// 影卡一体机
		case Flag_play:			
			changeFrament(Flag_home, new HomeF(verifi));			
			break;
		// 手机充值
		case Flag_phone:			
			changeFrament(Flag_home, new HomeF(verifi));
			break;
		// 微信
		case Flag_wx:			
			changeFrament(Flag_home, new HomeF(verifi));
			break;
		// 支付宝
		case Flag_ali:			
			changeFrament(Flag_home, new HomeF(verifi));
			break;
		// 成功页
		case Flag_success:
			// Leaving the result page reports code 2 with 支付成功.
			ValnoZaInterface.response.responseData(2, "支付成功");
			finish();
			break;
		// 快捷支付结果
		case Flag_bankpay:			
			// Rebuilds the payment page with the order id saved in BankConstants.Orderid. The
			// credit code page does the same but returns to Flag_credit.
			changeFrament(Flag_bank, new PaymentF(verifi,BankConstants.Orderid));			
			break;
		case Flag_creditpay:
			// 信用卡支付结果			
			changeFrament(Flag_credit, new PaymentF(verifi,BankConstants.Orderid));			
			break;
			// 钱包支付
		case Flag_jhp:
			changeFrament(Flag_home, new HomeF(verifi));
			break;
		// An unknown flag is ignored, so back does nothing and the activity stays open.
		default:
			break;
		}
	}

	// 添加点击事件
	private void setListener() {
		zsht_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				managerBackPress();
			}
		});
		zsht_head_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home, the result page and the two code pages have no case here. The button is
				// invisible on them, so the dialog keeps its last data.
				switch (actionFlag) {
				case Flag_bank:					
					// Bank and credit card both use PaymentF's channel.
					agree.setData(verifi,PaymentF.paychannel, "2");
					break;
				case Flag_credit:					
					agree.setData(verifi,PaymentF.paychannel, "2");
					break;
				case Flag_play:
					agree.setData(verifi, PlayCardF.paychannel, "2");
					break;
				case Flag_phone:
					agree.setData(verifi, RechargeF.paychannel, "2");
					break;
				case Flag_wx:
					agree.setData(verifi, WxF.paychannel, "2");
					break;
				case Flag_ali:
					agree.setData(verifi, AliF.paychannel, "2");
					break;
				case Flag_jhp:
					agree.setData(verifi, JhpF.paychannel, "2");
				default:
					break;
				}
				agree.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				agree.show(getSupportFragmentManager(), "help");
			}
		});
	}

	// 替换body中的Fragment并更新动作标识和右侧按钮的显示
	public void changeFrament(int flag, Fragment fragment) {
		// The flag is set before the swap, so back handling and the visibility check below both
		// follow the new page.
		actionFlag = flag;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction f_transaction = fm
					.beginTransaction();
		// The container id is resolved from the resource APK. It must match the body view inside
		// the root layout set in onCreate.
		f_transaction.replace(resR.getResApkWidgetViewID("body"), fragment);
		// The swap is allowed even after the state has been saved, but it is lost if that state is
		// restored.
		f_transaction.commitAllowingStateLoss();
		
		// For example, Flag_bankpay (0x00B, which is 11) is not in this list, so the button is
		// hidden on the bank code page.
		if(actionFlag==Flag_credit||actionFlag==Flag_bank||actionFlag==Flag_phone
				||actionFlag==Flag_play||actionFlag==Flag_wx||actionFlag==Flag_ali
				||actionFlag==Flag_jhp)
			zsht_head_right.setVisibility(View.VISIBLE);
		else
			zsht_head_right.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Resources otherRes = GetOtherApkRes.getResources(this, DataManager.ResAPK);
		resR = new ReflectResource(otherRes, "com.valnoza.libs");

		View rootView = resR.getResApkLayoutView(this, "zsht_home");
		// The resource apk and root view are loaded before super.onCreate, but setContentView and
		// init must still follow it. The saved state is not handed on: the pages take their data
		// in their constructors and cannot be rebuilt from it, and the cashier starts again at home.
		super.onCreate(null);
		setContentView(rootView);
		init(rootView);
		setListener();			
		// Every launch starts at home, and actionFlag is reset to Flag_home.
		changeFrament(Flag_home, new HomeF(verifi));
		
	}

	// 重写回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so the default finish never runs; managerBackPress
		// decides what happens. Other keys go to the default handling.
		switch (keyCode) {
		// 实体键监听
		case KeyEvent.KEYCODE_BACK:
			managerBackPress();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
