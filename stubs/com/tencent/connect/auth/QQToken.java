// Stand-in for the QQ connect SDK's token type returned by Tencent.getQQToken() (no registry serves it), written from its caller UserLoginAct.
package com.tencent.connect.auth;

public class QQToken {
	public String openId;
	public String accessToken;
	public String expiresIn;
}
