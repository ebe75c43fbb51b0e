// Stand-in for the viewpageraddons tab strip SlidingTabLayoutColor (no registry serves it), written from its callers MainAct and ExtAct.
package com.manas.viewpageraddons.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签条：每个子 View 就是一个标签（getTabView 给的 View，没有时用 getTabText 的白色文字），
 * 选中页的标签下画一条 getTabIndicatorColor 颜色的指示线。
 * 点标签：有 TabChangeClickListener 就交给它，否则把 ViewPager 切到那一页；
 * ViewPager 换页时回调 TabChangeListener.onTabSelected(标签条, 页)。
 */
public class SlidingTabLayoutColor extends LinearLayout {

	public interface TabStyleProvider {
		View getTabView(int pos);

		int getTabImage(int pos);

		CharSequence getTabText(int pos);

		ViewPager getViewPager();

		int getTabIndicatorColor(int pos);
	}

	public interface TabChangeListener {
		void onTabSelected(LinearLayout strip, int pos);
	}

	public interface TabChangeClickListener {
		void onTabClickSelected(int id);
	}

	private TabStyleProvider provider;
	private TabChangeListener changeListener;
	private TabChangeClickListener clickListener;
	private int selected = 0;
	private Paint indicatorPaint = new Paint();

	public SlidingTabLayoutColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTabStyleProvider(TabStyleProvider tabStyleProvider) {
		provider = tabStyleProvider;
		removeAllViews();
		ViewPager pager = provider.getViewPager();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View tab = provider.getTabView(i);
			if (tab == null) {
				TextView text = new TextView(getContext());
				text.setText(provider.getTabText(i));
				text.setGravity(Gravity.CENTER);
				text.setTextColor(Color.WHITE);
				tab = text;
			}
			final int pos = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onTabClickSelected(pos);
					} else {
						provider.getViewPager().setCurrentItem(pos);
					}
				}
			});
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		selected = pager.getCurrentItem();
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
	}

	public void setTabChangeListener(TabChangeListener tabChangeListener) {
		changeListener = tabChangeListener;
		// 开始时也选中 ViewPager 的当前页；等标签条显示、页面建好以后再通知
		post(new Runnable() {
			@Override
			public void run() {
				select(provider.getViewPager().getCurrentItem());
			}
		});
	}

	public void setTabClickChangeListener(TabChangeClickListener tabChangeClickListener) {
		clickListener = tabChangeClickListener;
	}

	private void select(int pos) {
		selected = pos;
		invalidate();
		if (changeListener != null) {
			changeListener.onTabSelected(this, pos);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = getChildAt(selected);
		if (tab != null) {
			// 指示线高 3dp
			float height = 3 * getResources().getDisplayMetrics().density;
			indicatorPaint.setColor(provider.getTabIndicatorColor(selected));
			canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
