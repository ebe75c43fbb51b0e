// Stand-in for the JD (wangyin wepay) SDK's pay screen (no registry serves it): a billing stand-in that answers unpaid.
package com.wangyin.wepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 这里没有京东支付：不收款，结果码 0，extra "payResult" 是 resultStatus 为 0（未支付）的 TradeResultInfo。
 */
public class JDPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TradeResultInfo info = new TradeResultInfo();
		info.resultStatus = 0;
		Intent data = new Intent();
		data.putExtra("payResult", info);
		setResult(0, data);
		finish();
	}
}
