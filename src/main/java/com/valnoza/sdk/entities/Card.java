/*
 * Plain bean with a string id, a display name and an int type, each read and written through its
 * accessors with no checks.
 */
package com.valnoza.sdk.entities;

/**
 * 首页支付方式格子(及键盘按键)的数据: id 同时是资源apk里图片的名字
 */
public class Card {
	private String id;
	private String name;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
