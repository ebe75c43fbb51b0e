// Stand-in for the JPush push service's JPushInterface (no registry serves it), written from its callers MainAct and MyJPushReceiver.
package cn.jpush.android.api;

import android.content.Context;

/**
 * 没有推送服务：只记着推送是否已停止。
 * 推送通知被点开时广播 ACTION_NOTIFICATION_OPENED，附带 EXTRA_MSG_ID（消息 id）和 EXTRA_EXTRA（附加 JSON）。
 */
public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean stopped = false;

	public static void reportNotificationOpened(Context context, String msgId) {
		// 没有推送服务器可报告
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}
}
