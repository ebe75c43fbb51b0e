/*
 * Lets a goods-list screen give back the Intent it was opened with.
 */
package com.telvatia.doudian.act.goods;

import android.content.Intent;

public interface GoodsListActInterface {
	/** 打开界面时的参数 */
	public Intent getInitParam();
}
