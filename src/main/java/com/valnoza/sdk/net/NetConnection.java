/*
 * Client for the payment server. Every public method except verification starts from the order's
 * merid, orderid and paymoney and adds its own fields. post then sends the fields as a UTF-8
 * url-encoded POST to HOST plus the method's path and parses the JSON reply into a Netable. Any
 * exception, including a timeout, an error status or unparseable JSON, is printed and becomes
 * null, so callers treat null as a network failure. Every call blocks and must run off the Android
 * main thread.
 */
package com.valnoza.sdk.net;

import android.content.Context;

import com.google.gson.Gson;
import com.valnoza.sdk.entities.Netable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付服务器接口: 每个方法把表单参数POST到一个路径, 返回的json解析成Netable; 连不上服务器时返回null
 */
public class NetConnection {
	// 支付服务器地址
	public static String HOST = System.getProperty("valnoza.host", "http://127.0.0.1:8081/");
	/**
	 * Both timeouts are in milliseconds and go straight to HttpURLConnection, where 0 means no
	 * limit.
	 */
	private int connectTimeout;
	private int readTimeout;

	public NetConnection(Context context, int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * 订单验证: 商户传来的参数原样提交, 返回商户信息、金额、md5key和开通的支付渠道
	 */
	public Netable verification(HashMap<String, String> params) {
		// Verification sends only the merchant's own params, because the merid, orderid and
		// paymoney that order() reads come from this call's reply.
		return post("verification", new LinkedHashMap<String, String>(params));
	}

	/**
	 * 快捷支付下单, flagCredit "1" 信用卡, "2" 储蓄卡
	 */
	public Netable quickPayment(Netable verifi, String flagCredit) {
		Map<String, String> params = order(verifi);
		params.put("cardtype", flagCredit);
		return post("quickPayment", params);
	}

	/**
	 * 储蓄卡获取短信验证码
	 */
	public Netable debitPhonecode(Netable verifi, String orderid, String card, String idCard,
			String name, String phone) {
		Map<String, String> params = order(verifi);
		// put on an existing LinkedHashMap key keeps its first position, so the caller's orderid
		// replaces the one order() added and is still sent second.
		params.put("orderid", orderid);
		params.put("cardno", card);
		params.put("idcard", idCard);
		params.put("name", name);
		params.put("phone", phone);
		return post("debitPhonecode", params);
	}

	/**
	 * 信用卡获取短信验证码
	 */
	public Netable creditPhonecode(Netable verifi, String orderid, String card, String idCard,
			String name, String phone, String validthru, String cvv2) {
		Map<String, String> params = order(verifi);
		params.put("orderid", orderid);
		params.put("cardno", card);
		params.put("idcard", idCard);
		params.put("name", name);
		params.put("phone", phone);
		params.put("validthru", validthru);
		params.put("cvv2", cvv2);
		return post("creditPhonecode", params);
	}

	/**
	 * 快捷支付: 提交短信验证码
	 */
	public Netable bankPayment(Netable verifi, String orderid, String code) {
		Map<String, String> params = order(verifi);
		params.put("orderid", orderid);
		params.put("code", code);
		return post("bankPayment", params);
	}

	/**
	 * 游戏点卡的种类和面值
	 */
	public Netable playNumber(Netable verifi, String sign) {
		Map<String, String> params = order(verifi);
		params.put("sign", sign);
		return post("playNumber", params);
	}

	/**
	 * 充值卡的种类和面值
	 */
	public Netable rechargeNumber(Netable verifi, String sign) {
		Map<String, String> params = order(verifi);
		params.put("sign", sign);
		return post("rechargeNumber", params);
	}

	/**
	 * 扫码支付下单, message 返回二维码图片地址
	 */
	public Netable scanCodePayment(Netable verifi, String type) {
		Map<String, String> params = order(verifi);
		params.put("productname", verifi.getMerinfo().getProductname());
		params.put("type", type);
		return post("scanCodePayment", params);
	}

	/**
	 * 帮助(protocol "2")或支付协议(protocol "1")页面的地址
	 */
	public Netable serviceProtocol(Netable verifi, String paychannel, String protocol) {
		Map<String, String> params = order(verifi);
		params.put("paychannel", paychannel);
		params.put("protocol", protocol);
		return post("serviceProtocol", params);
	}

	/**
	 * 微信、支付宝订单的支付状态
	 */
	public Netable getWxOrAliResult(Netable verifi) {
		return post("getWxOrAliResult", order(verifi));
	}

	/**
	 * Every request built here begins with these three fields in this order. verifi must have a
	 * merinfo, or this throws NullPointerException before post's catch is reached.
	 */
	private Map<String, String> order(Netable verifi) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("merid", verifi.getMerinfo().getMerid());
		params.put("orderid", verifi.getOrderid());
		params.put("paymoney", verifi.getPaymoney());
		return params;
	}

	private Netable post(String path, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every pair but the first: {a=1, b=x y} becomes
				// a=1&b=x+y, since URLEncoder turns a space into a plus.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value is sent as an empty value, as in key=, not as the text null.
				if (entry.getValue() != null) {
					body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(HOST + path).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Declares the same UTF-8 charset that the body bytes use on the next lines.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			// This waits for the server's answer; for a status of 400 or more HttpURLConnection
			// throws here, which ends in the null return.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// The whole body is collected before decoding, so a multi-byte UTF-8 character split
			// across two reads still decodes correctly.
			while ((count = is.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}
			is.close();
			conn.disconnect();
			// An empty body makes fromJson return null, which callers cannot tell apart from a
			// failed connection.
			return new Gson().fromJson(bos.toString("UTF-8"), Netable.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
