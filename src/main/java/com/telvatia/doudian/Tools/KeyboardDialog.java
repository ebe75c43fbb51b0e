/*
 * Shows a bottom-anchored dialog holding a KeyboardView that KeyboardUtil binds to the given
 * EditText, and keeps that field's number within limits. The constructor inflates the layout,
 * hands the keyboard view and field to KeyboardUtil, and sizes the dialog to
 * GlobalConfig.mWinwidth. It then calls setRegion, which attaches a TextWatcher that clamps the
 * typed value between MIN_MARK and MAX_MARK.
 */
package com.telvatia.doudian.Tools;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telvatia.doudian.GlobalConfig;
import com.telvatia.doudian.R;

public class KeyboardDialog {
	private KeyboardUtil keyboard;
	private Dialog mDialog;
	private EditText carNumber_edt;
	/**
	 * Static, so every instance shares it; the constructor sets it to the field's text length.
	 */
	public static int index=0;
	
	@SuppressLint("InflateParams")
	public KeyboardDialog(Context context,EditText carNumber_edt, int MAX_MARK, int MIN_MARK) {
		View view =LayoutInflater.from(context).inflate(R.layout.keyboard_dialog, null);
		KeyboardView keyboardView = (KeyboardView) view.findViewById(R.id.keyboard_view);
		keyboard = new KeyboardUtil(context, carNumber_edt, keyboardView);
		mDialog = new Dialog(context, R.style.selectorDialog);
		mDialog.setContentView(view);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = GlobalConfig.mWinwidth;
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);
		this.carNumber_edt = carNumber_edt;
		index=this.carNumber_edt.getText().toString().length();
		setRegion(context,this.carNumber_edt,MAX_MARK,MIN_MARK);
	}

	public void showKeyBoardDialog() {
		mDialog.show();
	}

	public void hideKeyboardDialog() {
		// cancel, unlike dismiss, also runs any listener set through setOnCancelListener.
		mDialog.cancel();
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		mDialog.setOnCancelListener(onCancelListener);
	}
	/**
	 * Each call registers a new watcher on et; passing -1 for either bound turns off every check.
	 */
	public static void setRegion(final Context context,final EditText et,final int MAX_MARK,final int MIN_MARK){
		et.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs only when the edit starts after the second character, so values of one or two
			// digits are not capped here.
			if(start>1&&MIN_MARK!=-1&&MAX_MARK!=-1) {
			int num=Integer.parseInt(s.toString());
			if(num>MAX_MARK) {
				et.setText(String.valueOf(MAX_MARK));
				}
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			//购买数量变化监听
			if(s==null||s.toString().equals("")|| MIN_MARK==-1||MAX_MARK==-1) return ;
			
			// A non-numeric or out-of-range entry stays 0, so with a positive MIN_MARK it is
			// replaced by MIN_MARK.
			int purchaseNum =0;
			try {
			purchaseNum = Integer.parseInt(s.toString());
			} catch (NumberFormatException e) {
				
			}
			if(purchaseNum >MAX_MARK) {
				Toast.makeText(context, "剩余可购买"+MAX_MARK+"人次", Toast.LENGTH_SHORT).show();
				et.setText(String.valueOf(MAX_MARK));
			} else if(purchaseNum <MIN_MARK) {
				et.setText(String.valueOf(MIN_MARK));
			} else {
				// With MIN_MARK 5, MAX_MARK 100: 23 becomes 20, 150 becomes 100 with the toast, 2
				// becomes 5. Each setText runs this watcher again, but the new value already
				// passes, so it stops there.
				if(MIN_MARK>1) {
					if(purchaseNum %MIN_MARK!=0) {
						purchaseNum -= (purchaseNum %MIN_MARK);
						et.setText(String.valueOf(purchaseNum));
					}
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
	});
	}
}
