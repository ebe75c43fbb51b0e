/*
 * Builds the recharge-card picker from the server's card list, putting card names into types and
 * one list of face values per type into values.
 */
package com.valnoza.sdk;

import com.valnoza.sdk.entities.Netable;

import java.util.ArrayList;

/**
 * 名称: 充值卡 <br>
 * 显示可用的充值卡种类和面值供选择, 页面同游戏点卡
 */
public class RechargeF extends PlayCardF {
	public static String paychannel = "100003";

	public RechargeF(Netable.Gamecardtype[] phonecardmoney, Netable verifi) {
		super(null, verifi, new ArrayList<String>(), new ArrayList<ArrayList<String>>());
		cardtype = "充值卡";
		// 按卡种分组, 同一卡种的面值放在一起
		String lastType = "";
		// Only adjacent entries merge: A10, A20, B50 gives types [A, B] and values [[10, 20],
		// [50]], while A, B, A adds A twice.
		for (int i = 0; i < phonecardmoney.length; i++) {
			String stockname = phonecardmoney[i].getStockname();
			if (!stockname.equals(lastType)) {
				types.add(stockname);
				values.add(new ArrayList<String>());
				lastType = stockname;
			}
			values.get(values.size() - 1).add("" + phonecardmoney[i].getQuotavalue());
		}
	}
}
