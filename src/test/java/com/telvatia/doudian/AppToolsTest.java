/*
 * Table-driven checks of three AppTools validators, each input paired by index with its expected
 * result. The input itself is the assertion message, so a failure names the row that broke.
 */
package com.telvatia.doudian;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The input checks the register and login forms rest on. */
public class AppToolsTest {

	@Test
	public void checks() {
		// Whitespace-only text counts as empty, the same as null.
		String[] filled = { null, "", "  ", "a" };
		boolean[] filledOk = { false, false, false, true };
		for (int i = 0; i < filled.length; i++) {
			assertEquals(filled[i], filledOk[i], AppTools.checkStringNoNull(filled[i]));
		}
		// The rows cover a valid 11-digit number rejected for its second digit, lengths of 10 and
		// 12, a letter, and null.
		String[] phones = { "13800000001", "19912345678", "12800000001", "1380000000", "138000000011", "2380000000a", null };
		boolean[] phoneOk = { true, true, false, false, false, false, false };
		for (int i = 0; i < phones.length; i++) {
			assertEquals(phones[i], phoneOk[i], AppTools.chekPhone(phones[i]));
		}
		// Length bounds: 7 characters fails, 8 and 20 pass, 21 fails; null fails.
		String[] pwds = { "1234567", "12345678", "12345678901234567890", "123456789012345678901", null };
		boolean[] pwdOk = { false, true, true, false, false };
		for (int i = 0; i < pwds.length; i++) {
			assertEquals(pwds[i], pwdOk[i], AppTools.checkName8_20(pwds[i]));
		}
	}
}
