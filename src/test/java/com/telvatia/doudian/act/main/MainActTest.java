/*
 * Starts the app through LoginingAct, builds MainAct from the intent LoginingAct starts, and
 * checks what the user sees. The tests cover the five tab labels, login prompts from the cart and
 * user tabs, the goods grid on tab 1 with auto-login from saved credentials, and the maintenance
 * panel. All three tests call TestShop.start, so the app talks to the shop server.
 */
package com.telvatia.doudian.act.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telvatia.doudian.MyApplication;
import com.telvatia.doudian.R;
import com.telvatia.doudian.TestShop;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.bean.YgGoodsBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

	@Test
	public void launcherOpensFiveTabsAndCartOrUserAskForLogin() throws Exception {
		TestShop.start();
		LoginingAct launcher = Robolectric.buildActivity(LoginingAct.class).setup().get();
		// The launcher itself starts MainAct, so the test builds MainAct from that same intent.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
		MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();

		List<TextView> tabs = new ArrayList<TextView>();
		// Tab labels are found by id anywhere under the tab strip, in depth-first order.
		collectTabTexts(main.findViewById(R.id.slidingTabLayoutColor), tabs);
		List<String> titles = new ArrayList<String>();
		for (TextView tab : tabs) {
			titles.add(tab.getText().toString());
		}
		assertEquals(Arrays.asList("夺宝", "全部商品", "最新揭晓", "购物车", "我的夺宝"), titles);

		String[] selects = { "cart", "user" };
		// Tabs 3 and 4 need a signed-in user. Each one starts login with the matching select
		// value, "cart" or "user".
		for (int i = 3; i <= 4; i++) {
			((View) tabs.get(i).getParent()).performClick();
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(UserLoginAct.class.getName(), login.getComponent().getClassName());
			// i - 3 maps tab 3 to "cart" and tab 4 to "user".
			assertEquals(selects[i - 3], login.getStringExtra("select"));
		}
	}

	@Test
	public void tab1ListsTheServersGoodsAndTheSavedUserIsLoggedIn() throws Exception {
		TestShop.start();
		final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// commit writes the prefs synchronously, so the stored username and password are there
		// before the launcher reads them.
		app.getPreferences().edit().putString("username", "doudou").putString("password", "doudou123").commit();
		LoginingAct launcher = Robolectric.buildActivity(LoginingAct.class).setup().get();
		MainAct main = Robolectric.buildActivity(MainAct.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		((ViewGroup) main.findViewById(R.id.slidingTabLayoutColor)).getChildAt(1).performClick();
		final GridView grid = (GridView) main.findViewById(R.id.goods_list_goods_class);
		// The test waits for both the goods reply and the auto-login reply.
		TestShop.waitFor(() -> grid.getAdapter().getCount() > 0 && app.getUseInfoVo() != null);

		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		// one page of 6, newest on sale first
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("100元京东卡", ((YgGoodsBean) grid.getAdapter().getItem(0)).getGoods_title());
		assertEquals("iPad Air 平板电脑", ((YgGoodsBean) grid.getAdapter().getItem(1)).getGoods_title());
		assertEquals("10001", app.getUseInfoVo().getUserId());
		// After auto-login, the token is saved to prefs as the user's oauth_token.
		assertEquals(app.getUseInfoVo().getOauth_token(), app.getPreferences().getString("token", null));
	}

	@Test
	public void mainActMessageShowsTheMaintenancePanel() throws Exception {
		TestShop.start();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginingAct.class);
		start.putExtra("mainAct", "系统维护中，请稍后再来");
		// The message is passed to LoginingAct under the extra "mainAct".
		LoginingAct launcher = Robolectric.buildActivity(LoginingAct.class, start).setup().get();
		MainAct main = Robolectric.buildActivity(MainAct.class, shadowOf(launcher).getNextStartedActivity()).setup().get();

		// The maintenance panel is shown and the main layout is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.system_maintain).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.system_main).getVisibility());
		assertEquals("系统维护中，请稍后再来", ((TextView) main.findViewById(R.id.maintain_msg)).getText().toString());
	}

	/**
	 * This walks the view tree depth-first and collects each view whose id is main_menuitem_text,
	 * so the list keeps the tabs' order.
	 */
	private static void collectTabTexts(View view, List<TextView> out) {
		if (view.getId() == R.id.main_menuitem_text) {
			out.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTabTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
