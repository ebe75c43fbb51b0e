/*
 * Exercises KeyboardDialog under Robolectric by tapping keys on its KeyboardView and reading back
 * the EditText it writes into. Each call to type opens a fresh dialog on a new field, so every
 * assertion starts from empty text. The test covers three cases in turn: no bounds with a delete
 * key, a maximum of 50 that raises a toast, and a minimum of 5.
 */
package com.telvatia.doudian.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telvatia.doudian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyboardDialogTest {
	/**
	 * One bare activity hosts every dialog the test opens.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** 在键盘对话框里按 codes 对应的键，返回输入框的文字 */
	private String type(int max, int min, int... codes) {
		EditText field = new EditText(activity);
		new KeyboardDialog(activity, field, max, min).showKeyBoardDialog();
		// Idling the main looper lets the dialog finish showing before its keyboard view is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		KeyboardView view = (KeyboardView) ShadowDialog.getLatestDialog().findViewById(R.id.keyboard_view);
		for (int code : codes) {
			for (Keyboard.Key key : view.getKeyboard().getKeys()) {
				if (key.codes[0] == code) {
					// KeyboardView hit-tests in its own coordinates, which include padding, so the
					// tap lands in the middle of the key.
					float x = view.getPaddingLeft() + key.x + key.width / 2f;
					float y = view.getPaddingTop() + key.y + key.height / 2f;
					long t = SystemClock.uptimeMillis();
					view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					// A DOWN followed by an UP 10 ms later at the same point counts as a single
					// key press.
					view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
				}
			}
		}
		return field.getText().toString();
	}

	@Test
	public void typedDigitsLandAndAreClampedOrRoundedByBounds() {
		// Passing -1 for both bounds means no limit. Typing 1, 2, 0 and then delete leaves "12",
		// and no toast is raised.
		assertEquals("12", type(-1, -1, '1', '2', '0', Keyboard.KEYCODE_DELETE));
		assertEquals("120", type(-1, -1, '1', '2', '0'));
		assertNull(ShadowToast.getLatestToast());

		// Typing 120 against a maximum of 50 leaves "50" and shows a toast naming the 50 that can
		// still be bought.
		assertEquals("50", type(50, 1, '1', '2', '0'));
		assertEquals("剩余可购买50人次", ShadowToast.getTextOfLatestToast());
		assertEquals("50", type(50, 1, '8', '0'));

		// With bounds of 100 and 5, typing 7 is expected to leave "5".
		assertEquals("5", type(100, 5, '7'));
	}
}
