/*
 * One test loads the notice list from the server and checks each row's title, time and content.
 * Only the first of the three rows is open at first. Tapping a row opens it and closes the open
 * one, and tapping it again closes it. Times are formatted in the default time zone, so the test
 * pins it to GMT+08:00 and restores it afterwards.
 */
package com.telvatia.doudian.act.user;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvatia.doudian.R;
import com.telvatia.doudian.TestShop;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingNoticeActTest {

	/** 行 i 的 标题|时间|内容，内容收起时为 "-" */
	private static String row(ListView list, int i) {
		// A fresh view is built from the adapter with no view to reuse, so it reflects the
		// adapter's current open row rather than what is drawn on screen.
		View row = list.getAdapter().getView(i, null, list);
		TextView desc = (TextView) row.findViewById(R.id.notice_tv_desc);
		return ((TextView) row.findViewById(R.id.notice_tv_title)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.notice_tv_time)).getText() + "|"
				+ (desc.getVisibility() == View.VISIBLE ? desc.getText() : "-");
	}

	@Test
	public void noticesFromServerOneOpenAtATimeTagsStripped() throws Exception {
		TestShop.start();
		TimeZone zone = TimeZone.getDefault();
		// Fixes the zone so the formatted times match the expected strings; the finally block puts
		// the old zone back so later tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			UserSettingNoticeAct act = Robolectric.buildActivity(UserSettingNoticeAct.class).setup().get();
			final ListView list = (ListView) act.findViewById(R.id.notice_list);
			TestShop.waitFor(() -> list.getAdapter().getCount() == 3);
			assertEquals("双十二充值送逗包|2026-12-11 22:40:00|12月12日当天充值满100逗点送10逗点逗包。", row(list, 0));
			assertEquals("系统升级公告|2026-11-30 08:53:20|-", row(list, 1));
			// Opening row 2 must close row 0, so at most one row shows its content.
			list.performItemClick(null, 2, 2);
			assertEquals("双十二充值送逗包|2026-12-11 22:40:00|-", row(list, 0));
			assertEquals("欢迎来到逗点夺宝|2026-09-21 22:13:20|1逗点即可参与夺宝，满员即揭晓幸运用户。", row(list, 2));
			list.performItemClick(null, 2, 2);
			assertEquals("欢迎来到逗点夺宝|2026-09-21 22:13:20|-", row(list, 2));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
