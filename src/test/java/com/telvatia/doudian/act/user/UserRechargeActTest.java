/*
 * Tests cover the recharge screen signed out and signed in. Signed out, an expiry dialog appears
 * during setup. Its positive button opens UserLoginAct with "select" set to "user", the same extra
 * the login test relies on, and closes the recharge screen. Signed in, the five preset buttons and
 * the custom-amount dialog set the amount label. Each pay way then makes the shop server record an
 * order and starts that way's payment activity, so the i-th payment is read back as the i-th entry
 * of the server's "orders" array.
 */
package com.telvatia.doudian.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvatia.doudian.R;
import com.telvatia.doudian.TestShop;
import com.valnoza.sdk.ValnoZaInterface;
import com.wangyin.wepay.JDPayActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UserRechargeActTest {

	@Test
	public void signedOutShowsOverdueDialogLeadingToLogin() throws Exception {
		TestShop.start();
		UserRechargeAct act = Robolectric.buildActivity(UserRechargeAct.class).setup().get();
		// No user is signed in, so the dialog is already showing once setup returns.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(UserLoginAct.class.getName(), login.getComponent().getClassName());
		assertEquals("user", login.getStringExtra("select"));
		assertTrue(act.isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void amountsAndPayWaysMakeServerOrdersForThePayment() throws Exception {
		ShopServer shop = TestShop.start();
		// Signing in before the build is what keeps the expiry dialog from appearing.
		TestShop.signIn("doudou", "doudou123");
		final UserRechargeAct act = Robolectric.buildActivity(UserRechargeAct.class).setup().get();
		// Building the screen registers it as the payment SDK's response receiver.
		assertEquals(act, ValnoZaInterface.response);
		TextView amount = (TextView) act.findViewById(R.id.recharge_money_amount);
		int[] amounts = { R.id.chongzhi_1, R.id.chongzhi_2, R.id.chongzhi_3, R.id.chongzhi_4, R.id.chongzhi_5 };
		String[] values = { "10", "20", "50", "100", "200" };
		// Preset button i must set the label to values[i], e.g. chongzhi_3 gives "充值金额: 50逗点".
		for (int i = 0; i < amounts.length; i++) {
			act.findViewById(amounts[i]).performClick();
			assertEquals("充值金额: " + values[i] + "逗点", amount.getText().toString());
		}
		// 其他金额：在对话框里输入，太长的数不收
		act.findViewById(R.id.chongzhi_6).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("12345678901");
		// An eleven-digit entry is refused as too large, and the label drops back to 0 rather than
		// keeping the last preset.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("充值金额太大", ShadowToast.getTextOfLatestToast());
		assertEquals("充值金额: 0逗点", amount.getText().toString());
		act.findViewById(R.id.chongzhi_6).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("37");
		// A short number such as 37 is accepted and becomes the amount every order below is made
		// for.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("充值金额: 37逗点", amount.getText().toString());

		// 微信、支付宝、银联：服务器下单，订单交给支付 SDK 的 WaitingActivity
		int[] ways = { R.id.recharge_weixin_check, R.id.recharge_alipay_check, R.id.recharge_yinlian_check,
				R.id.recharge_jingdong_check };
		// Expected trade types in the same order as the four pay-way buttons above.
		String[] types = { "WX_GZH", "JHF_APP", "UP_WAP", "JD_APP" };
		JsonArray orders = shop.data().getAsJsonArray("orders");
		// Orders are read by index, so this loop relies on each payment adding exactly one order
		// in click order.
		for (int i = 0; i < ways.length; i++) {
			act.findViewById(ways[i]).performClick();
			act.findViewById(R.id.recharge_btn).performClick();
			// peek waits without consuming; the get below then takes the intent, so the next round
			// only sees its own started activity.
			TestShop.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
			Intent next = shadowOf(act).getNextStartedActivity();
			JsonObject order = orders.get(i).getAsJsonObject();
			assertEquals(types[i], order.get("trade_type").getAsString());
			// The amount of 37 is sent to the server with two decimals, "37.00".
			assertEquals("37.00", order.get("paymoney").getAsString());
			assertEquals("10001", order.get("userId").getAsString());
			// The first three ways hand the order to the SDK's WaitingActivity with the order id
			// and amount in a "params" map; the fourth opens JDPayActivity instead.
			if (i < 3) {
				assertEquals("com.valnoza.sdk.WaitingActivity", next.getComponent().getClassName());
				HashMap<String, String> params = (HashMap<String, String>) next.getSerializableExtra("params");
				assertEquals(order.get("orderid").getAsString(), params.get("orderid"));
				assertEquals("37.00", params.get("paymoney"));
				assertEquals("800000000000001", params.get("merid"));
			} else {
				// 京东：替身不收款，结果经 onActivityResult 回来
				assertEquals(JDPayActivity.class.getName(), next.getComponent().getClassName());
				// Only created, not fully set up; its result code and result intent are passed
				// back to the recharge screen's onActivityResult by hand.
				JDPayActivity jd = Robolectric.buildActivity(JDPayActivity.class, next).create().get();
				shadowOf(act).receiveResult(next, shadowOf(jd).getResultCode(), shadowOf(jd).getResultIntent());
				TestShop.waitFor(() -> "支付已被取消".equals(ShadowToast.getTextOfLatestToast()));
			}
		}
		// The action bar's left button closes the screen.
		act.findViewById(R.id.actionbar_btn_left).performClick();
		assertTrue(act.isFinishing());
	}
}
