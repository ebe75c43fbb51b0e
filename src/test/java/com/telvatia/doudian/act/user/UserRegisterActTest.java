/*
 * Registration tests follow the screen's input checks and a full sign-up. A blank phone, a
 * ten-digit phone, a blank code and a seven-character password each get their own toast, checked
 * in that order. The get-code link refuses a phone the screen does not accept and leaves the
 * server with no code for it. The full run opens registration from the login screen and asks the
 * server for an SMS code. A wrong code is rejected, and the right one signs the new user in,
 * closes both screens and opens MainAct on tab 4 with a single countdown still running.
 */
package com.telvatia.doudian.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.telvatia.doudian.MyApplication;
import com.telvatia.doudian.R;
import com.telvatia.doudian.TestShop;
import com.telvatia.doudian.act.main.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActTest {

	/**
	 * Sets all three fields on every call, so no value from an earlier case carries into the next.
	 */
	private static void fill(UserRegisterAct act, String phone, String code, String pwd) {
		((EditText) act.findViewById(R.id.register_et_phone)).setText(phone);
		((EditText) act.findViewById(R.id.register_et_identifyingcode)).setText(code);
		((EditText) act.findViewById(R.id.register_et_pwd)).setText(pwd);
	}

	@Test
	public void badPhoneEmptyCodeAndShortPasswordGiveTheirMessages() throws Exception {
		ShopServer shop = TestShop.start();
		UserRegisterAct act = Robolectric.buildActivity(UserRegisterAct.class).setup().get();
		// Each row is phone, code, password and expected toast: "1370000000" has ten digits, and
		// "abc1234" has seven characters, one short of the 8-20 range.
		String[][] cases = { { "", "123456", "abcdefgh", "请输入手机号码" },
				{ "1370000000", "123456", "abcdefgh", "请输入正确的11位手机号码" },
				{ "13700000003", "", "abcdefgh", "验证码不能为空" },
				{ "13700000003", "123456", "abc1234", "密码长度为8-20位" } };
		for (String[] c : cases) {
			fill(act, c[0], c[1], c[2]);
			act.findViewById(R.id.register_bnt).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Eleven digits are not enough for the get-code check; this number is still refused, and
		// the server never records a code for it.
		fill(act, "12700000003", "", "");
		act.findViewById(R.id.register_tv_getCode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入正确的11位手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shop.smsCode("12700000003"));
	}

	@Test
	public void getCodeRegisterThenLoginIntoTheUserTab() throws Exception {
		final ShopServer shop = TestShop.start();
		final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		final UserLoginAct login = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		// Registration is built from the intent the login screen starts, so it opens exactly as
		// the login link would open it.
		login.findViewById(R.id.login_toregiest).performClick();
		final UserRegisterAct act = Robolectric.buildActivity(UserRegisterAct.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		fill(act, "13700000003", "", "");
		act.findViewById(R.id.register_tv_getCode).performClick();
		// The phone field is disabled once the code request succeeds, which marks the point where
		// the server holds a code.
		TestShop.waitFor(() -> !act.findViewById(R.id.register_et_phone).isEnabled());
		String code = shop.smsCode("13700000003");

		// only the code the server sent will do
		fill(act, "13700000003", code.equals("000000") ? "111111" : "000000", "abcdefgh1");
		act.findViewById(R.id.register_bnt).performClick();
		TestShop.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		fill(act, "13700000003", code, "abcdefgh1");
		act.findViewById(R.id.register_bnt).performClick();
		// A good registration closes the register screen and also the login screen that opened it.
		TestShop.waitFor(() -> act.isFinishing() && login.isFinishing());
		// 注册时又开始的倒计时只有一个：两秒走两三秒
		TextView getCode = (TextView) act.findViewById(R.id.register_tv_getCode);
		// Keeps only the digits of the countdown label, e.g. a label holding 57 gives 57.
		int left = Integer.parseInt(getCode.getText().toString().replaceAll("\\D", ""));
		long start = System.currentTimeMillis();
		TestShop.waitFor(() -> System.currentTimeMillis() - start >= 2000);
		// With 57 left, the label must still read 54 or more after two seconds; two timers ticking
		// together would take it lower.
		assertTrue(left - Integer.parseInt(getCode.getText().toString().replaceAll("\\D", "")) <= 3);

		// "10003" is the id the server gives the newly registered user.
		assertEquals("10003", app.getUseInfoVo().getUserId());
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
		MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
		// MainAct opens on page index 4 and starts no further activity.
		assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
