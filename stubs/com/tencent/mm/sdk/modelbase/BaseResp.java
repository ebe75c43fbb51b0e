// Stand-in for the WeChat SDK's BaseResp (no registry serves it), written from its caller WXPayEntryActivity.
package com.tencent.mm.sdk.modelbase;

/**
 * 微信的结果：type 是结果的种类（5 为支付结果），errCode 0 成功，-1 失败，-2 用户取消。
 */
public class BaseResp {
	public int errCode;
	private int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
