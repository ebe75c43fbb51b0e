// Stand-in for Umeng social's UMSocialService (no registry serves it), written from its caller UserLoginAct: signs nobody in.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * 这里没有友盟社会化服务：授权总是失败，也取不到用户信息。
 */
public class UMSocialService {
	private SocializeConfig config = new SocializeConfig();

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onError(new SocializeException("此处没有" + platform + "授权服务"), platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		// 没有登录的用户，状态 -1，没有信息
		listener.onComplete(-1, null);
	}

	public SocializeConfig getConfig() {
		return config;
	}
}
