// Stand-in for Umeng social's UMServiceFactory (no registry serves it), written from its caller UserLoginAct.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
