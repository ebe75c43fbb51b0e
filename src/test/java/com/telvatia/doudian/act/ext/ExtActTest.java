/*
 * Tests ExtAct, which is opened with an act extra and shows a title, a row of tabs and one
 * fragment page per tab. open returns the title and tab labels joined by "|". page, rows, tip and
 * emptyShown read the views of the current fragments, and pullUp drives paging. Tests talk either
 * to the TestShop server after a real sign-in, or to a one-reply HttpServer from
 * TestShop.answering that records each request. The default time zone is set to GMT+08:00 around
 * every test so that formatted dates are fixed.
 */
package com.telvatia.doudian.act.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.telvatia.doudian.MyApplication;
import com.telvatia.doudian.R;
import com.telvatia.doudian.TestShop;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.act.user.UserRegisterAct;
import com.telvatia.doudian.bean.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ExtActTest {
	private final TimeZone zone = TimeZone.getDefault();
	private ExtAct act;
	/**
	 * The controller is kept alongside the activity so tests can pause, resume, save or destroy
	 * the activity.
	 */
	private ActivityController<ExtAct> controller;

	@Before
	public void chinaTime() {
		// Dates are formatted in the default zone, so pinning it makes a time of 0 read as
		// 1970-01-01 08:00:00.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
	}

	@After
	public void restoreTime() {
		// The process-wide default zone is restored so other test classes are not affected.
		TimeZone.setDefault(zone);
	}

	/** 像“我的”页那样打开 ExtAct，回答标题和各标签 */
	private String open(String extAct) {
		// current_user_id matches the 10001 used by the tests that set their user by hand.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtAct.class).putExtra("act", extAct)
				.putExtra("current_user_id", "10001");
		controller = Robolectric.buildActivity(ExtAct.class, intent).setup();
		act = controller.get();
		// The returned string is the title followed by each tab's text, for example
		// "我的逗包|可使用|已使用/过期".
		String s = ((TextView) act.findViewById(R.id.actionbar_tv_name)).getText().toString();
		ViewGroup tabs = (ViewGroup) act.findViewById(R.id.slidingTabLayoutColor);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			s += "|" + ((TextView) tabs.getChildAt(i)).getText();
		}
		return s;
	}

	private View page(int i) {
		// This reads the view of the fragment that the pager adapter's getItem returns for page i.
		return ((FragmentPagerAdapter) ((ViewPager) act.findViewById(R.id.pager)).getAdapter()).getItem(i).getView();
	}

	/** 第 i 页各行里 ids 的文字，以 | 连接 */
	private List<String> rows(int i, int... ids) {
		ListView list = ((PullToRefreshListView) page(i).findViewById(R.id.ext_list)).getRefreshableView();
		// Unwrapping the HeaderViewListAdapter leaves out header and footer views, so getCount
		// counts only data rows.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < adapter.getCount(); r++) {
			// Passing null as convertView builds a new row view for position r, so reading it
			// never changes the rows on screen.
			View row = adapter.getView(r, null, list);
			String s = "";
			for (int id : ids) {
				// Texts are joined with "|", for example "10|新人逗包". Called with no ids, rows gives
				// one empty string per row, which is used just for the row count.
				s += (s.isEmpty() ? "" : "|") + ((TextView) row.findViewById(id)).getText();
			}
			rows.add(s);
		}
		return rows;
	}

	private boolean emptyShown(int i) {
		return ((PullToRefreshListView) page(i).findViewById(R.id.ext_list)).getRefreshableView().getEmptyView()
				.getVisibility() == View.VISIBLE;
	}

	private String tip(int i) {
		return ((TextView) page(i).findViewById(R.id.ext_title_tip)).getText().toString();
	}

	@Test
	public void myGiftsReadyAndUsedOrExpired() throws Exception {
		TestShop.start();
		TestShop.signIn("doudou", "doudou123");
		assertEquals("我的逗包|可使用|已使用/过期", open("ext_user_gift"));
		// Both pages load on their own, so the test waits until each shows the 2 gifts in the shop
		// data.
		TestShop.waitFor(() -> rows(0).size() == 2 && rows(1).size() == 2);
		int[] ids = { R.id.gift_value, R.id.gift_name, R.id.gift_money, R.id.gift_time_begin, R.id.gift_time_end };
		// The dates depend on the GMT+08:00 zone set in @Before.
		assertEquals("[10|新人逗包|金额：10逗点|生效日期：2026-09-21 22:13:20|截止日期：永久有效, "
				+ "5|充值返利|金额：5逗点|生效日期：2026-11-18 19:06:40|截止日期：2031-01-01 08:00:00]", rows(0, ids).toString());
		// The last column shows 已使用 for the used gift and 已过期 for the expired one.
		assertEquals("[签到逗包|截止日期：2031-01-01 08:00:00|已使用, 节日逗包|截止日期：2023-11-15 06:13:20|已过期]",
				rows(1, R.id.gift_name, R.id.gift_time_end, R.id.used_gift).toString());
	}

	private View tab(int i) {
		// Child i of the tab strip is the tab at index i. Clicking it switches the pager to that
		// page.
		return ((ViewGroup) act.findViewById(R.id.slidingTabLayoutColor)).getChildAt(i);
	}

	@Test
	public void myScoreListsAndExchangeChangesTheBalanceOnBothTabs() throws Exception {
		ShopServer shop = TestShop.start();
		TestShop.signIn("doudou", "doudou123");
		assertEquals("我的逗分|逗分来源|逗分消费", open("ext_user_score"));
		int[] ids = { R.id.common_item_1, R.id.common_item_2, R.id.common_item_3 };
		TestShop.waitFor(() -> rows(0).size() == 3 && rows(1).size() == 1);
		assertEquals("[2026-12-10 18:53:20|夺宝消费|250, 2026-11-29 05:06:40|邀请好友|500, 2026-09-21 22:13:20|注册赠送|600]",
				rows(0, ids).toString());
		assertEquals("[2026-11-30 08:53:20|兑换逗点|100]", rows(1, ids).toString());
		// The first page's tip shows the balance the app received, 1250 in the shop data.
		assertEquals("可用逗分: 1250", tip(0));

		// 逗分满 1000 时两页都可兑换：在“逗分消费”页兑换 3 逗点，扣 300 逗分，不满 1000 后按钮收起
		View exchangeIn = page(0).findViewById(R.id.ext_title_btn);
		TestShop.waitFor(() -> exchangeIn.getVisibility() == View.VISIBLE);
		tab(1).performClick();
		View exchange = page(1).findViewById(R.id.ext_title_btn);
		TestShop.waitFor(() -> exchange.getVisibility() == View.VISIBLE);
		exchange.performClick();
		TestShop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getClass() == AlertDialog.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		// The most that can be exchanged is 1250 / 100 = 12.5, rounded down to 12.
		assertEquals("可用逗分: 1250\n每100逗分兑换1逗点，最多可兑换12逗点", ((TextView) form.getChildAt(0)).getText().toString());
		((TextView) form.getChildAt(1)).setText("3");
		// The dialog's third child submits the amount typed into the second child.
		form.getChildAt(2).performClick();
		// An exchange of 3 costs 300, so the balance goes from 1250 to 950, the dialog closes, and
		// one more row appears on the spending page.
		TestShop.waitFor(() -> tip(1).equals("可用逗分: 950") && !dialog.isShowing() && rows(1).size() == 2);
		assertEquals("兑换逗点|300", rows(1, R.id.common_item_2, R.id.common_item_3).get(0));
		assertEquals(View.GONE, exchange.getVisibility());
		// The change is checked on the server side too: the first user's stored balance in the
		// shop data must read 53.
		assertEquals(53, shop.data().getAsJsonArray("users").get(0).getAsJsonObject().get("balance").getAsInt());

		// 回到“逗分来源”页：新的可用逗分
		tab(0).performClick();
		// Going back to the first tab refreshes its tip to the new balance, and its exchange
		// button hides because 950 is under 1000.
		TestShop.waitFor(() -> tip(0).equals("可用逗分: 950"));
		assertEquals(View.GONE, exchangeIn.getVisibility());
		act.findViewById(R.id.actionbar_btn_left).performClick();
		// The left action-bar button finishes ExtAct.
		assertTrue(act.isFinishing());
	}

	/** 未登录先去登录；好友注册时填上“邀请好友”页的邀请码，就出现在“邀请结果”里 */
	@Test
	public void aFriendRegisteringWithTheInviteCodeIsListedInInviteResults() throws Exception {
		ShopServer shop = TestShop.start();
		// Opening the page while signed out immediately starts UserLoginAct with select "user".
		open("ext_invite_friends");
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(UserLoginAct.class.getName(), login.getComponent().getClassName());
		assertEquals("user", login.getStringExtra("select"));

		MyApplication app = TestShop.signIn("xiaoming", "xiaoming88");
		assertEquals("邀请好友|邀请好友|邀请结果", open("ext_invite_friends"));
		// The invite code is shown on page 0 after a 6-character prefix.
		assertEquals("我的邀请码：DD13900000002\n好友注册时填写此邀请码即可", tip(0));
		// The invite-results page shows its empty view until a friend has registered.
		TestShop.waitFor(() -> emptyShown(1));

		UserLoginAct friend = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		friend.findViewById(R.id.login_toregiest).performClick();
		UserRegisterAct register = Robolectric.buildActivity(UserRegisterAct.class,
				shadowOf(friend).getNextStartedActivity()).setup().get();
		((EditText) register.findViewById(R.id.register_et_phone)).setText("13700000003");
		register.findViewById(R.id.register_tv_getCode).performClick();
		// The shop records each SMS code it sends. The test waits for the code so it can type it
		// into the form.
		TestShop.waitFor(() -> shop.smsCode("13700000003") != null);
		((EditText) register.findViewById(R.id.register_et_identifyingcode)).setText(shop.smsCode("13700000003"));
		((EditText) register.findViewById(R.id.register_et_pwd)).setText("abcdefgh1");
		((EditText) register.findViewById(R.id.register_et_registerCode)).setText(tip(0).substring(6, 19));
		// The invite-code field was filled with tip(0).substring(6, 19). That skips the
		// 6-character prefix 我的邀请码： and takes the 13 characters DD13900000002.
		register.findViewById(R.id.register_bnt).performClick();
		TestShop.waitFor(() -> register.isFinishing());

		// signIn waits until the app's user is non-null. Clearing it first makes that wait last
		// until the new login reply arrives.
		app.setUseInfoVo(null);
		TestShop.signIn("xiaoming", "xiaoming88");
		open("ext_invite_friends");
		TestShop.waitFor(() -> rows(1).size() == 1);
		// The registration time comes from the clock, so only its format is checked. The friend's
		// phone number shows as 137****0003.
		assertTrue(rows(1, R.id.common_item_1, R.id.common_item_2).get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|137\\*{4}0003"));
		assertFalse(emptyShown(1));
	}

	private PullToRefreshListView list(int i) {
		return (PullToRefreshListView) page(i).findViewById(R.id.ext_list);
	}

	/** 等第 i 页的列表排好，再上拉一次 */
	private void pullUp(int i) throws Exception {
		ListView rows = list(i).getRefreshableView();
		// The test waits until the list has a child view for every item, meaning it has laid out
		// through its end, so the pull-up gesture reaches the footer.
		TestShop.waitFor(() -> rows.getChildCount() == rows.getCount());
		TestShop.pullUp(list(i));
		// The list must report refreshing right after the gesture, showing that the pull-up was
		// taken as a load request.
		assertTrue(list(i).isRefreshing());
	}

	/** 逗包和逗分列表：上拉接第 2 页；回到页面（逗分为再选这个标签）从第 1 页重来，不重复；上拉失败停止转圈，再上拉仍要第 2 页 */
	@Test
	public void listsReloadFromPageOneAndAFailedPullUpAsksForTheSamePageAgain() throws Exception {
		String gift = "{\"title\":\"t\",\"amount\":\"1\",\"balance\":\"1\",\"limitMoney\":\"1\",\"time_begin\":0,\"time_end\":0,\"desc\":\"d\"}";
		// Every request gets this same reply with one row per list, so page 2 adds a second row to
		// the first.
		String json = "{\"res_code\":1,\"scoreBalance\":\"100\",\"gift_ready_array\":[" + gift + "],\"gift_over_array\":[],"
				+ "\"score_in_array\":[{\"time\":0,\"type\":\"注册赠送\",\"score\":\"100\"}],\"score_out_array\":[]}";
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The user is set by hand, with score_cnt 100 and no server sign-in.
		app.setUseInfoVo(new Gson().fromJson("{\"userId\":\"10001\",\"score_cnt\":100}", UserBean.class));
		// The server thread adds to this list while the test thread reads it, which is why a
		// copy-on-write list is used.
		final List<String> sent = new CopyOnWriteArrayList<String>();
		for (String extAct : new String[] { "ext_user_gift", "ext_user_score" }) {
			HttpServer server = TestShop.answering(json, sent);
			open(extAct);
			// For the score page, the test also waits for the balance tip to appear.
			TestShop.waitFor(() -> rows(0).size() == 1 && (extAct.equals("ext_user_gift") || tip(0).startsWith("可用逗分")));
			Thread.sleep(300); // 逗分页得到余额后再载一次列表
			pullUp(0);
			TestShop.waitFor(() -> rows(0).size() == 2);
			if (extAct.equals("ext_user_gift")) {
				// The gift page reloads when the activity is resumed again, and the score page
				// reloads when its tab is selected again.
				controller.pause().resume();
			} else {
				tab(1).performClick();
				tab(0).performClick();
			}
			// The last request must ask for page 1, and the list must be back to one row rather
			// than three, so reloading replaces the rows instead of adding to them.
			TestShop.waitFor(() -> sent.get(sent.size() - 1).contains("&page=1") && rows(0).size() == 1);
			// With the server stopped, the next pull-up fails.
			server.stop(0);
			pullUp(0);
			// A failed pull-up must still stop the spinner.
			TestShop.waitFor(() -> !list(0).isRefreshing());
			// answering starts a server on a new port and points the app at it.
			server = TestShop.answering(json, sent);
			pullUp(0);
			TestShop.waitFor(() -> rows(0).size() == 2);
			// The retry asks for page 2 again, so a failed load does not move the page count
			// forward.
			assertTrue(sent.get(sent.size() - 1).contains("&page=2"));
			server.stop(0);
		}
	}

	/** 系统重建页面（旋转、进程恢复）时，逗包和逗分两页照常重新打开 */
	@Test
	public void recreatedPagesOpenAgain() throws Exception {
		TestShop.start();
		TestShop.signIn("doudou", "doudou123");
		for (String extAct : new String[] { "ext_user_gift", "ext_user_score" }) {
			open(extAct);
			TestShop.waitFor(() -> rows(0).size() > 0);
			Bundle saved = new Bundle();
			// The state is saved and the activity torn down as the system would do, then a new one
			// is set up from the same intent with that Bundle.
			controller.saveInstanceState(saved).pause().stop().destroy();
			controller = Robolectric.buildActivity(ExtAct.class, act.getIntent()).setup(saved);
			act = controller.get();
			TestShop.waitFor(() -> rows(0).size() > 0);
		}
	}

	/** 已使用/过期页的行：截止时间 0 为永久有效，其余为日期；usageState 缺或空为已过期 */
	@Test
	public void overGiftRowsDateAndLabelBranches() throws Exception {
		// time_end is added separately per row: 0 for the first, and a set millisecond value for
		// the second.
		String gift = "\"title\":\"t\",\"amount\":\"1\",\"balance\":\"1\",\"limitMoney\":\"1\",\"time_begin\":0,\"desc\":\"d\"";
		List<String> sent = new ArrayList<String>();
		// The second row has an empty usageState, and the first has none at all.
		HttpServer server = TestShop.answering("{\"res_code\":1,\"gift_ready_array\":[],\"gift_over_array\":[{" + gift
				+ ",\"time_end\":0},{" + gift + ",\"time_end\":1924992000000,\"usageState\":\"\"}]}", sent);
		// finally stops the server even if an assertion fails.
		try {
			MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
			app.setUseInfoVo(new Gson().fromJson("{\"userId\":\"10001\"}", UserBean.class));
			open("ext_user_gift");
			TestShop.waitFor(() -> rows(1).size() == 2);
			// Both rows start at time 0, which reads as 1970-01-01 08:00:00 in GMT+08:00, and both
			// are labelled 已过期.
			assertEquals("[生效日期：1970-01-01 08:00:00|截止日期：永久有效|已过期, 生效日期：1970-01-01 08:00:00|截止日期：2031-01-01 08:00:00|已过期]",
					rows(1, R.id.gift_time_begin, R.id.gift_time_end, R.id.used_gift).toString());
		} finally {
			server.stop(0);
		}
	}
}
