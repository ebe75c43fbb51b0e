/*
 * Tests of the payment SDK's cashier, PayActivity, go through the TestPay helpers against the test
 * payment server. choose picks a home-grid card by index, where 0 is 储蓄卡, 1 信用卡, 2 充值卡, 3 游戏点卡, 4
 * 微信支付, 5 支付宝 and 6 聚合富扫码支付, as the first test lists them. click and choose return the message
 * shown when no view id to wait for is given. TestPay.answer holds what the shop's callback last
 * got, as code, a space and message. The flows cover the card forms with SMS codes, the card
 * pickers, the QR pages and their help chains, the help and agreement dialogs, WeChat results, the
 * result page, and the DES and MD5 utilities.
 */
package com.valnoza.sdk;

import static com.valnoza.sdk.TestPay.back;
import static com.valnoza.sdk.TestPay.choose;
import static com.valnoza.sdk.TestPay.click;
import static com.valnoza.sdk.TestPay.names;
import static com.valnoza.sdk.TestPay.text;
import static com.valnoza.sdk.TestPay.view;
import static com.valnoza.sdk.TestPay.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.BankConstants;
import com.valnoza.sdk.util.encode.CryptTool;
import com.valnoza.sdk.util.encode.DESCoder;
import com.valnoza.sdk.wxapi.WXPayEntryActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import payserver.PayServer;

/** The payment SDK's jobs as the shop starts them, against the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	@Test
	public void cashierShowsChannelsProductAndAmountAndBackGivesUp() throws Exception {
		PayActivity pay = TestPay.pay("10");
		assertEquals("储蓄卡 信用卡 充值卡 游戏点卡 微信支付 支付宝 聚合富扫码支付", names(view(pay, "gridview_home")));
		assertEquals("商品名称:逗点充值", text(pay, "name_tv"));
		assertEquals("10", text(pay, "tv_pay_money"));
		// recreated on a payment page (rotation, process restore), the cashier starts again at home
		ActivityController<PayActivity> again = Robolectric.buildActivity(PayActivity.class, pay.getIntent()).setup();
		choose(again.get(), 4, "bankcard_rel");
		again.recreate();
		waitFor(() -> view(again.get(), "gridview_home") != null);
		// Backing out of the first cashier's home page reports code 3 with "放弃支付" and closes it.
		back(pay, "zsht_head_back");
		assertEquals("3 放弃支付", TestPay.answer);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void bankCardSmsCodeCountdownResendAndPay() throws Exception {
		PayServer server = TestPay.start();
		PayActivity pay = TestPay.pay("10");
		// 储蓄卡: a bad field gets the server's message, good details the SMS code page
		choose(pay, 0, "next_btn");
		assertEquals("储蓄卡", text(pay, "cardtype_tv"));
		fill(pay, "6222020000001234", "11010119900101123X", "张三", "1380000000");
		// A ten-digit phone gets the server's own message, and the form stays where it is.
		assertEquals("手机号有误", click(pay, "next_btn", null));
		fill(pay, "6222020000001234", "11010119900101123X", "张三", "13800000000");
		click(pay, "next_btn", "code_btn");
		// Only the last four digits of the card number are shown.
		assertEquals("工商银行 储蓄卡 **** **** **** 1234",
				text(pay, "bankname_tv") + " " + text(pay, "cardtype_tv") + " " + text(pay, "cardnum_tv"));
		assertFalse(view(pay, "code_btn").isEnabled());
		// Waits for the countdown's first tick, which must show 119.
		waitFor(() -> text(pay, "code_btn").equals("获取验证码(119)"));
		assertEquals("获取验证码(119)", text(pay, "code_btn"));
		// back to the details, kept as typed; on again, resend, then pay: declined until paid
		back(pay, "next_btn");
		assertEquals("13800000000", text(pay, "phone_et"));
		click(pay, "next_btn", "code_btn");
		// The code issued before the resend; once the resend replaces it on the server, it must be
		// refused.
		String first = server.smsCode(BankConstants.Orderid);
		view(pay, "code_btn").performClick();
		waitFor(() -> !first.equals(server.smsCode(BankConstants.Orderid)));
		((EditText) view(pay, "code_et")).setText(first);
		assertEquals("验证码错误", click(pay, "pay_btn", null));
		((EditText) view(pay, "code_et")).setText(server.smsCode(BankConstants.Orderid));
		// The right code alone is not enough: the order must also be marked paid on the server
		// before pay_btn reaches the result page.
		assertEquals("支付失败,银行扣款未成功", click(pay, "pay_btn", null));
		server.setPaid(TestPay.orderid);
		click(pay, "pay_btn", "num_tv");
		assertEquals("逗点充值 10", text(pay, "name_tv") + " " + text(pay, "num_tv"));
	}

	@Test
	public void creditCardAsksValidityAndCvv2AndBacksOutPageByPage() throws Exception {
		PayActivity pay = TestPay.pay("10");
		choose(pay, 1, "next_btn");
		assertEquals("信用卡", text(pay, "cardtype_tv"));
		fill(pay, "6225880000005678", "110101199001011234", "李四", "13900000000");
		((EditText) view(pay, "validthru_et")).setText("1328");
		((EditText) view(pay, "cvv2_et")).setText("123");
		// Month 13 in "1328" is refused, and "1228" passes.
		assertEquals("信用卡有效期有误", click(pay, "next_btn", null));
		((EditText) view(pay, "validthru_et")).setText("1228");
		click(pay, "next_btn", "code_btn");
		assertEquals("招商银行 信用卡", text(pay, "bankname_tv") + " " + text(pay, "cardtype_tv"));
		// Going back from the code page keeps the credit-only fields shown and as typed.
		back(pay, "next_btn");
		assertEquals(View.VISIBLE, view(pay, "credit_ll").getVisibility());
		assertEquals("1228", text(pay, "validthru_et"));
		back(pay, "gridview_home");
	}

	@Test
	public void gameAndPhoneCardsFitTheAmountOrNone() throws Exception {
		PayActivity pay = TestPay.pay("30");
		// With 30 to pay, the game card offers the 30, 50 and 100 values, and the phone card below
		// lists values up to 500.
		choose(pay, 3, "type_gv");
		assertEquals("游戏点卡", text(pay, "cardtype_tv"));
		assertEquals("骏网一卡通 盛大卡 征途卡", names(view(pay, "type_gv")));
		assertEquals("30元 50元 100元", names(view(pay, "value_gv")));
		GridView types = view(pay, "type_gv");
		// Picks type index 2 (征途卡) and value index 1 (100元), and the choice line shows both.
		types.performItemClick(null, 2, 2);
		GridView values = view(pay, "value_gv");
		values.performItemClick(null, 1, 1);
		assertEquals("卡种:征途卡  面值:100元", text(pay, "choice_tv"));
		back(pay, "gridview_home");
		choose(pay, 2, "type_gv");
		assertEquals("充值卡", text(pay, "cardtype_tv"));
		assertEquals("移动充值卡 联通充值卡 电信充值卡", names(view(pay, "type_gv")));
		assertEquals("30元 50元 100元 300元 500元", names(view(pay, "value_gv")));

		pay = TestPay.pay("1000");
		// With 1000 to pay, both card kinds are refused with the same message and no page opens.
		assertEquals("金额太大,不适合此类支付方式", choose(pay, 3, null));
		assertEquals("金额太大,不适合此类支付方式", choose(pay, 2, null));
	}

	@Test
	public void weChatAndAlipayShowTheQrAndLongPressWalksTheHelp() throws Exception {
		PayActivity pay = TestPay.pay("10");
		// WeChat then Alipay: the help screens a long press on the QR walks
		String[][] chains = { { "Activity3", "Activity4", "Activity5" }, { "Activity1", "Activity2", "Activity6" } };
		for (int i = 0; i < 2; i++) {
			choose(pay, 4 + i, "bankcard_rel");
			waitFor(() -> text(pay, "tv_tip").equals("请长按图片识别二维码"));
			assertEquals("请长按图片识别二维码", text(pay, "tv_tip"));
			// The QR image is drawn as a 300-pixel-wide bitmap.
			assertEquals(300, ((BitmapDrawable) ((ImageView) view(pay, "imageView")).getDrawable()).getBitmap().getWidth());
			view(pay, "imageView").performLongClick();
			Activity screen = pay;
			for (String name : chains[i]) {
				Intent next = shadowOf(screen).getNextStartedActivity();
				assertEquals("com.valnoza.sdk." + name, next.getComponent().getClassName());
				// Each screen is built from the class the previous one started, so the chain is
				// walked as the SDK wires it.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				view(screen, "al1").performClick();
			}
			assertNull(shadowOf(screen).getNextStartedActivity());
			back(pay, "gridview_home");
		}
	}

	@Test
	public void aggregatedPageComposesItsTwoImages() throws Exception {
		PayActivity pay = TestPay.pay("10");
		choose(pay, 6, "bankcard_rel");
		ImageView image = view(pay, "imageView");
		waitFor(() -> image.getDrawable() != null);
		// the centre image (500x500 scaled by 0.1) drawn in the middle of the 300x300 background
		Bitmap composed = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals("300x300", composed.getWidth() + "x" + composed.getHeight());
		// The 500x500 centre image scaled by 0.1 is 50x50, and (300 - 50) / 2 = 125 puts it at
		// (125,125).
		assertTrue(shadowOf(composed).getDescription().endsWith("width 500 and height 500 using matrix "
				+ "Matrix[pre=[], set={}, post=[scale 0.1 0.1]] with filter at (125,125)"));
	}

	@Test
	public void helpAndAgreementDialogsLoadTheServersPages() throws Exception {
		PayActivity pay = TestPay.pay("10");
		choose(pay, 4, "bankcard_rel");
		// The WeChat page's help uses channel 100005, and the debit-card page's agreement uses
		// 100002.
		assertEquals("帮助中心 " + NetConnection.HOST + "page/help?paychannel=100005", page(pay, "zsht_head_right", "help"));
		view(dialog(pay, "help"), "close_iv").performClick();
		back(pay, "gridview_home");
		choose(pay, 0, "next_btn");
		assertEquals("支付协议 " + NetConnection.HOST + "page/agreement?paychannel=100002", page(pay, "agree_tv", "agree"));
	}

	@Test
	public void weChatResultAsksTheOrderState() throws Exception {
		PayActivity pay = TestPay.pay("10");
		choose(pay, 4, "bankcard_rel");
		// errCode -2 means cancelled and -1 means failed; 0 is reported as failed until the order
		// is marked paid, and as success after that.
		String[] answers = { "3 你取消了支付！", "3 支付失败！", "3 支付失败", "2 支付成功" };
		int[] errCodes = { -2, -1, 0, 0 };
		for (int i = 0; i < 4; i++) {
			if (i == 3) {
				TestPay.start().setPaid(TestPay.orderid);
			}
			// Cleared so the wait below only ends on this round's answer.
			TestPay.answer = null;
			Intent result = new Intent(pay, WXPayEntryActivity.class).putExtra("type", 5).putExtra("errCode", errCodes[i]);
			WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
			// The cashier's answer is only given after the result dialog's negative button is
			// pressed.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			waitFor(() -> TestPay.answer != null);
			assertEquals(answers[i], TestPay.answer);
			assertTrue(wx.isFinishing());
		}
		// After the successful round, the cashier moves to the result page showing the amount.
		waitFor(() -> view(pay, "num_tv") != null);
		assertEquals("10", text(pay, "num_tv"));
	}

	@Test
	public void resultPageConfirmAnswersPaidAndCloses() throws Exception {
		PayActivity pay = TestPay.pay("10");
		// Goes straight to the success page with a product name and amount, with no payment made.
		TestPay.act(pay, () -> pay.changeFrament(PayActivity.Flag_success, new PayResultF("逗点充值", "10")), "confirm_btn");
		assertEquals("逗点充值 10", text(pay, "name_tv") + " " + text(pay, "num_tv"));
		click(pay, "confirm_btn", "num_tv");
		assertEquals("2 支付成功", TestPay.answer);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void desRoundTripAndMd5() throws Exception {
		// A freshly made key must decrypt its own ciphertext back to the same UTF-8 bytes.
		String key = DESCoder.initKey();
		byte[] data = "逗点充值 10".getBytes("UTF-8");
		assertTrue(Arrays.equals(data, DESCoder.decrypt(DESCoder.encrypt(data, key), key)));
		// The well-known MD5 digest of "abc", as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptTool.md5Digest("abc"));
	}

	/** Taps the link, answers the title and the loaded page of the dialog it opens. */
	private static String page(PayActivity pay, String link, String tag) throws Exception {
		// Waits until the tagged dialog exists and its WebView has loaded a URL, then answers the
		// dialog's title and that URL joined by a space.
		view(pay, link).performClick();
		waitFor(() -> dialog(pay, tag) != null && shadowOf((WebView) view(dialog(pay, tag), "mywebview")).getLastLoadedUrl() != null);
		return text(dialog(pay, tag), "title_tv") + " " + shadowOf((WebView) view(dialog(pay, tag), "mywebview")).getLastLoadedUrl();
	}

	private static Dialog dialog(PayActivity pay, String tag) {
		// The fragment is missing until the link is tapped, so this answers null and lets the
		// caller's wait retry.
		DialogFragment f = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getDialog();
	}

	/**
	 * Fills the four fields that the debit and credit forms share; the credit-only fields are set
	 * by the test itself.
	 */
	private static void fill(PayActivity pay, String card, String idCard, String name, String phone) {
		((EditText) view(pay, "cardnum_et")).setText(card);
		((EditText) view(pay, "idcard_et")).setText(idCard);
		((EditText) view(pay, "name_et")).setText(name);
		((EditText) view(pay, "phone_et")).setText(phone);
	}
}
