/*
 * Lets tab pages read the host's act, user id, and switch tabs.
 */
package com.telvatia.doudian.act.ext;

public interface ExtActInterface {
	public String getAct();
	public String getCurrentUserId();
	public void onTabSelected(int position);
}
