/*
 * Vertical, centred placeholder view that setData rebuilds from scratch: an icon, then a grey
 * prompt line, then one red button for each further text. The buttons share the caller's listener,
 * or without one they bring MainAct forward on its "goods" fragment. The whole area can also take
 * its own click listener, such as one for reloading.
 */
package com.telvatia.doudian.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatia.doudian.act.main.MainAct;
import com.telvatia.doudian.bean.YgGoodsBean;

import java.util.List;

/**
 * 空列表/无网络时显示: 图标、提示文字、按钮
 */
public class EmptyList_Layout extends LinearLayout {
	private Context context;

	public EmptyList_Layout(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * @param drawableId 图标
	 * @param texts 第一行为提示文字，其后每个为一个按钮
	 * @param likeGoods 猜你喜欢的商品(暂不显示)
	 * @param btnListener 按钮点击，为null时去全部商品
	 * @param clickListener 点击整个区域(如重新加载)
	 */
	public void setData(int drawableId, String[] texts, List<YgGoodsBean> likeGoods, View.OnClickListener btnListener,
			View.OnClickListener clickListener) {
		// Clears the previous content so that setData can be called again without stacking views.
		removeAllViews();
		// Sizes below are dp values times density; for example, the 12dp top margin is 36 px at
		// density 3.
		float density = getResources().getDisplayMetrics().density;
		ImageView image = new ImageView(context);
		image.setImageResource(drawableId);
		addView(image);
		// A null or empty texts array leaves only the icon.
		for (int i = 0; texts != null && i < texts.length; i++) {
			TextView tv = new TextView(context);
			tv.setText(texts[i]);
			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.topMargin = (int) (12 * density);
			if (i == 0) {
				tv.setTextColor(Color.parseColor("#666666"));
			} else {
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundColor(Color.parseColor("#e50044"));
				tv.setPadding((int) (24 * density), (int) (8 * density), (int) (24 * density), (int) (8 * density));
				if (btnListener != null) {
					tv.setOnClickListener(btnListener);
				} else {
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, MainAct.class);
							intent.putExtra("fragment", "goods");
							// SINGLE_TOP together with CLEAR_TOP reuses a running MainAct and
							// removes the activities above it, rather than starting a new copy.
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						}
					});
				}
			}
			addView(tv, lp);
		}
		// A null clickListener removes any listener set by an earlier call.
		setOnClickListener(clickListener);
	}
}
