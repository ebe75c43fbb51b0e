/*
 * Static entry points for the host app: refreshCallBack keeps one listener in a static field,
 * startPayment opens WaitingActivity with the parameters in a bundle, and startSafe opens
 * DataManager's database.
 */
package com.valnoza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valnoza.sdk.util.DataManager;

import java.util.HashMap;

public class ValnoZaInterface {

	/**
	 * Only one listener is held; each refreshCallBack call replaces the previous one.
	 */
	public static ResponseListener response;

	public static void refreshCallBack(ResponseListener response){
        ValnoZaInterface.response = response;
	}

	public static void startPayment(Activity act, HashMap<String, String> payParams){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// WaitingActivity reads the map back from the "params" key, so both sides must use that
		// name.
		bundle.putSerializable("params",payParams);
		intent.putExtras(bundle);
		// Resolved by class name, so the activity must be declared in the host's manifest.
		intent.setClassName(act, "com.valnoza.sdk.WaitingActivity");
		act.startActivity(intent);
	}

	public static void startSafe(Context context){
		DataManager mOpenHelp=new DataManager(context);
		mOpenHelp.openDatabase();

	}
}
