package com.valnoza.sdk;

/**
 * 支付结果回调: code 2 支付成功, 3 支付失败或放弃支付
 */
public interface ResponseListener {

	/**
	 * WaitingActivity calls this on the main thread, just before it finishes.
	 */
	void responseData(int code, String message);
}
