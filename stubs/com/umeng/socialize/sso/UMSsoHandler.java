// Stand-in for Umeng social's UMSsoHandler (no registry serves it), written from its caller UserLoginAct.
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
