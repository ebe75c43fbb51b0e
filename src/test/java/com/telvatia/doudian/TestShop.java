package com.telvatia.doudian;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * Tests' shop server. Call {@code ShopServer shop = TestShop.start();} at the start of a test: it
 * starts one ShopServer (stubs/shopserver) on a free 127.0.0.1 port the first time, reloads its data
 * (users, codes, logins, orders as in shop.json) on every call, and points the app at it
 * (doudian.host, GlobalConfig.HOST and the about/guarantee/agreement URLs). Then use
 * {@code shop.smsCode(phone)} for a sent SMS code and {@code shop.data()} to read or change its data;
 * {@code TestShop.waitFor(() -> ...)} runs the main looper until the app's replies have arrived;
 * {@code signIn} signs in by the app's own login call.
 */
public class TestShop {
	/**
	 * One server is shared by every test in the JVM; later calls reset its data rather than
	 * restart it, so its port stays the same.
	 */
	private static ShopServer shop;

	public static ShopServer start() throws Exception {
		if (shop == null) {
			// Port 0 lets the system pick a free port; getPort reports the one chosen.
			shop = new ShopServer(0);
		} else {
			shop.reset();
		}
		pointAt("http://127.0.0.1:" + shop.getPort() + "/");
		return shop;
	}

	/** Points the app at a shop server base URL. */
	public static void pointAt(String host) {
		// The host is set both as a system property and in GlobalConfig, so code reading either
		// one gets the same server.
		System.setProperty("doudian.host", host);
		GlobalConfig.HOST = host;
		GlobalConfig.ABOUTUS = host + "data/phone/about/about_us.htm";
		GlobalConfig.GUARANTEED = host + "data/phone/about/guaranteed.htm";
		GlobalConfig.AGREEMENT = host + "data/phone/about/user_agreement.htm";
	}

	/** Runs the main looper (where server replies land) until done is true; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds with a 50 ms sleep give the 10 s limit, plus the time spent idling.
		for (int i = 0; i < 200; i++) {
			// Idling before the check runs replies already posted to the main looper, so a done
			// reply is seen without an extra sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for the app");
	}

	/** Pulls a pull-to-refresh view up from its end, as a finger does: the next page is asked for. */
	public static void pullUp(PullToRefreshBase<?> view) {
		long t = SystemClock.uptimeMillis();
		// The drag starts one pixel above the bottom edge so the touch lands inside the view.
		float x = view.getWidth() / 2f, y = view.getHeight() - 1;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger moves up in 15 steps of 20 px, ending 300 px above where it started.
		for (int d = 20; d <= 300; d += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - d, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	/** Signs in by the app's own login call (as MainAct's auto-login does). */
	public static MyApplication signIn(String username, String pwd) throws InterruptedException {
		final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.getProtocol().requestUserInfoLogin(app, true, "login", username, pwd, null);
		waitFor(() -> app.getUseInfoVo() != null);
		return app;
	}

	/**
	 * Starts a 127.0.0.1 server that answers every request with json and adds its "path?query" to
	 * requests, and points the app at it (for checking what a screen sends, or rows the shop data lacks).
	 */
	public static HttpServer answering(final String json, final List<String> requests) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// getRawQuery is null when there is no query, so such a request is recorded as
			// "path?null".
			requests.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
			// The Content-Length sent must be the UTF-8 byte count, not the character count,
			// because the JSON may hold Chinese text.
			byte[] body = json.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// After this the app talks to this server, not the shop, until pointAt or start is called
		// again.
		pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}
}
