package com.valnoza.sdk.entities;

import java.io.Serializable;

/**
 * 商户开通的支付渠道: 100002 银行卡, 100003 充值卡, 100004 游戏点卡, 100005 微信, 100006 支付宝, 100022 聚合扫码
 */
public class Paychannelinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Codes are compared as strings; for example, RechargeF.paychannel is "100003".
	 */
	private String paychannel;

	public String getPaychannel() {
		return paychannel;
	}
}
