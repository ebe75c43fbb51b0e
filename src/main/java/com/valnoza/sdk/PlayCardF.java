/*
 * Card picker for game cards. One grid lists the card types, and a second lists the face values of
 * the picked type; values.get(i) holds the values for types.get(i). onCreateView loads the
 * "card_choose" layout from the resource APK, init fills both grids and selects type 0, and
 * setListener updates choice_tv on each tap. valueList is refilled in place, so the value adapter
 * picks up each new type.
 */
package com.valnoza.sdk;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Card;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.util.DataManager;

import java.util.ArrayList;

/**
 * 名称: 游戏点卡 <br>
 * 显示可用的卡种(types)和每种的面值(values, 与types下标对应)供选择; 充值卡页RechargeF同用此页
 */
public class PlayCardF extends Fragment {
	public static String paychannel = "100004";
	private Netable verifi;
	ArrayList<String> types;
	/**
	 * Needs an entry for every type, because a tap on type i reads values.get(i).
	 */
	ArrayList<ArrayList<String>> values;
	// 页面标题的卡类
	String cardtype = "游戏点卡";
	private ReflectResource resR;
	private TextView name_tv, tv_pay_money, cardtype_tv, choice_tv;
	private GridView type_gv, value_gv;
	private ArrayList<Card> typeList = new ArrayList<Card>();
	private ArrayList<Card> valueList = new ArrayList<Card>();
	private CreditAdapter valueAdapter;
	// 当前选中的卡种
	private int typeIndex = 0;

	public PlayCardF(Netable.Gamecardtype[] gamecardtype, Netable verifi, ArrayList<String> types,
			ArrayList<ArrayList<String>> values) {
		this.verifi = verifi;
		this.types = types;
		this.values = values;
	}

	// 显示选中卡种的面值
	private void showValues(int index) {
		// Saved so that the value-grid listener knows which value list its position indexes.
		typeIndex = index;
		// Cleared and refilled instead of replaced, because valueAdapter holds this same list
		// object.
		valueList.clear();
		for (String value : values.get(index)) {
			Card card = new Card();
			// Example: value "50" is shown as "50元".
			card.setName(value + "元");
			valueList.add(card);
		}
		valueAdapter.notifyDataSetChanged();
		choice_tv.setText("卡种:" + types.get(index));
	}

	private void init(View view) {
		name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
		tv_pay_money = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
		cardtype_tv = (TextView) resR.getResApkWidgetView(view, "cardtype_tv");
		choice_tv = (TextView) resR.getResApkWidgetView(view, "choice_tv");
		type_gv = (GridView) resR.getResApkWidgetView(view, "type_gv");
		value_gv = (GridView) resR.getResApkWidgetView(view, "value_gv");
		name_tv.setText("商品名称:" + verifi.getMerinfo().getProductname());
		tv_pay_money.setText(verifi.getPaymoney());
		cardtype_tv.setText(cardtype);
		for (String type : types) {
			Card card = new Card();
			card.setName(type);
			typeList.add(card);
		}
		// Both grids use the same cell layout name.
		type_gv.setAdapter(new CreditAdapter(getActivity(), "idcard_keyboard_gridview_item",
				typeList, resR));
		valueAdapter = new CreditAdapter(getActivity(), "idcard_keyboard_gridview_item",
				valueList, resR);
		value_gv.setAdapter(valueAdapter);
		// Shows type 0 straight away, so types and values must not be empty.
		showValues(0);
	}

	private void setListener() {
		type_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showValues(position);
			}
		});
		value_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: type "A" at index 1 with values.get(1).get(2) equal to "100" shows
				// "卡种:A  面值:100元".
				choice_tv.setText("卡种:" + types.get(typeIndex) + "  面值:"
						+ values.get(typeIndex).get(position) + "元");
			}
		});
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		Resources resources = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		resR = new ReflectResource(resources, "com.valnoza.libs");
		View view = resR.getResApkLayoutView(getActivity(), "card_choose");
		// init must come before setListener, because the listeners use the grids and choice_tv
		// that init binds.
		init(view);
		setListener();
		return view;
	}
}
