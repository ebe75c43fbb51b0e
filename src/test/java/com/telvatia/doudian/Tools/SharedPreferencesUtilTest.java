/*
 * Checks SharedPreferencesUtil's typed put and get calls on preference file "f", then its clear
 * call. After clearing, each read passes a different default, so the defaults come back instead of
 * the stored values.
 */
package com.telvatia.doudian.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

	@Test
	public void eachTypeRoundTripsAndClearBringsBackDefaults() {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil.putString("f", "s", "逗点", c);
		SharedPreferencesUtil.putInt("f", "i", 7, c);
		SharedPreferencesUtil.putBoolean("f", "b", true, c);
		// 1L << 40 is beyond int range, so cutting the value to an int anywhere would fail the
		// read below.
		SharedPreferencesUtil.putLong("f", "l", 1L << 40, c);
		SharedPreferencesUtil.putFloat("f", "x", 2.5f, c);
		assertEquals("逗点", SharedPreferencesUtil.getString("f", "s", "", c));
		assertEquals(7, SharedPreferencesUtil.getInt("f", "i", 0, c));
		assertTrue(SharedPreferencesUtil.getBoolean("f", "b", false, c));
		assertEquals(1L << 40, SharedPreferencesUtil.getLong("f", "l", 0, c));
		assertEquals(2.5f, SharedPreferencesUtil.getFloat("f", "x", 0, c), 0);
		// A different file name reads a separate store, so the key "s" stored in "f" is not seen
		// there.
		assertEquals("", SharedPreferencesUtil.getString("other", "s", "", c));

		// clear must report success and empty all of "f". The defaults passed below differ from
		// the values stored above, except for the boolean.
		assertTrue(SharedPreferencesUtil.clear("f", c));
		assertEquals("无", SharedPreferencesUtil.getString("f", "s", "无", c));
		assertEquals(-1, SharedPreferencesUtil.getInt("f", "i", -1, c));
		assertTrue(SharedPreferencesUtil.getBoolean("f", "b", true, c));
		assertEquals(3L, SharedPreferencesUtil.getLong("f", "l", 3L, c));
		assertEquals(1.5f, SharedPreferencesUtil.getFloat("f", "x", 1.5f, c), 0);
	}
}
