// Stand-in for the JD (wangyin wepay) SDK's TradeResultInfo (no registry serves it), written from its caller UserRechargeAct.
package com.wangyin.wepay;

import java.io.Serializable;

/**
 * 支付结果：resultStatus 0 取消（未支付），1 成功，-1 失败。
 */
public class TradeResultInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int resultStatus;
}
