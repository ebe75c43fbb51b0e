// Stand-in for the WeChat SDK's WXAPIFactory (no registry serves it), written from its callers UserLoginAct and WXPayEntryActivity: signs nobody in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 这里没有微信：registerApp、sendReq 什么也不做（返回 false，登录不会成功）。
 * handleIntent 读取 Intent 里带回的微信结果：int 型 extra "type"（结果种类，5 为支付结果）
 * 和 int 型 extra "errCode"（0 成功，-1 失败，-2 取消）；两个都有时回调 handler.onResp 并返回 true，否则返回 false。
 */
public class WXAPIFactory {
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_ERR_CODE = "errCode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || !extras.containsKey(EXTRA_TYPE) || !extras.containsKey(EXTRA_ERR_CODE)) {
					return false;
				}
				handler.onResp(new BaseResp(extras.getInt(EXTRA_TYPE), extras.getInt(EXTRA_ERR_CODE)));
				return true;
			}
		};
	}
}
