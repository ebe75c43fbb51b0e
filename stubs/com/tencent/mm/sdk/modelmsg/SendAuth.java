// Stand-in for the WeChat SDK's SendAuth (no registry serves it), written from its caller UserLoginAct.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

	// 微信登录授权请求
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
