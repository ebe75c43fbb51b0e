/*
 * Copies the bundled resource apk out of assets into the app's files directory so it can be opened
 * by path. The constructor only sets the static ResAPK path; openDatabase must run before anything
 * reads the file.
 */
package com.valnoza.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 把assets里的资源apk复制到应用私有目录, ResAPK 为复制后的路径
 */
public class DataManager {
	private static final String ASSET_NAME = "valnoza_res.apk";
	public static String ResAPK;
	private Context context;

	public DataManager(Context context) {
		this.context = context;
		ResAPK = new File(context.getFilesDir(), ASSET_NAME).getAbsolutePath();
	}

	public void openDatabase() {
		try {
			InputStream is = context.getAssets().open(ASSET_NAME);
			// FileOutputStream truncates an existing file, so each call replaces any earlier copy.
			FileOutputStream fos = new FileOutputStream(ResAPK);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
