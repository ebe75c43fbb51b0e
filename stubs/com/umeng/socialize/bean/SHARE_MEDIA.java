// Stand-in for Umeng social's SHARE_MEDIA platforms (no registry serves it), written from its caller UserLoginAct.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA
}
