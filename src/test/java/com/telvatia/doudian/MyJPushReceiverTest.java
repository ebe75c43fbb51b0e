/*
 * Sends JPush notification-opened broadcasts into the app and checks which screen the app's push
 * receiver starts. The choice depends on the push's extra JSON, whether the app's package owns the
 * top task, and whether a user is signed in. With the app on top and a user signed in, a webPage
 * or LocalInterface value picks the screen and its extras. Signed out, user pages go to login;
 * with another app on top, LoginingAct gets the raw extra. The last test checks the reminder
 * notification built by sendNotify and where tapping it leads.
 */
package com.telvatia.doudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.telvatia.doudian.act.ext.ExtAct;
import com.telvatia.doudian.act.goods.GoodsDetailAct;
import com.telvatia.doudian.act.main.LoginingAct;
import com.telvatia.doudian.act.main.WebViewAct;
import com.telvatia.doudian.act.record.RecordAct;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.act.user.UserSettingNoticeAct;
import com.telvatia.doudian.act.user.UserSettingsAct;
import com.telvatia.doudian.act.user.UserSignInAct;
import com.telvatia.doudian.bean.UserBean;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyJPushReceiverTest {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/** 设置最前面的任务属于哪个包，并设置登录的用户（null 为未登录） */
	private void state(String topPackage, String userId) {
		// The shadowed ActivityManager reports this single task, so the code under test sees
		// topPackage as the foreground app.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(topPackage, topPackage + ".Act");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// Gson builds a UserBean holding only userId; passing null leaves no user signed in.
		app.setUseInfoVo(userId == null ? null : new Gson().fromJson("{\"userId\":\"" + userId + "\"}", UserBean.class));
	}

	/** 推送通知被点开，返回打开的页面 */
	private Intent open(String extra) {
		// The category is the app's package name, which is what a JPush receiver's intent filter
		// matches on.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.telvatia.doudian")
				.putExtra(JPushInterface.EXTRA_MSG_ID, "1").putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// The receiver runs on the main looper; idling it delivers the broadcast before the test
		// reads what was started.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when nothing was started, which the tests use to assert that a push opened
		// no screen.
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> act, Intent intent, String... extras) {
		assertEquals(act.getName(), intent.getComponent().getClassName());
		// The extras come in pairs, a key followed by its expected string value.
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	@Test
	public void pushExtrasRouteToTheirScreensWhenAppIsOnTop() {
		state("com.telvatia.doudian", "7");
		// webPage opens WebViewAct with that address as url and a fixed barname.
		assertOpens(WebViewAct.class, open("{\"webPage\":\"http://127.0.0.1/a.html\"}"),
				"url", "http://127.0.0.1/a.html", "barname", "逗点夺宝");
		assertOpens(UserSettingNoticeAct.class, open("{\"LocalInterface\":\"notice\"}"));
		// The goodsDetail query parameters become extras: goods_id=12&stage_id=3 gives
		// current_goods_id 12 and current_stage_id 3.
		assertOpens(GoodsDetailAct.class, open("{\"LocalInterface\":\"goodsDetail?goods_id=12&stage_id=3\"}"),
				"current_goods_id", "12", "current_stage_id", "3");
		// Pages tied to a user carry the id 7 set by state.
		assertOpens(UserSignInAct.class, open("{\"LocalInterface\":\"signIn\"}"), "current_user_id", "7");
		assertOpens(RecordAct.class, open("{\"LocalInterface\":\"share\"}"),
				"act", "yg_share_order_record", "current_user_id", "7");
		assertOpens(ExtAct.class, open("{\"LocalInterface\":\"gift\"}"), "act", "ext_user_gift", "current_user_id", "7");
	}

	/** 商品只带 goods_id 时照样打开；没有 Extra、不认识的页面时什么也不打开 */
	@Test
	public void oddPushesOpenWhatTheyCanAndNothingElse() {
		state("com.telvatia.doudian", "7");
		// Without stage_id the goods page still opens; only the goods id is checked.
		assertOpens(GoodsDetailAct.class, open("{\"LocalInterface\":\"goodsDetail?goods_id=12\"}"), "current_goods_id", "12");
		assertNull(open(null));
		assertNull(open("{\"LocalInterface\":\"lottery\"}"));
	}

	@Test
	public void signedOutGoesToLoginAndNotOnTopToLauncher() {
		state("com.telvatia.doudian", null);
		// signIn, share and gift all need a user, so each goes to UserLoginAct when nobody is
		// signed in.
		for (String value : new String[] { "signIn", "share", "gift" }) {
			assertOpens(UserLoginAct.class, open("{\"LocalInterface\":\"" + value + "\"}"));
		}
		state("com.android.launcher", "7");
		String extra = "{\"LocalInterface\":\"gift\"}";
		// With another package on top, LoginingAct receives the unchanged extra JSON under the
		// JPush extra key.
		assertOpens(LoginingAct.class, open(extra), JPushInterface.EXTRA_EXTRA, extra);
	}

	@Test
	public void reminderNotificationTapOpensSettingsOrLoginOrLauncher() throws Exception {
		app.sendNotify(app);
		shadowOf(Looper.getMainLooper()).idle();
		// The reminder is posted under notification id 2.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		assertEquals("逗点夺宝", n.tickerText.toString());
		assertEquals("点击开启", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("获取最新消息，建议您开启通知提醒", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Each row gives the top package and the user, matched by index with the screen a tap
		// opens: the app on top with a user opens settings, without a user opens login, and
		// another app on top opens LoginingAct.
		String[][] cases = { { "com.telvatia.doudian", "7" }, { "com.telvatia.doudian", null }, { "com.android.launcher", "7" } };
		Class<?>[] opens = { UserSettingsAct.class, UserLoginAct.class, LoginingAct.class };
		for (int i = 0; i < cases.length; i++) {
			state(cases[i][0], cases[i][1]);
			// Sending the content PendingIntent acts as the user's tap on the notification.
			n.contentIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			assertOpens(opens[i], shadowOf(app).getNextStartedActivity());
		}
	}
}
