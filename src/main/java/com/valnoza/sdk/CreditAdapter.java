/*
 * Grid adapter that shows the name of each Card in the given list as one text cell. Each cell uses
 * the layout named at construction, inflated from the resource APK through ReflectResource.
 * getItem returns the position itself, not the Card.
 */
package com.valnoza.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Card;

import java.util.ArrayList;

/**
 * 只显示文字的格子(数字键盘按键, 卡种和面值), 布局从资源apk加载
 */
public class CreditAdapter extends BaseAdapter {
	private ArrayList<Card> cardList = new ArrayList<Card>();
	private Context context;
	ReflectResource reflectResource;
	private String name = "";

	public CreditAdapter(Context context, String name, ArrayList<Card> gridData
			,ReflectResource reflectResource) {
		super();
		this.name = name;
		this.context = context;
		// The caller's list object is kept as is, so later changes to it appear after
		// notifyDataSetChanged; PlayCardF's value grid depends on this.
		this.cardList = gridData;
		this.reflectResource = reflectResource;
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so a new cell is inflated on every call.
		View v = reflectResource.getResApkLayoutView(context, name);
		// The cell layout must contain a TextView named keyboard_item_tv.
		TextView textView = (TextView) reflectResource.getResApkWidgetView(v, "keyboard_item_tv");
		textView.setBackgroundDrawable(reflectResource.getResApkDrawable("zsht_btn_password_white"));
		textView.setText(cardList.get(position).getName());
		return v;
	}

}
