/*
 * Tests check the rules the cashier follows, without running a payment. The server's channel codes
 * become home-grid cards in the merchant's order, and unknown codes are dropped. Each page decides
 * whether the title bar's right button shows and which help channel it opens. Back returns either
 * to the home page or to the card form. Phone cards are grouped by runs of the same stock name.
 * order builds a verification answer from JSON, and cashier opens PayActivity straight on it after
 * starting the SDK with a plain host activity.
 */
package com.valnoza.sdk;

import static com.valnoza.sdk.TestPay.back;
import static com.valnoza.sdk.TestPay.names;
import static com.valnoza.sdk.TestPay.view;
import static com.valnoza.sdk.TestPay.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.util.GetResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the payment jobs rest on: channels to cards, the title bar's back key and right button, card grouping. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

	@Test
	public void channelCodesBecomeCardsInTheMerchantsOrderAndUnknownOnesNone() throws Exception {
		// 100005 gives 微信支付, 100099 gives nothing, 100002 gives both 储蓄卡 and 信用卡, 100004 gives
		// 游戏点卡 and 100022 gives 聚合富扫码支付: five codes become five cards.
		PayActivity pay = cashier(order("'paychannelinfo':[{'paychannel':'100005'},{'paychannel':'100099'},"
				+ "{'paychannel':'100002'},{'paychannel':'100004'},{'paychannel':'100022'}]"));
		assertEquals("微信支付 储蓄卡 信用卡 游戏点卡 聚合富扫码支付", names(view(pay, "gridview_home")));
	}

	@Test
	public void backKeyAndRightButtonFollowThePage() throws Exception {
		TestPay.start();
		// With no channels, the cashier only serves as a host for the pages swapped in below.
		PayActivity pay = cashier(order("'paychannelinfo':[]"));
		// page flag, right (help) button shown, its help channel, flag after back
		int[][] pages = { { PayActivity.Flag_bank, 1, 100002, 0 }, { PayActivity.Flag_credit, 1, 100002, 0 },
				{ PayActivity.Flag_play, 1, 100004, 0 }, { PayActivity.Flag_phone, 1, 100003, 0 },
				{ PayActivity.Flag_wx, 1, 100005, 0 }, { PayActivity.Flag_ali, 1, 100006, 0 },
				{ PayActivity.Flag_jhp, 1, 100022, 0 }, { PayActivity.Flag_bankpay, 0, 0, PayActivity.Flag_bank },
				{ PayActivity.Flag_creditpay, 0, 0, PayActivity.Flag_credit } };
		for (int[] page : pages) {
			// An empty fragment is enough, because the title bar follows the page flag rather than
			// the fragment.
			TestPay.act(pay, () -> pay.changeFrament(page[0], new Fragment()), "zsht_head_right");
			View right = view(pay, "zsht_head_right");
			assertEquals(page[1] == 1 ? View.VISIBLE : View.INVISIBLE, right.getVisibility());
			if (page[1] == 1) {
				right.performClick();
				// The right button shows the cashier's agree dialog, whose paychannel must be the
				// page's help channel.
				waitFor(() -> pay.agree.getDialog() != null);
				assertEquals("" + page[2], pay.agree.paychannel);
				pay.agree.dismiss();
			}
			// The two pay pages go back to their card form (PaymentF, flag Flag_bank or
			// Flag_credit); every other page goes back home (HomeF, flag 0).
			back(pay, page[3] == 0 ? "gridview_home" : "next_btn");
			assertEquals(page[3], PayActivity.actionFlag);
			assertEquals(page[3] == 0 ? HomeF.class : PaymentF.class, pay.getSupportFragmentManager()
					.findFragmentById(GetResource.initResource(pay).getResApkWidgetViewID("body")).getClass());
		}
		// The success page hides the right button, and back there reports success and closes the
		// cashier, as its confirm button does.
		TestPay.act(pay, () -> pay.changeFrament(PayActivity.Flag_success, new Fragment()), "zsht_head_right");
		assertEquals(View.INVISIBLE, view(pay, "zsht_head_right").getVisibility());
		back(pay, "zsht_head_right");
		assertEquals("2 支付成功", TestPay.answer);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void cardsAreGroupedByAdjacentStockName() throws Exception {
		Netable cards = order("'paychannelinfo':[],'phonecardmoney':[{'stockname':'移动','quotavalue':10},"
				+ "{'stockname':'移动','quotavalue':20},{'stockname':'联通','quotavalue':20},{'stockname':'移动','quotavalue':50}]");
		PayActivity pay = cashier(cards);
		TestPay.act(pay, () -> pay.changeFrament(PayActivity.Flag_phone, new RechargeF(cards.getPhonecardmoney(), cards)), "type_gv");
		assertEquals("移动 联通 移动", names(view(pay, "type_gv")));
		String values = "";
		for (int i = 0; i < 3; i++) {
			((GridView) view(pay, "type_gv")).performItemClick(null, i, i);
			values += names(view(pay, "value_gv")) + ";";
		}
		assertEquals("10元 20元;20元;50元;", values);
	}

	/** An order as the server's verification answers it (merchant M100, 逗点充值, 10), with the fields given. */
	private static Netable order(String fields) {
		// Gson reads the single-quoted JSON leniently; every order shares code 0000, order R1,
		// amount 10 and merchant M100.
		return new Gson().fromJson("{'code':'0000','orderid':'R1','paymoney':'10',"
				+ "'merinfo':{'merid':'M100','productname':'逗点充值'}," + fields + "}", Netable.class);
	}

	/** The cashier opened straight on the order, the SDK's resource APK prepared. */
	private static PayActivity cashier(Netable verifi) throws Exception {
		Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
		// The SDK is started with a plain activity as its host before the cashier is built.
		ValnoZaInterface.startSafe(shop);
		// Cleared before the callback is registered, so an answer left by an earlier test cannot
		// be read as this one's.
		TestPay.answer = null;
		ValnoZaInterface.refreshCallBack((code, message) -> TestPay.answer = code + " " + message);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class,
				new Intent(shop, PayActivity.class).putExtra("verifi", verifi)).setup().get();
		// The cashier shows its home grid only after it has set up, so callers get it ready to
		// use.
		waitFor(() -> view(pay, "gridview_home") != null);
		return pay;
	}
}
