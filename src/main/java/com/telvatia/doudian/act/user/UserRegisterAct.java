/*
 * Runs the sign-up screen. The user enters a phone number, requests an SMS code, then submits the
 * code, a password and an optional invitation code, and must keep the agreement box ticked. The
 * get-code button and the register button both call refreshData. The register path goes on to
 * refreshRegister and then refreshLoginData, which opens MainAct. The click handlers fill the
 * phone, pwd, smscode and registerCode fields, and the request callbacks read them. A Timer thread
 * counts down the shared time field and posts to iniTime, which redraws the get-code label on the
 * main thread.
 */
package com.telvatia.doudian.act.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatia.doudian.AppTools;
import com.telvatia.doudian.GlobalConfig;
import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.MyHttpCache.ResultListener;
import com.telvatia.doudian.R;
import com.telvatia.doudian.act.main.MainAct;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserRegisterAct extends MyActivity {
	private Context context = this;
	private TextView user_register_protocal;
	private ImageView user_register_protocal_image;
	/**
	 * State of the agreement checkbox. It starts true to match the checked image set in initView,
	 * and the register button refuses to proceed while it is false.
	 */
	private boolean isEable = true;

	/**
	 * True while the resend countdown runs. While it is set, the get-code button ignores clicks.
	 * setLavetime clears it when the count reaches zero.
	 */
	private boolean isTimerRun;

	private EditText et_account;
	private EditText et_pwd;
	private LinearLayout ll_input_code;
	private EditText et_phone;
	private EditText et_registerCode;
	private TextView register_tv_getCode;
	private EditText register_et_identifyingcode;
	/**
	 * Decides how far refreshData goes. When it is null, refreshData only requests a code. When it
	 * is non-null, a successful code response continues into refreshRegister.
	 */
	private String smscode = null;
	private Button register_bnt;
	private String phone;
	private String pwd;
	private String registerCode;
	private Button btn_left;
	// 提示窗
	private Dialog dialog = null;
	private TextView login_about;
	private TextView login_explain;
	private TextView login_protocal;
	/**
	 * Stays an empty string in this class and is passed as the account argument of the register
	 * request.
	 */
	private String account = "";

	/**
	 * Seconds left on the resend countdown. The Timer thread decrements it, and the main thread
	 * reads it through iniTime.
	 */
	private int time;
	@SuppressLint("HandlerLeak")
	Handler iniTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setLavetime(time);
		}
	};

	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_register);
		initBarView();
		initView();
	}

	private void initBarView() {
		btn_left = (Button) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundResource(R.drawable.actionbar_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_title.setText("注册账号");
	}

	private void initView() {
		ll_input_code = (LinearLayout) findViewById(R.id.register_ll_input_code);
		et_phone = (EditText) findViewById(R.id.register_et_phone);
		et_registerCode = (EditText) findViewById(R.id.register_et_registerCode);
		register_tv_getCode = (TextView) findViewById(R.id.register_tv_getCode);
		register_tv_getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is re-read on every click, so edits made since the last request are
				// used.
				phone = et_phone.getText().toString();
				if (!AppTools.checkStringNoNull(phone)) {
					myApp.showToastInfo(getString(R.string.register_phone));
				} else if (!AppTools.chekPhone(phone)) {
					myApp.showToastInfo(getString(R.string.user_add_address_phone));
				} else {
					// Clicking during a countdown does nothing. Otherwise smscode and the code box
					// are cleared so that refreshData only sends a code and does not start
					// registration.
					if (!isTimerRun) {
						smscode = null;
						register_et_identifyingcode.getText().clear();
						refreshData();
					}
				}
			}
		});

		register_et_identifyingcode = (EditText) findViewById(R.id.register_et_identifyingcode);

		user_register_protocal_image = (ImageView) findViewById(R.id.user_register_protocal_image);
		user_register_protocal_image.setBackgroundResource(R.drawable.cart_pay_balance_checked);
		user_register_protocal_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEable) {
					user_register_protocal_image.setBackgroundResource(R.drawable.cart_pay_balance_unchecked);
					isEable = false;
				} else {
					user_register_protocal_image.setBackgroundResource(R.drawable.cart_pay_balance_checked);
					isEable = true;
				}

			}
		});
		et_pwd = (EditText) findViewById(R.id.register_et_pwd);
		user_register_protocal = (TextView) findViewById(R.id.user_register_protocal);
		user_register_protocal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement page opens in a bottom-anchored dialog that is as wide as the
				// display and 180 px shorter than it; a 1920 px tall display gives a 1740 px
				// dialog. The layout is applied after show().
				dialog = new UserRegisterProtocalDialog(context, R.style.shareDialogTheme, GlobalConfig.HOST
						+ "data/phone/about/user_agreement.htm");
				dialog.show();
				// 设置dialog展示底部，并设置宽度是全屏
				WindowManager windowManager = UserRegisterAct.this.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.gravity = Gravity.BOTTOM;
				lp.width = display.getWidth();
				lp.height = display.getHeight() - 180;

				dialog.getWindow().setAttributes(lp);
			}
		});

		register_bnt = (Button) findViewById(R.id.register_bnt);
		register_bnt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = et_phone.getText().toString();
				smscode = register_et_identifyingcode.getText().toString();
				pwd = et_pwd.getText().toString();
				registerCode = et_registerCode.getText().toString();
				// A code longer than two characters that does not start with "DD"
				// (case-insensitive) and passes the phone check gets "DD" prepended, so
				// "13800000000" is sent as "DD13800000000". "dd123" and codes of two characters or
				// fewer are sent unchanged.
				if (registerCode != null && registerCode.length() > 2) {
					String str_register_code = registerCode.substring(0, 2);
					if (!str_register_code.toUpperCase().equals("DD")) {
						if (AppTools.checkStringNoNull(registerCode) && AppTools.chekPhone(registerCode)) {
							registerCode = "DD" + registerCode;
						}
					}

				}
				// The checks run in order, and the first one that fails shows its toast and stops
				// the submit.
				if (!AppTools.checkStringNoNull(phone)) {
					myApp.showToastInfo(getString(R.string.register_phone));
				} else if (!AppTools.chekPhone(phone)) {
					myApp.showToastInfo(getString(R.string.user_add_address_phone));
				} else if (!AppTools.checkStringNoNull(smscode)) {
					myApp.showToastInfo("验证码不能为空");
				} else if (!AppTools.checkName8_20(pwd)) {
					myApp.showToastInfo(getString(R.string.register_pwd));
				} else if (!AppTools.checkStringNoNull(pwd)) {
					myApp.showToastInfo(getString(R.string.register_et_err_pwd));
				} else if (!isEable) {
					myApp.showToastInfo("请勾选同意《逗点夺宝用户协议》");
				} else {
					// At this point smscode holds the typed text, not null. refreshData therefore
					// sends the code request again, now carrying the typed code, and registration
					// follows only if that response has res_code 1.
					refreshData();
				}
			}
		});
		// 关于豆豆夺宝：
		login_about = (TextView) findViewById(R.id.login_about);
		// 购物保障：
		login_explain = (TextView) findViewById(R.id.login_explain);
		// 夺宝协议：
		login_protocal = (TextView) findViewById(R.id.login_protocal);

		login_about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The about page opens in the same bottom-anchored, full-width dialog as the
				// agreement page.
				dialog = new UserRegisterProtocalDialog(context, R.style.shareDialogTheme, GlobalConfig.ABOUTUS);
				dialog.show();
				// 设置dialog展示底部，并设置宽度是全屏
				WindowManager windowManager = UserRegisterAct.this.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.gravity = Gravity.BOTTOM;
				lp.width = display.getWidth();
				lp.height = display.getHeight() - 180;

				dialog.getWindow().setAttributes(lp);
			}
		});

		login_explain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shopping-guarantee page uses the same dialog layout.
				dialog = new UserRegisterProtocalDialog(context, R.style.shareDialogTheme, GlobalConfig.GUARANTEED);
				dialog.show();
				// 设置dialog展示底部，并设置宽度是全屏
				WindowManager windowManager = UserRegisterAct.this.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.gravity = Gravity.BOTTOM;
				lp.width = display.getWidth();
				lp.height = display.getHeight() - 180;

				dialog.getWindow().setAttributes(lp);
			}
		});

		login_protocal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The protocol page uses the same dialog layout.
				dialog = new UserRegisterProtocalDialog(context, R.style.shareDialogTheme, GlobalConfig.AGREEMENT);
				dialog.show();
				// 设置dialog展示底部，并设置宽度是全屏
				WindowManager windowManager = UserRegisterAct.this.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.gravity = Gravity.BOTTOM;
				lp.width = display.getWidth();
				lp.height = display.getHeight() - 180;

				dialog.getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * Cancels any earlier timer first so that two timers never decrement time together. The
	 * starting count is parsed from the code_time string resource. The first tick comes after one
	 * second, then one per second: with code_time 60 the label shows (60), then (59), and so on
	 * down to 1, after which it resets.
	 */
	private void runTimer() {
		// 先停掉还在走的倒计时
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		isTimerRun = true;
		String codeTime = this.getResources().getString(R.string.code_time);
		time = Integer.valueOf(codeTime);
		register_tv_getCode.setTextColor(this.getResources().getColor(R.color.app_color));
		setLavetime(time);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time = time - 1;
				iniTime.sendEmptyMessage(0);
			}
		}, 1 * 1000, 1000);
	}

	/**
	 * A positive count shows the resend text with the seconds in brackets. Zero or below cancels
	 * the timer, clears isTimerRun so new requests are allowed, and shows the resend-ready text.
	 */
	private void setLavetime(int time) {
		if (time > 0) {
			register_tv_getCode.setText(getString(R.string.register_codeagain) + "(" + time + ")");
		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			isTimerRun = false;
			register_tv_getCode.setText(getText(R.string.register_codeagain_down));
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and drops queued messages so that no tick updates the label after the
		// activity is destroyed.
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		iniTime.removeCallbacksAndMessages(null);
	}

	/**
	 * Sends the SMS-code request with the current phone and smscode. When the request succeeds
	 * with res_code 1, it starts the countdown and locks the phone field, so registration uses the
	 * number the code went to. When smscode is set, it then calls refreshRegister. Any other
	 * res_code shows the server's res_msg. The callback returns true only when registration was
	 * started.
	 */
	private void refreshData() {
		myApp.getProtocol().requestCodeInfo(this.context, true, "sms", phone, smscode, "register", null, null, null,
				new ResultListener() {
					@Override
					public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
						if (isSucc) {
							JSONObject json = myApp.getProtocol().fetchCodeInfo();
							if (json == null) {
								return false;
							} else {
								int res_code = json.optInt("res_code");
								if (1 != res_code) {
									myApp.showToastInfo(json.optString("res_msg"));
								} else {
									runTimer();
									// 手机号数据不能被编辑
									et_phone.setEnabled(false);
									if (smscode != null) {
										refreshRegister();
										return true;
									}
								}
							}
						}
						return false;
					}
				});
	}

	/**
	 * Shows a progress dialog that the callback hides before looking at the result. A success with
	 * a null code returns false, and a success with no parsed JSON returns true. When res_code is
	 * 1, it logs in with the same phone and password.
	 */
	private void refreshRegister() {
		showProgressDialog();
		myApp.getProtocol().requestUserInfoRegister(this.context, true, "register", account, pwd, phone, registerCode,
				new ResultListener() {
					@Override
					public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
						hideProgressDialog();
						if (isSucc) {
							if (code == null) {
								return false;
							}
							JSONObject json = myApp.getProtocol().fetchUserInfoRegister();
							if (json == null) {
								return isSucc;
							} else {
								int res_code = json.optInt("res_code");
								if (1 != res_code) {
									myApp.showToastInfo(json.optString("res_msg"));
								} else {
									refreshLoginData(true, phone, pwd);
									return true;
								}
							}
						}
						return false;
					}
				});
	}

	/**
	 * Works in two passes. With isShowPgDlg true, or when no login result is cached, it sends the
	 * login request, and the success callback calls this method again with false to read the
	 * cached result. On res_code 1 it sends what=12 to UserLoginAct.loginHandler and opens MainAct
	 * on its "user" fragment. CLEAR_TOP with SINGLE_TOP reuses an existing MainAct and removes the
	 * activities above it, and then this screen finishes.
	 */
	protected void refreshLoginData(boolean isShowPgDlg, final String phone, final String pwd) {
		if (isShowPgDlg || myApp.getProtocol().fetchUserInfoLogin() == null) {
			myApp.getProtocol().requestUserInfoLogin(this.context, true, "login", phone, pwd, new ResultListener() {
				@Override
				public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
					if (isSucc) {
						refreshLoginData(false, phone, pwd);
						return true;
					}
					return false;
				}
			});
		} else {
			JSONObject json = myApp.getProtocol().fetchUserInfoLogin();
			if (json == null) {
				return;
			}
			int res_code = json.optInt("res_code");
			if (1 != res_code) {
				myApp.showToastInfo(json.optString("res_msg"));
			} else {
				Message msg = new Message();
				msg.what = 12;
				UserLoginAct.loginHandler.sendMessage(msg);
				myApp.showToastInfo("正在进入应用...");
				Intent intent = new Intent(this, MainAct.class);
				intent.putExtra("mainAct", "");
				intent.putExtra("fragment", "user");
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

}
