/*
 * Category record with only getters for its id and display name.
 */
package com.telvatia.doudian.bean;

/** 商品分类 */
public class CategoryBean {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
