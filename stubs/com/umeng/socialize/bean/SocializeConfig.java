// Stand-in for Umeng social's config returned by UMSocialService.getConfig() (no registry serves it), written from its caller UserLoginAct.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	// 没有单点登录（SSO）的处理者
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
