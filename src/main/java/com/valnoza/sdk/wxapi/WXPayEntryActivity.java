/*
 * Handles the WeChat SDK callback that reports a payment outcome, shows it in a dialog, and
 * reports it to the host through ValnoZaInterface.response. onCreate reads the pending order
 * stored under "org_order" in MyApplication, builds the IWXAPI from its appid, and passes the
 * launching intent to it. onNewIntent does the same for later intents, after which the SDK calls
 * onResp. On a reported success, the server is queried on a background thread, and the reply is
 * posted back through mHandler. There, a confirmed order switches the "home_f" PayActivity to its
 * success fragment.
 */
package com.valnoza.sdk.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.annotation.SuppressLint;

import com.valnoza.sdk.ValnoZaInterface;
import com.valnoza.sdk.PayActivity;
import com.valnoza.sdk.PayResultF;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.GetResource;
import com.valnoza.sdk.util.L;
import com.valnoza.sdk.util.MyApplication;
import com.valnoza.sdk.util.T;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	/**
	 * Taken from the stored order rather than a constant, so an order must be in MyApplication
	 * before this activity starts.
	 */
	private String APP_ID; // 微信的应用appId

	private IWXAPI api;
	MyApplication app;
	Netable verifi;
	/**
	 * Written by the worker thread and read inside the Runnable posted to mHandler, so the read
	 * runs after the write.
	 */
	Netable result;
	NetConnection conn = new NetConnection(this, 10000,
			10000);
	Handler mHandler = new Handler();
	ProgressDialog pd;
	String msg;
	/**
	 * Kept in a field because the dialog's click listener branches on it later.
	 */
	int code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetResource.initResource(this);
		app = (MyApplication) getApplication();
		verifi = (Netable) app.getObject("org_order");
		// If nothing is stored under "org_order", verifi is null and this call throws.
		APP_ID = verifi.getAppid();
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback intent before the SDK parses
		// it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG, "onPayFinish, errCode = " + resp.errCode);
		ReflectResource reflectResource = GetResource.initResource(this);
		// 5: 微信支付的响应
		if (resp.getType() == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			code = resp.errCode;
			// errCode 0 means success and -2 means cancelled; -1 and every other code get the same
			// failure text, so -3 also shows a payment failure.
			switch (code) {
			case 0:
				msg = "支付已完成！";
				break;
			case -1:
				msg = "支付失败！";
				break;
			case -2:
				msg = "你取消了支付！";
				break;
			default:
				msg = "支付失败！";
				break;
			}
			builder.setTitle(reflectResource.getResApkString("app_tip"));
			builder.setMessage("支付结果:" + msg);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog appears for every result, but only the success
							// path keeps it up during the network call; the other branches cancel
							// it at once.
							pd = new ProgressDialog(WXPayEntryActivity.this);
							pd.setTitle("");
							pd.setMessage("加载中,请稍候");
							pd.setCancelable(false);
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							if (code == 0) {
								// Reread from MyApplication so the worker thread uses the order as
								// currently stored.
								verifi = (Netable) app.getObject("org_order");
								Log.i(TAG, "原始订单信息:" + verifi);
								new Thread() {
									public void run() {
										// A blocking network call, which is why it runs off the
										// main thread; the returned Netable carries the server's
										// state for the order.
										result = conn
												.getWxOrAliResult(verifi);
										mHandler.post(new Runnable() {

											@Override
											public void run() {
												pd.cancel();
												if (result != null) {
													// 成功
													if (result.getState()
															.equals("4")) {
														ValnoZaInterface.response
																.responseData(
																		2,
																		"支付成功");
														L.D(TAG,"home_f:"
																+ app.getObject("home_f"));
														Log.i(TAG, "支付成功，跳转成功页面");
														// 跳转成功页面
														((PayActivity) app
																.getObject("home_f"))
																.changeFrament(
																		PayActivity.Flag_success,
																		new PayResultF(verifi.getMerinfo().getProductname(), verifi.getPaymoney()));
														// The stored order is cleared only after confirmed
														// success; the failure paths leave it in place.
														app.clearObject("org_order");
														finish();
													} else { // 失败
														ValnoZaInterface.response
																.responseData(
																		3,
																		"支付失败");
														Log.i(TAG, result
																.getState()
																+ "支付失败，3");
														finish();
													}
												} else {
													ValnoZaInterface.response
															.responseData(3,
																	"网络不给力");
													Log.i(TAG,
															"result is null ，支付失败 3");
													finish();
												}
											}
										});
									};
								}.start();
							} else if (code == -2) {
								pd.cancel();
								ValnoZaInterface.response.responseData(3, msg);
								Log.i(TAG, "result is null ----- 3");
								T.showShort(
										WXPayEntryActivity.this,
										"客官，你怎么可以残忍的拒绝我，爱我别走/(ㄒoㄒ/~~~");
								finish();
							} else {
								pd.cancel();
								ValnoZaInterface.response.responseData(3, msg);
								Log.i(TAG, "result is null ----- 3");
								finish();
							}
							// Runs right after the worker starts, so the result dialog closes
							// while the progress dialog stays until the posted Runnable cancels
							// it.
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}
}
