// Stand-in for the QQ connect SDK's Tencent entry (no registry serves it), written from its caller UserLoginAct: signs nobody in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

/**
 * 没有 QQ：登录一律回调 onCancel，从不 onComplete；会话永远无效。
 */
public class Tencent {
	private QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public static void handleResultData(Intent data, IUiListener listener) {
		listener.onCancel();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	public void logout(Context context) {
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.accessToken = accessToken;
		token.expiresIn = expiresIn;
	}

	public QQToken getQQToken() {
		return token;
	}
}
