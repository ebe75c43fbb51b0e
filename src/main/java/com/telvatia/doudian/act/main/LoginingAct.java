/*
 * Launch screen that forwards its own extras to MainAct and then finishes at once, so it never
 * stays under the main page.
 */
package com.telvatia.doudian.act.main;

import android.content.Intent;
import android.os.Bundle;

import com.telvatia.doudian.MyActivity;

/**
 * 启动页: 打开主页面(带上自己的参数)后关闭
 */
public class LoginingAct extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainAct.class);
		// Without extras getExtras returns null, and the copy is skipped.
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}
}
