package com.telvatia.doudian.act.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvatia.doudian.R;
import com.telvatia.doudian.act.user.UserLoginAct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

	@Test
	public void launcherOpensFiveTabsAndCartOrUserAskForLogin() {
		LoginingAct launcher = Robolectric.buildActivity(LoginingAct.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
		MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();

		List<TextView> tabs = new ArrayList<TextView>();
		collectTabTexts(main.findViewById(R.id.slidingTabLayoutColor), tabs);
		List<String> titles = new ArrayList<String>();
		for (TextView tab : tabs) {
			titles.add(tab.getText().toString());
		}
		assertEquals(Arrays.asList("夺宝", "全部商品", "最新揭晓", "购物车", "我的夺宝"), titles);

		String[] selects = { "cart", "user" };
		for (int i = 3; i <= 4; i++) {
			((View) tabs.get(i).getParent()).performClick();
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(UserLoginAct.class.getName(), login.getComponent().getClassName());
			assertEquals(selects[i - 3], login.getStringExtra("select"));
		}
	}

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
