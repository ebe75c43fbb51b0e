/*
 * Fills a grid of cards. Each cell inflates the layout named by name from the resource APK, then
 * shows the drawable named by the card's id and the card's name as text.
 */
package com.valnoza.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Card;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {
	private ArrayList<Card> cardList = new ArrayList<Card>();
	private Context context;
	ReflectResource reflectResource;
	private String name = "";
	private LayoutInflater mInflater;

	public MyAdapter(Context context, String name, ArrayList<Card> gridData
			,ReflectResource reflectResource) {
		super();
		this.name = name;
		this.context = context;
		// The caller's list is stored as is; a null list makes getCount throw.
		this.cardList = gridData;
		this.mInflater = LayoutInflater.from(context);
		this.reflectResource = reflectResource;
	}

	/**
	 * Looks the name up in the host app's own package, not the resource APK. getIdentifier returns
	 * 0 when no resource matches.
	 */
	private int getID(String name, String typename) {
		return context.getResources().getIdentifier(name, typename,
				context.getPackageName());

	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Card at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		// Inflates a fresh view on every call; convertView is not reused.
		View v = reflectResource.getResApkLayoutView(context,name);
		ImageView imageView = (ImageView) reflectResource.getResApkWidgetView(v,"home_grid_item_iv");
		TextView textView = (TextView) reflectResource.getResApkWidgetView(v,"home_grid_item_tv");
		// The card's id is used as the name of a drawable in the resource APK.
		imageView.setImageDrawable(reflectResource.getResApkDrawable(cardList.get(position).getId()));
		textView.setText(cardList.get(position).getName());
		
		return v;
	}

}
