/*
 * Shows a progress dialog the user cannot dismiss, sends the merchant's order params to the
 * payment server's verification call on a worker thread, then acts on the reply back on the main
 * thread. A "0000" reply opens PayActivity with the verified order; any other reply, or no reply
 * at all, reports code 3 to the registered listener. The activity finishes itself in every branch.
 */
package com.valnoza.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;

import java.util.HashMap;

/**
 * 等待页: 把商户的订单参数交给支付服务器验证, 通过后打开收银台PayActivity
 */
public class WaitingActivity extends Activity {
	HashMap<String, String> params;
	NetConnection conn;
	Netable verifi;
	Handler mHandler = new Handler();
	ProgressDialog pd;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The caller must put a HashMap under "params" in the intent extras; an intent with no
		// extras throws here.
		params = (HashMap<String, String>) getIntent().getExtras().getSerializable("params");
		conn = new NetConnection(this, 10000, 10000);
		pd = new ProgressDialog(this);
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				verifi = conn.verification(params);
				// The verification call blocks, so it runs on the worker thread; posting through
				// mHandler, created on the main thread, moves the dialog and navigation back to
				// the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						if (verifi != null && "0000".equals(verifi.getCode())) {
							Intent intent = new Intent(WaitingActivity.this, PayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("verifi", verifi);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (verifi != null) {
							ValnoZaInterface.response.responseData(3, verifi.getMessage());
						} else {
							ValnoZaInterface.response.responseData(3, "网络不给力");
						}
						finish();
					}
				});
			}
		}.start();
	}
}
