// Stand-in for the QQ connect SDK's UserInfo (no registry serves it), written from its caller UserLoginAct: nobody is signed in, so no user info.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onCancel();
	}
}
