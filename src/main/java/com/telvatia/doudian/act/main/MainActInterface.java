/*
 * Lets other code read the update flag and switch main tabs by index.
 */
package com.telvatia.doudian.act.main;

public interface MainActInterface {

	public boolean isUpdate();
	public void onTabSelected(int index);
}
