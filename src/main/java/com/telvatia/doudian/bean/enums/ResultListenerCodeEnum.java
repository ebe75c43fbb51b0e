package com.telvatia.doudian.bean.enums;

/** 访问返回码 */
public enum ResultListenerCodeEnum {
	/** 服务器已应答 */
	RESULT_LISTENER_CODE_SUCCEED,
	/** 服务器连接失败 */
	RESULT_LISTENER_CODE_CONNECTION_FAIL
}
