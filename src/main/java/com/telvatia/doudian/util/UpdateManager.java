/*
 * Asks the server for version info and offers an update when the server's version_code is above
 * the installed one. checkUpdateInfo fires requestVersionInfo. Its callback reads the stored
 * result with fetchVersionInfo, compares the two codes and shows a dialog the user can dismiss.
 * The confirm button of either dialog opens the given url through an ACTION_VIEW intent.
 * showForcedUpdateDialog is the public variant that cannot be cancelled.
 */
package com.telvatia.doudian.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telvatia.doudian.MyApplication;
import com.telvatia.doudian.MyHttpCache;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;

import org.json.JSONObject;

/**
 * 版本更新
 */
public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 向服务器查询最新版本，比当前版本新时提示更新
	 * 
	 * @param type 检查的来源，如 "main"
	 */
	public void checkUpdateInfo(String type) {
		// The application context is cast to MyApplication to reach the shared protocol object.
		final MyApplication myApp = (MyApplication) context.getApplicationContext();
		myApp.getProtocol().requestVersionInfo(context, true, type, new MyHttpCache.ResultListener() {
			@Override
			public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
				if (isSucc) {
					JSONObject json = myApp.getProtocol().fetchVersionInfo();
					// Example: server 12 and installed 11 show the dialog. A missing version_code
					// reads as 0 through optInt and never shows it.
					if (json != null && json.optInt("version_code") > getVersionCode()) {
						showUpdateDialog(json.optString("title", "发现新版本"), json.optString("message"),
								json.optString("url"));
					}
				}
				// 版本检查失败不提示
				return true;
			}
		});
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falling back to 0 means that any positive server version_code prompts an update.
		return 0;
	}

	private void download(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed because context can be a non-Activity context, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 可选更新 */
	private void showUpdateDialog(String title, String message, final String url) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** 强制更新: 不能取消 */
	public void showForcedUpdateDialog(String title, String message, final String url) {
		// setCancelable(false) blocks the back key and outside taps, and the update button is the
		// only button shown.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url);
					}
				}).show();
	}
}
