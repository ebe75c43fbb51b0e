/*
 * One test checks that the finish screen shows its "title" extra plus "成功" in its body and the
 * bare title in the action bar. It then checks that the screen finishes itself, by real clock, no
 * sooner than three seconds after it was built.
 */
package com.telvatia.doudian.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.telvatia.doudian.R;
import com.telvatia.doudian.TestShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserOperationFinishActTest {

	@Test
	public void showsTitleSuccessThenClosesAfterThreeSeconds() throws Exception {
		// Taken before the activity is built, so the measured span covers the whole time the
		// screen is shown; waitFor polls in real time, which is what makes the 3000 ms bound
		// meaningful.
		final long start = System.currentTimeMillis();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserOperationFinishAct.class)
				.putExtra("title", "充值");
		final UserOperationFinishAct act = Robolectric.buildActivity(UserOperationFinishAct.class, intent).setup().get();
		assertEquals("充值成功", ((TextView) act.findViewById(R.id.finish_tv)).getText().toString());
		assertEquals("充值", ((TextView) act.findViewById(R.id.actionbar_tv_name)).getText().toString());

		TestShop.waitFor(() -> act.isFinishing());
		assertTrue(System.currentTimeMillis() - start >= 3000);
	}
}
