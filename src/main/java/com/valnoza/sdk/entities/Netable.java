/*
 * Mirrors the payment server's JSON replies field by field. Gson fills the private fields by
 * matching their names, so each field name must equal a JSON key; keys the server leaves out stay
 * null, or 0 for quotavalue. The class and its nested types are Serializable, so one instance can
 * travel in an Intent bundle as the current order. Only orderid and the four wallet fields have
 * setters; every other field is set only by parsing.
 */
package com.valnoza.sdk.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 支付服务器返回的json(用Gson解析), 也作为订单信息(verifi)在页面间传递
 */
public class Netable implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable after compatible field changes; without it
	 * Java would derive an id from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	// 返回码, "0000" 成功
	private String code;
	private String message;
	private String orderid;
	private String paymoney;
	private String md5key;
	private Merinfo merinfo;
	// 商户开通的支付渠道
	private ArrayList<Paychannelinfo> paychannelinfo;
	// 游戏点卡的种类和面值
	private Gamecardtype[] gamecardtype;
	// 充值卡的种类和面值
	private Gamecardtype[] phonecardmoney;
	// 帮助或协议页面地址
	private String url;
	// 订单状态, "4" 已支付
	private String state;
	// 银行卡所属银行
	private String bankname;
	// 微信、支付宝下单信息
	private String apikey;
	private String notifyurl;
	private String mchId;
	private String appid;

	/**
	 * 商户信息
	 */
	public static class Merinfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String merid;
		private String productname;

		public String getMerid() {
			return merid;
		}

		public String getProductname() {
			return productname;
		}
	}

	/**
	 * 游戏点卡、充值卡: 卡种和面值
	 */
	public static class Gamecardtype implements Serializable {
		private static final long serialVersionUID = 1L;
		private String stockname;
		/**
		 * Gson leaves this at 0 when the key is absent; RechargeF turns it into display text by
		 * string concatenation.
		 */
		private int quotavalue;

		public String getStockname() {
			return stockname;
		}

		public int getQuotavalue() {
			return quotavalue;
		}
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getOrderid() {
		return orderid;
	}

	/**
	 * Replacing the order number changes what NetConnection.order sends in every later request
	 * built from this instance.
	 */
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getPaymoney() {
		return paymoney;
	}

	public String getMd5key() {
		return md5key;
	}

	public Merinfo getMerinfo() {
		return merinfo;
	}

	public ArrayList<Paychannelinfo> getPaychannelinfo() {
		return paychannelinfo;
	}

	public Gamecardtype[] getGamecardtype() {
		return gamecardtype;
	}

	public Gamecardtype[] getPhonecardmoney() {
		return phonecardmoney;
	}

	public String getUrl() {
		return url;
	}

	public String getState() {
		return state;
	}

	public String getBankname() {
		return bankname;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public String getNotifyurl() {
		return notifyurl;
	}

	public void setNotifyurl(String notifyurl) {
		this.notifyurl = notifyurl;
	}

	public String getMchId() {
		return mchId;
	}

	public void setMchId(String mchId) {
		this.mchId = mchId;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
