// Stand-in for the JD (wangyin wepay) SDK's pay entry (no registry serves it), called by Recharge for trade type JD_APP.
package com.wangyin.wepay;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public class JDPay {

	// 打开支付页（它不收款），结果以 requestCode 回到 activity 的 onActivityResult
	public static void pay(Activity activity, HashMap<String, String> order, int requestCode) {
		activity.startActivityForResult(new Intent(activity, JDPayActivity.class), requestCode);
	}
}
