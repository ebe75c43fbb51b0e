package com.valnoza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.telvatia.doudian.TestShop;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.GetResource;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

/**
 * Test support: one payment server stand-in per JVM on a free 127.0.0.1 port, NetConnection pointed
 * at it, and the way the shop opens the cashier (startPayment -> WaitingActivity -> PayActivity).
 */
public class TestPay {
	private static PayServer server;
	private static int orders;
	/** The last order's id, and the last ResponseListener answer as "code message". */
	public static String orderid, answer;

	/**
	 * Port 0 lets the system pick a free port. The server is made once per JVM and reused, but
	 * HOST is set on every call so the SDK always posts to this server. Synchronized so two
	 * callers cannot each start a server.
	 */
	public static synchronized PayServer start() throws Exception {
		if (server == null) {
			server = new PayServer(0);
		}
		NetConnection.HOST = "http://127.0.0.1:" + server.getPort() + "/";
		return server;
	}

	/** Opens the cashier for a new order of paymoney as Recharge does, and answers into {@link #answer}. */
	public static PayActivity pay(String paymoney) throws Exception {
		start();
		// A bare Activity plays the shop that opens the cashier.
		Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
		ValnoZaInterface.startSafe(shop);
		// Cleared before the callback is set, so an answer left from an earlier order is never
		// read as this one's.
		answer = null;
		ValnoZaInterface.refreshCallBack(new ResponseListener() {
			@Override
			public void responseData(int code, String message) {
				answer = code + " " + message;
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("merid", "M100");
		params.put("productname", "逗点充值");
		params.put("paymoney", paymoney);
		// Ids run T1, T2, … within the JVM, so each call places a new order.
		params.put("orderid", orderid = "T" + (++orders));
		ValnoZaInterface.startPayment(shop, params);
		// Takes the intent that startPayment fired from the shop and builds the waiting page from
		// it.
		final WaitingActivity waiting = Robolectric
				.buildActivity(WaitingActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		// The cashier's intent is read only after the waiting page has finished.
		waitFor(() -> waiting.isFinishing());
		final PayActivity pay = Robolectric
				.buildActivity(PayActivity.class, shadowOf(waiting).getNextStartedActivity()).setup().get();
		// The home grid showing is the sign that the cashier is ready.
		waitFor(() -> view(pay, "gridview_home") != null);
		return pay;
	}

	/** Lets worker-thread replies land on the main looper until done (at most 10 s). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		TestShop.waitFor(done);
	}

	/** A view of the SDK's pages (an Activity's or a Dialog's window) by its id name in the resource APK. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Object window, String name) {
		Window w = window instanceof Activity ? ((Activity) window).getWindow() : ((Dialog) window).getWindow();
		return (T) GetResource.initResource(w.getContext()).getResApkWidgetView(w.getDecorView(), name);
	}

	public static String text(Object window, String name) {
		return ((TextView) view(window, name)).getText().toString();
	}

	/** Taps the view; see {@link #act}. */
	public static String click(Object window, String name, String next) throws Exception {
		return act(window, view(window, name)::performClick, next);
	}

	/** Picks the home grid's card at pos; see {@link #act}. */
	public static String choose(PayActivity pay, final int pos, String next) throws Exception {
		final GridView grid = view(pay, "gridview_home");
		return act(pay, () -> grid.performItemClick(grid.getChildAt(pos), pos, pos), next);
	}

	/** Presses the back key on the cashier; see {@link #act}. */
	public static String back(final PayActivity pay, String next) throws Exception {
		return act(pay, () -> pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)), next);
	}

	/** Runs tap, then lets replies land until the view named next shows in window, or with next null a toast; answers the latest toast. */
	static String act(final Object window, Runnable tap, final String next) throws Exception {
		// The count is taken before the tap, so only a toast from this tap ends a wait with next
		// null. When next is given and the tap shows no toast, the text returned is an older
		// toast, or null.
		final int shown = ShadowToast.shownToastCount();
		tap.run();
		waitFor(() -> next == null ? ShadowToast.shownToastCount() > shown : view(window, next) != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of a grid's cells, as shown. */
	public static String names(GridView grid) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView makes a fresh cell each time. A space goes before every text of
			// every cell but the first, so cells "A" and "B" give "A B".
			ViewGroup cell = (ViewGroup) grid.getAdapter().getView(i, null, grid);
			for (int j = 0; j < cell.getChildCount(); j++) {
				if (cell.getChildAt(j) instanceof TextView) {
					names.append(i > 0 ? " " : "").append(((TextView) cell.getChildAt(j)).getText());
				}
			}
		}
		return names.toString();
	}
}
