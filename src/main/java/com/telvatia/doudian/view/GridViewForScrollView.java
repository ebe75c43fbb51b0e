/*
 * GridView that measures the full height of all its rows, so that a surrounding ScrollView scrolls
 * it instead of the grid scrolling itself.
 */
package com.telvatia.doudian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView: 量出全部行的高度
 */
public class GridViewForScrollView extends GridView {

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 (536870911) fits in the size bits that a measure spec keeps beside its
		// mode. With AT_MOST, the grid reports the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
