/*
 * Guide screen that publishes a static handler when it is created, so other code can close it by
 * sending message 12.
 */
package com.telvatia.doudian.act.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telvatia.doudian.MyActivity;

/**
 * 引导页; 12: 关闭
 */
public class PilotAct extends MyActivity {
	/**
	 * Replaced on each onCreate, so it always holds the handler of the most recently created
	 * instance, and message 12 finishes that instance.
	 */
	public static Handler pilot_handler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pilot_handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 12) {
					finish();
				}
			}
		};
	}
}
