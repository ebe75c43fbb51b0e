/*
 * Drives MyHttpCache.request through real activities against TestShop's local server and checks
 * how each kind of reply reaches the user. An expired session signs the user out and returns to
 * MainAct, and a too-low version shows a forced update dialog. A refused connection, a non-JSON
 * body and no network each give their own toast. The last test calls the private initParam by
 * reflection to check the signature and the user fields added to requests.
 */
package com.telvatia.doudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telvatia.doudian.act.main.MainAct;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.act.user.UserRechargeAct;
import com.telvatia.doudian.bean.UserBean;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The server's replies as MyHttpCache.request handles them, and the params it signs. */
@RunWith(RobolectricTestRunner.class)
public class MyHttpCacheTest {
	/**
	 * The cast succeeds only because the Robolectric application is the app's MyApplication, so
	 * state set here is what the activities read.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void anExpiredSessionClearsTheUserAndOpensMainAct() throws Exception {
		TestShop.start();
		app.getProtocol().requestUserInfoLogin(app, true, "login", "doudou", "doudou123", null);
		// The login reply arrives on a worker thread, so the test polls until the user object is
		// set.
		TestShop.waitFor(() -> app.getUseInfoVo() != null);
		TestShop.start(); // the server starts afresh and forgets the session
		UserRechargeAct act = Robolectric.buildActivity(UserRechargeAct.class).setup().get();
		// This request carries a token that the restarted server no longer knows.
		act.findViewById(R.id.recharge_btn).performClick();
		TestShop.waitFor(() -> app.getUseInfoVo() == null);

		// The session-expired handling starts MainAct from the activity that made the request.
		Intent main = shadowOf(act).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), main.getComponent().getClassName());
		assertEquals("true", main.getStringExtra("lockpattern"));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOutdatedAppGetsTheForcedUpdateDialog() throws Exception {
		ShopServer shop = TestShop.start();
		// The app reports version 1.0, below the new minimum of 2.0, so MainAct's start hits the
		// forced update path.
		shop.data().getAsJsonObject("version").addProperty("min_version", "2.0");
		Robolectric.buildActivity(MainAct.class).setup();
		TestShop.waitFor(() -> ShadowToast.showedToast("当前版本过低，请升级后使用"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		// The dialog is not cancelable, so the back key cannot dismiss the update prompt.
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void noServerABadReplyAndNoNetworkGiveTheirMessages() throws Exception {
		TestShop.start();
		// Binding port 0 and closing it yields a free port that nothing listens on, so the
		// connection is refused at once.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		TestShop.pointAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
		UserLoginAct act = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.login_et_usename)).setText("doudou");
		((EditText) act.findViewById(R.id.login_et_pwd)).setText("doudou123");
		act.findViewById(R.id.login_btn).performClick();
		TestShop.waitFor(() -> "服务器连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// An HTML body that is not JSON fails at parsing, which gives the format-error toast
		// instead of the connection one.
		HttpServer gateway = TestShop.answering("<html>502 Bad Gateway</html>", new ArrayList<String>());
		act.findViewById(R.id.login_btn).performClick();
		TestShop.waitFor(() -> "消息格式错误".equals(ShadowToast.getTextOfLatestToast()));
		gateway.stop(0);

		// Marking every network disconnected makes the connectivity check fail, so the network
		// toast appears.
		for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		act.findViewById(R.id.login_btn).performClick();
		TestShop.waitFor(() -> "网络连接异常,请检查无线网络是否已开启".equals(ShadowToast.getTextOfLatestToast()));
		// None of the three failed attempts signed the user in.
		assertNull(app.getUseInfoVo());
	}

	@Test
	public void eachRequestIsSignedAndCarriesTheUser() throws Exception {
		// signa for ts 1700000000: MD5(MD5(secret + ts) + appkey), upper case
		assertEquals("3E0F3FC2E97D8995ABAD586B7DBAB420", MyHttpCache.encryption(
				MyHttpCache.encryption("YOUR_APP_SECRET1700000000") + "YOUR_APP_KEY").toUpperCase());
		// initParam is private, so the test reaches it through reflection with setAccessible.
		Method initParam = MyHttpCache.class.getDeclaredMethod("initParam", Context.class, ArrayList.class,
				ArrayList.class);
		initParam.setAccessible(true);

		List<String> names = new ArrayList<String>(), values = new ArrayList<String>();
		// With empty lists it returns true and appends the four base fields.
		assertTrue((Boolean) initParam.invoke(app.getProtocol(), app, names, values));
		assertEquals(Arrays.asList("appversion", "appkey", "signa", "ts"), names);
		assertEquals("1.0", values.get(0));
		// ts at index 3 is the timestamp used for this call, so the expected signa is recomputed
		// from it.
		assertEquals(MyHttpCache.encryption(MyHttpCache.encryption("YOUR_APP_SECRET" + values.get(3))
				+ "YOUR_APP_KEY").toUpperCase(), values.get(2));

		// signed out: the uid and token saved by the last login; signed in: the user's own
		app.getPreferences().edit().putString("uid", "10002").putString("token", "saved").commit();
		names = new ArrayList<String>(Arrays.asList("act"));
		values = new ArrayList<String>(Arrays.asList("refresh"));
		initParam.invoke(app.getProtocol(), app, names, values);
		// The caller's fields move after the base fields, and the user fields follow them: ["act"]
		// becomes [appversion, appkey, signa, ts, act, uid, oauth_token].
		assertEquals(Arrays.asList("act", "uid", "oauth_token"), names.subList(4, 7));
		assertEquals(Arrays.asList("refresh", "10002", "saved"), values.subList(4, 7));
		app.setUseInfoVo(new Gson().fromJson("{userId:'10001',oauth_token:'own'}", UserBean.class));
		names.clear();
		values.clear();
		initParam.invoke(app.getProtocol(), app, names, values);
		// With empty lists the user fields follow the base fields directly, at indexes 4 and 5.
		assertEquals(Arrays.asList("10001", "own"), values.subList(4, 6));
	}
}
