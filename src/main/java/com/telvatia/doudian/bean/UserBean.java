/*
 * User record with only getters; Gson fills it by matching these field names to the keys of the
 * server JSON.
 */
package com.telvatia.doudian.bean;

/** 用户信息 (服务器返回的用户json，Gson解析) */
public class UserBean {
	private String userId;
	private String oauth_token;
	private int score_cnt;
	private String phone;

	public String getUserId() {
		return userId;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public int getScore_cnt() {
		return score_cnt;
	}

	public String getPhone() {
		return phone;
	}
}
