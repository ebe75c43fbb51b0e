/*
 * Checks that loadAssetsJson stores a bundled JSON file's parsed content in the application under
 * its file name. A missing file is stored instead as a failure object with res_code 0 and a
 * res_msg prefix. A real zip serves as the asset source, so the lookup goes through AssetManager
 * itself.
 */
package com.telvatia.doudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyHttpCacheAssetsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bundledJsonGoesToProtocolCacheOrFailureMessage() throws Exception {
		// 只带 assets/help.json 的包，作为应用的 assets
		File apk = tmp.newFile("assets.apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/help.json"));
		zip.write("{\"res_code\":1,\"title\":\"帮助\"}".getBytes("utf-8"));
		zip.close();
		final AssetManager assets = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		// Overriding getAssets makes the cache read the temporary zip instead of the application's
		// own assets.
		MyApplication app = new MyApplication() {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		MyHttpCache cache = new MyHttpCache(app);

		cache.loadAssetsJson("help.json");
		assertEquals("帮助", app.getProtocolContent("help.json").getString("title"));

		// The missing file does not throw; the failure is readable afterwards under its own name.
		cache.loadAssetsJson("none.json");
		JSONObject failed = app.getProtocolContent("none.json");
		assertEquals(0, failed.getInt("res_code"));
		assertTrue(failed.getString("res_msg").startsWith("加载Assets中json文件失败("));
	}
}
