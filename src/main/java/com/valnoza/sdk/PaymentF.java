/*
 * Quick-payment card form. onCreateView loads the "payment" layout from a resource APK, init binds
 * the fields and refills them from BankConstants, and setListener wires the two clickable views.
 * The next button sends the entered card data to NetConnection on a worker thread to request an
 * SMS code, and the result is handled on mHandler's thread. On code "0000" the card data and the
 * returned order id are written into BankConstants' static fields and PayActivity switches to a
 * PayBankF; otherwise the server message or a network toast is shown. PayActivity.actionFlag
 * decides whether the form is for a credit card or a debit card.
 */
package com.valnoza.sdk;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.BankConstants;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.T;

/**
 * 名称: 快捷支付填写银行卡信息 <br>
 * 储蓄卡: 卡号、身份证、姓名、手机号; 信用卡再加有效期和CVV2. 获取验证码成功后进入PayBankF
 */
public class PaymentF extends Fragment {
	/**
	 * Channel value passed to the agreement dialog; because it is static, all instances share it.
	 */
	public static String paychannel = "100002";
	/**
	 * Order and merchant data: it supplies the product name and the amount, and it is passed to
	 * each request and to the next page.
	 */
	private Netable verifi;
	private String orderid;
	private ReflectResource resR;
	private TextView name_tv, tv_pay_money, cardtype_tv, agree_tv;
	private EditText cardnum_et, idcard_et, name_et, phone_et, validthru_et, cvv2_et;
	private LinearLayout credit_ll;
	private Button next_btn;
	private WebDialogF agree;
	// 信用卡
	boolean credit;
	NetConnection conn;
	ProgressDialog pd;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the worker thread posts its
	 * result handling here.
	 */
	Handler mHandler = new Handler();
	/**
	 * Written by the worker thread and read in the posted Runnable; the post comes after the
	 * write, so the Runnable sees the result.
	 */
	Netable phonecodeResult;

	public PaymentF(Netable verifi, String orderid) {
		this.verifi = verifi;
		this.orderid = orderid;
	}

	// 获取短信验证码, 成功后保存卡信息并进入验证码页面
	final void doPhonecode(final String card, final String idCard, final String name,
			final String phone, final String validthru, final String cvv2) {
		// pd is created in init, so doPhonecode works only after onCreateView has run.
		pd.show();
		new Thread() {
			public void run() {
				// credit picks the request: the debit request leaves out validthru and cvv2.
				if (credit) {
					phonecodeResult = conn.creditPhonecode(verifi, orderid, card, idCard, name,
							phone, validthru, cvv2);
				} else {
					phonecodeResult = conn.debitPhonecode(verifi, orderid, card, idCard, name,
							phone);
				}
				mHandler.post(new Runnable() {
					public void run() {
						// The progress dialog is closed before any outcome is shown.
						pd.cancel();
						if (phonecodeResult != null) {
							// Only code "0000" counts as success; any other code shows the message
							// the server sent.
							if ("0000".equals(phonecodeResult.getCode())) {
								// The order id from the response replaces the original orderid for
								// the next page. The saved fields let init refill this form when
								// the user comes back.
								BankConstants.Orderid = phonecodeResult.getOrderid();
								BankConstants.CardNumber = card;
								BankConstants.PersonID = idCard;
								BankConstants.AccountName = name;
								BankConstants.PhoneNumber = phone;
								BankConstants.VALIDTHRU = validthru;
								BankConstants.CVV2 = cvv2;
								((PayActivity) getActivity()).changeFrament(
										credit ? PayActivity.Flag_creditpay : PayActivity.Flag_bankpay,
										new PayBankF(verifi, BankConstants.Orderid, card, idCard,
												name, phone, validthru, cvv2,
												phonecodeResult.getBankname()));
							} else {
								T.show(getActivity(), phonecodeResult.getMessage(), Toast.LENGTH_LONG);
							}
						} else {
							T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Must run after onCreateView has set resR, since every view lookup goes through it.
	 */
	private void init(View view) {
		conn = new NetConnection(getActivity(), 60000, 60000);
		agree = new WebDialogF();
		// actionFlag is read once here, so credit stays fixed for the life of this view.
		credit = PayActivity.actionFlag == PayActivity.Flag_credit;
		name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
		tv_pay_money = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
		cardtype_tv = (TextView) resR.getResApkWidgetView(view, "cardtype_tv");
		agree_tv = (TextView) resR.getResApkWidgetView(view, "agree_tv");
		cardnum_et = (EditText) resR.getResApkWidgetView(view, "cardnum_et");
		idcard_et = (EditText) resR.getResApkWidgetView(view, "idcard_et");
		name_et = (EditText) resR.getResApkWidgetView(view, "name_et");
		phone_et = (EditText) resR.getResApkWidgetView(view, "phone_et");
		validthru_et = (EditText) resR.getResApkWidgetView(view, "validthru_et");
		cvv2_et = (EditText) resR.getResApkWidgetView(view, "cvv2_et");
		credit_ll = (LinearLayout) resR.getResApkWidgetView(view, "credit_ll");
		next_btn = (Button) resR.getResApkWidgetView(view, "next_btn");

		name_tv.setText("商品名称:" + verifi.getMerinfo().getProductname());
		tv_pay_money.setText(verifi.getPaymoney());
		cardtype_tv.setText(credit ? "信用卡" : "储蓄卡");
		credit_ll.setVisibility(credit ? View.VISIBLE : View.GONE);
		// 从验证码页面返回时回填已填写的信息
		cardnum_et.setText(BankConstants.CardNumber);
		idcard_et.setText(BankConstants.PersonID);
		name_et.setText(BankConstants.AccountName);
		phone_et.setText(BankConstants.PhoneNumber);
		validthru_et.setText(BankConstants.VALIDTHRU);
		cvv2_et.setText(BankConstants.CVV2);

		// A StateListDrawable uses the first entry that matches, so pressed-and-enabled must come
		// before plain enabled; the last entry covers the disabled state.
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
				resR.getResApkDrawable("zsht_btn_complete_pressed"));
		sd.addState(new int[] { android.R.attr.state_enabled },
				resR.getResApkDrawable("zsht_btn_complete_normal"));
		sd.addState(new int[] { -android.R.attr.state_enabled },
				resR.getResApkDrawable("zsht_btn_complete_disabled"));
		next_btn.setBackgroundDrawable(sd);

		// Cannot be dismissed by back or by an outside touch, so it stays until the posted
		// Runnable cancels it.
		pd = new ProgressDialog(getActivity());
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
	}

	private void setListener() {
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debit cards pass empty strings for validthru and cvv2, and on success those
				// empty strings are what BankConstants stores.
				if (credit) {
					doPhonecode(cardnum_et.getText().toString(), idcard_et.getText().toString(),
							name_et.getText().toString(), phone_et.getText().toString(),
							validthru_et.getText().toString(), cvv2_et.getText().toString());
				} else {
					doPhonecode(cardnum_et.getText().toString(), idcard_et.getText().toString(),
							name_et.getText().toString(), phone_et.getText().toString(), "", "");
				}
			}
		});
		agree_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "1" 支付协议
				agree.setData(verifi, paychannel, "1");
				// The same WebDialogF instance is reused on every tap, with no title bar.
				agree.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				agree.show(getFragmentManager(), "agree");
			}
		});
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Resources come from a separate APK named by DataManager.ResAPK; layouts, widgets and
		// drawables are looked up by name in the package com.valnoza.libs.
		Resources resources = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		resR = new ReflectResource(resources, "com.valnoza.libs");
		View view = resR.getResApkLayoutView(getActivity(), "payment");
		// init must come before setListener, because the listeners use views bound in init.
		init(view);
		setListener();
		return view;
	}
}
