/*
 * Record for one goods stage with only getters, except for isClick, which list code can change
 * after parsing to mark filler items.
 */
package com.telvatia.doudian.bean;

import java.util.List;

/** 夺宝商品 */
public class YgGoodsBean {
	private String goods_id;
	private String goods_stage;
	private String goods_title;
	private List<String> goods_image;
	private int goods_have;
	private int goods_total;
	/**
	 * Utils.getGoodsBuyState refuses a purchase when this is zero or below.
	 */
	private int goods_remain;
	private int goods_limit;
	private int goods_price_area;
	/** -1: 补齐用的占位项 */
	private int isClick;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_stage() {
		return goods_stage;
	}

	public String getGoods_title() {
		return goods_title;
	}

	public List<String> getGoods_image() {
		return goods_image;
	}

	public int getGoods_have() {
		return goods_have;
	}

	public int getGoods_total() {
		return goods_total;
	}

	public int getGoods_remain() {
		return goods_remain;
	}

	public int getGoods_limit() {
		return goods_limit;
	}

	public int getGoods_price_area() {
		return goods_price_area;
	}

	public int getIsClick() {
		return isClick;
	}

	/**
	 * The only setter, so that padding entries can be flagged with -1 after parsing.
	 */
	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}
}
