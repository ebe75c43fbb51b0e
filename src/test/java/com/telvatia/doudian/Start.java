package com.telvatia.doudian;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvatia.doudian.act.main.LoginingAct;
import com.telvatia.doudian.act.main.MainAct;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host part (README): launches the app in Robolectric as a user starts it,
 * follows LoginingAct to MainAct, taps tab 1 (全部商品, the goods), prints the texts on screen and
 * writes target/start.png. The app talks to the shop server stand-in (stubs/shopserver) on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Both servers start before any activity, so the first requests reach them.
		TestShop.start();
		com.valnoza.sdk.TestPay.start(); // the payment server stand-in, NetConnection.HOST pointed at it
		LoginingAct launcher = Robolectric.buildActivity(LoginingAct.class).setup().get();
		// The intent LoginingAct started is reused, so MainAct receives the same extras.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
		((ViewGroup) main.findViewById(R.id.slidingTabLayoutColor)).getChildAt(1).performClick();
		// Replies come from worker threads and land on the main looper.
		for (int i = 0; i < 30; i++) {
			// Thirty rounds of 100 ms give the replies about 3 s of real time and 3 s of looper
			// time.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // frames run: views are laid out
		}
		View root = main.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap)); // drawing also ends the pager's scroll to tab 1
		System.out.println("Screen: " + main.getClass().getSimpleName());
		printTexts(root);
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		// This is a relative path, so the target directory must exist under the working directory,
		// or the stream cannot open.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Views not visible on screen are skipped, along with their children.
		if (!view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
