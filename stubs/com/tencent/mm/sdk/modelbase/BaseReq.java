// Stand-in for the WeChat SDK's BaseReq (no registry serves it), written from its callers UserLoginAct and WXPayEntryActivity.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
