/*
 * Binds a number keyboard layout to a KeyboardView and turns its key presses into edits of one
 * EditText at the cursor. Only onKey acts; the other callbacks are empty.
 */
package com.telvatia.doudian.Tools;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.widget.EditText;

import com.telvatia.doudian.R;

/**
 * 数字键盘(R.xml.number_keyboard)，输入到绑定的EditText
 */
public class KeyboardUtil {
	private KeyboardView keyboardView;
	private Keyboard keyboard;
	private EditText ed;

	public KeyboardUtil(Context ctx, EditText edit, KeyboardView keyboardView) {
		this.ed = edit;
		this.keyboardView = keyboardView;
		keyboard = new Keyboard(ctx, R.xml.number_keyboard);
		this.keyboardView.setKeyboard(keyboard);
		this.keyboardView.setEnabled(true);
		this.keyboardView.setPreviewEnabled(false);
		// listener is a field initializer, which runs before this constructor body, so it is
		// already set here.
		this.keyboardView.setOnKeyboardActionListener(listener);
	}

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();
			int start = ed.getSelectionStart();
			// With no selection the start is -1, so input is appended at the end.
			if (start < 0) {
				start = editable.length();
			}
			if (primaryCode == Keyboard.KEYCODE_DELETE) {// 删除
				// Deletes the character before the cursor and does nothing at position 0.
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else {
				// Any other primary code is inserted as the character with that code, e.g. 48
				// inserts "0".
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};
}
