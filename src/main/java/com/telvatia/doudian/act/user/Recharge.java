/*
 * Places a recharge order on the server, then hands every field of the returned order to one of
 * two payment SDKs. recharge shows the progress dialog and calls the protocol's requestRecharge.
 * Its callback hides the dialog, reads the stored result through fetchRecharge and copies the
 * "order" object into a string map. JD_APP goes to JDPay.pay with request code 1, and any other
 * trade type goes to ValnoZaInterface.startPayment.
 */
package com.telvatia.doudian.act.user;

import android.app.Activity;
import android.content.Context;

import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.MyApplication;
import com.telvatia.doudian.MyHttpCache;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;
import com.valnoza.sdk.ValnoZaInterface;
import com.wangyin.wepay.JDPay;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 充值: 向服务器下充值订单，再把订单交给支付
 */
public class Recharge {
	private MyApplication myApp;
	private Context context;
	private String act;
	private Activity activity;

	/**
	 * context is cast to MyActivity for the progress dialog, so it must be one; activity is what
	 * both payment SDKs are started from.
	 */
	public Recharge(MyApplication myApp, Context context, String act, Activity activity) {
		this.myApp = myApp;
		this.context = context;
		this.act = act;
		this.activity = activity;
	}

	/**
	 * @param money 充值金额(逗点)
	 * @param trade_type 支付方式: WX_GZH, JD_APP, JHF_APP, UP_WAP
	 */
	public void recharge(String money, final String trade_type) {
		((MyActivity) context).showProgressDialog();
		myApp.getProtocol().requestRecharge(context, true, act, money, trade_type, new MyHttpCache.ResultListener() {
			@Override
			public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
				((MyActivity) context).hideProgressDialog();
				if (!isSucc) {
					return false;
				}
				JSONObject json = myApp.getProtocol().fetchRecharge();
				JSONObject order = json == null ? null : json.optJSONObject("order");
				// A null result and a result without an "order" object both stop here, with a
				// toast and no payment started.
				if (order == null) {
					myApp.showToastInfo("订单信息错误");
					return true;
				}
				// 订单的各项交给支付(至少 merid, productname, paymoney, orderid)
				HashMap<String, String> params = new HashMap<String, String>();
				Iterator<String> keys = order.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// optString turns each value, numbers included, into its string form, because
					// both SDKs take a String map.
					params.put(key, order.optString(key));
				}
				if ("JD_APP".equals(trade_type)) {
					// 结果在 UserRechargeAct.onActivityResult (requestCode 1)
					JDPay.pay(activity, params, 1);
				} else {
					// 结果在 ResponseListener.responseData
					ValnoZaInterface.startPayment(activity, params);
				}
				return true;
			}
		});
	}
}
