/*
 * Checks whether a goods item can still be bought and, when asked, adds one entry of it to the
 * app's shared cart list.
 */
package com.telvatia.doudian.util;

import com.telvatia.doudian.MyApplication;
import com.telvatia.doudian.bean.YgGoodsBean;

public class Utils {

	/**
	 * 商品能否购买；能买且 isAddCart 时加入购物车(一人次)
	 * 
	 * @return true：可以购买
	 */
	public static boolean getGoodsBuyState(MyApplication myApp, YgGoodsBean bean, boolean isAddCart) {
		// Zero or negative remaining means the stage is full; nothing is added then.
		if (bean.getGoods_remain() <= 0) {
			myApp.showToastInfo("该商品本期已满员");
			return false;
		}
		if (isAddCart) {
			myApp.getCart_goods_list().add(bean);
			myApp.showToastInfo("已加入购物车");
		}
		return true;
	}
}
