/*
 * Robolectric tests drive the login screen through its fields and buttons and check what it leaves
 * behind in the shared application object. A blank name, a blank password and a wrong password
 * each get their toast, and the wrong password leaves the screen open and nobody signed in. A good
 * login switches an already built MainAct to the tab the "select" extra names and closes the login
 * screen. It also records the name so that the next login screen is pre-filled and lists it in the
 * name drop-down. The QQ, WeChat and Weibo buttons sign nobody in and store no uid. Each test
 * calls TestShop.start() before it builds any activity.
 */
package com.telvatia.doudian.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telvatia.doudian.GlobalConfig;
import com.telvatia.doudian.MyApplication;
import com.telvatia.doudian.R;
import com.telvatia.doudian.TestShop;
import com.telvatia.doudian.Tools.SharedPreferencesUtil;
import com.telvatia.doudian.act.main.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActTest {
	/**
	 * The same Application instance the activities run in, so getUseInfoVo() here shows whether
	 * any screen in the test has signed a user in.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/**
	 * Fills both fields and taps the button without running the looper, so each caller must then
	 * idle the main looper or wait for a result of its own.
	 */
	private void login(UserLoginAct act, String name, String pwd) {
		((EditText) act.findViewById(R.id.login_et_usename)).setText(name);
		((EditText) act.findViewById(R.id.login_et_pwd)).setText(pwd);
		act.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void emptyFieldsAndAWrongPasswordGiveTheirMessages() throws Exception {
		TestShop.start();
		UserLoginAct act = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		login(act, "", "doudou123");
		// The blank-field checks only need the posted toast to run, so idling the looper is
		// enough; the wrong password needs the server's answer, so its check below waits instead.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login(act, "doudou", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login(act, "doudou", "wrong-pwd");
		TestShop.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected login must not close the screen or store any user info.
		assertFalse(act.isFinishing());
		assertNull(app.getUseInfoVo());
	}

	@Test
	public void aGoodLoginLandsOnTheSelectedTabAndTheNameJoinsTheDropDown() throws Exception {
		TestShop.start();
		// Seeds an earlier cached name so the drop-down checked at the end must hold two entries,
		// not one.
		SharedPreferencesUtil.putString(GlobalConfig.APP, "usernameCache", "xiaoming", app);
		// MainAct is built first so the login has a pager whose tab it can switch.
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// as the overdue dialog's 登录 button opens it
		Intent intent = new Intent(main, UserLoginAct.class).putExtra("select", "user");
		UserLoginAct act = Robolectric.buildActivity(UserLoginAct.class, intent).setup().get();
		login(act, "doudou", "doudou123");
		// Waits through the server round trip; with "select" set to "user", the pager must move to
		// page index 4.
		TestShop.waitFor(() -> pager.getCurrentItem() == 4);
		assertTrue(act.isFinishing());
		// "10001" is the id the test server answers for the user doudou.
		assertEquals("10001", app.getUseInfoVo().getUserId());

		// A screen built after the login shows the last signed-in name in the name field.
		UserLoginAct next = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		assertEquals("doudou", ((EditText) next.findViewById(R.id.login_et_usename)).getText().toString());
		next.findViewById(R.id.login_nameCache).performClick();
		ListView names = (ListView) next.findViewById(R.id.login_extends);
		assertEquals(View.VISIBLE, names.getVisibility());
		// The new name comes first and the seeded "xiaoming" second, so the cache keeps both and
		// puts the latest first.
		assertEquals(2, names.getAdapter().getCount());
		assertEquals("doudou", names.getAdapter().getItem(0));
		assertEquals("xiaoming", names.getAdapter().getItem(1));
	}

	@Test
	public void qqWeChatAndWeiboSignNobodyIn() throws Exception {
		TestShop.start();
		UserLoginAct act = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		act.findViewById(R.id.login_way_QQ).performClick();
		act.findViewById(R.id.login_way_wechat).performClick();
		act.findViewById(R.id.login_way_weibo).performClick();
		// WeChat's stand-in never answers; don't let a later onResume ask WeChat's web API
		UserLoginAct.isWXLogin = false;
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getUseInfoVo());
		assertFalse(act.isFinishing());
		assertNull(shadowOf(act).getNextStartedActivity());
		// No uid may be written to the preferences; the default "" is what a missing key reads as.
		assertEquals("", app.getPreferences().getString("uid", ""));
	}
}
