/*
 * Opens PaySuccessAct with a datatype extra and follows the intents its two buttons start. For
 * "yg" with a user set, buy-more goes back to MainAct's goods tab, and record opens RecordAct for
 * that user. For "cz" with no user, record goes to login instead.
 */
package com.telvatia.doudian.act.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.telvatia.doudian.MyApplication;
import com.telvatia.doudian.R;
import com.telvatia.doudian.TestShop;
import com.telvatia.doudian.act.main.MainAct;
import com.telvatia.doudian.act.record.RecordAct;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaySuccessActTest {

	/**
	 * The intent carries the title and datatype extras that PaySuccessAct reads when it is built
	 * and set up.
	 */
	private PaySuccessAct open(String datatype) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessAct.class)
				.putExtra("title", "支付结果").putExtra("datatype", datatype);
		return Robolectric.buildActivity(PaySuccessAct.class, intent).setup().get();
	}

	@Test
	public void goOnShoppingOpensGoodsTabAndRecordsOpenRecordAct() throws Exception {
		TestShop.start();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The user is built from JSON with only userId 7 and set directly, so no login call to the
		// server is made.
		app.setUseInfoVo(new Gson().fromJson("{\"userId\":\"7\"}", UserBean.class));
		// 用户从 MainAct 来到支付成功页，MainAct 在它下面
		ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup().pause();
		// PaySuccessAct is built after MainAct, mirroring the order in which they would sit on the
		// back stack.
		PaySuccessAct act = open("yg");

		act.findViewById(R.id.pay_success_buy).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call below sees only
		// the record intent.
		Intent goods = shadowOf(act).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), goods.getComponent().getClassName());
		// Feeding the intent to the paused MainAct through newIntent and then resuming it mirrors
		// how the system delivers an intent to an existing activity. The pager should then be on
		// item 1.
		main.newIntent(goods).resume();
		assertEquals(1, ((ViewPager) main.get().findViewById(R.id.pager)).getCurrentItem());

		act.findViewById(R.id.pay_success_select).performClick();
		Intent record = shadowOf(act).getNextStartedActivity();
		assertEquals(RecordAct.class.getName(), record.getComponent().getClassName());
		assertEquals("yg_buy_single_record", record.getStringExtra("act"));
		// The record intent carries the signed-in user's id, the 7 set above.
		assertEquals("7", record.getStringExtra("current_user_id"));
	}

	@Test
	public void recordsOfOtherDatatypeSignedOutAskForLogin() {
		((MyApplication) RuntimeEnvironment.getApplication()).setUseInfoVo(null);
		// With datatype "cz" and no user signed in, the record button sends the user to the login
		// screen instead.
		PaySuccessAct act = open("cz");
		act.findViewById(R.id.pay_success_select).performClick();
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(UserLoginAct.class.getName(), login.getComponent().getClassName());
		assertEquals("user", login.getStringExtra("select"));
	}
}
