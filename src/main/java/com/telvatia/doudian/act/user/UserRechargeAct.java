/*
 * Activity screen for topping up the user's 逗点 balance. The user picks one of six amount tiles,
 * where the sixth opens a dialog for a custom amount, and one of four payment methods; the
 * recharge button then builds a Recharge and passes it the chosen tile's text and a trade-type
 * code. The two selection indexes are shared by the click handlers, the recharge button and
 * onActivityResult. Results come back two ways: JD payments through onActivityResult, which shows
 * toasts, and ValnoZa callbacks through responseData, which only logs them.
 */
package com.telvatia.doudian.act.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.R;
import com.valnoza.sdk.ValnoZaInterface;
import com.valnoza.sdk.ResponseListener;
import com.wangyin.wepay.TradeResultInfo;

public class UserRechargeAct extends MyActivity implements OnClickListener, ResponseListener {

	private String TAG = "UserRechargeAct.this";
	private Context context = null;

	private TextView chongzhi_1;
	private TextView chongzhi_2;
	private TextView chongzhi_3;
	private TextView chongzhi_4;
	private TextView chongzhi_5;
	private TextView chongzhi_6;
	private TextView[] czArray = null;
	/**
	 * Starts at the first tile, so the amount label first shows chongzhi_1's text.
	 */
	private int currentCZIndex = 0;
	private Dialog czDlg = null;

	private TextView recharge_money_amount;
	private ImageView recharge_weixin_check;
	private ImageView recharge_alipay_check;
	private ImageView recharge_jingdong_check;
	private ImageView recharge_yinlian_check;
	private ImageView[] payArray = null;
	/**
	 * Index 1 is the JD option, because payArray lists its entries in a different order from the
	 * field declarations; JD is therefore preselected.
	 */
	private int currentPayIndex = 1;
	private Button recharge_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_recharge);
		context = this;
		// Without user info only the overdue dialog is shown, and none of the views or listeners
		// are set up.
		if (myApp.getUseInfoVo() == null) {
			myApp.showOverdueDialog(context);
		} else {
			// Registers this activity as the ValnoZa response listener before any recharge can
			// start.
			ValnoZaInterface.refreshCallBack(this);
			initBarView();
			initView();
		}
	}

	public void initBarView() {
		Button btn_left = (Button) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);
		TextView tv_name = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_name.setText("充值");
	}

	private void initView() {
		chongzhi_1 = (TextView) findViewById(R.id.chongzhi_1);
		chongzhi_2 = (TextView) findViewById(R.id.chongzhi_2);
		chongzhi_3 = (TextView) findViewById(R.id.chongzhi_3);
		chongzhi_4 = (TextView) findViewById(R.id.chongzhi_4);
		chongzhi_5 = (TextView) findViewById(R.id.chongzhi_5);
		chongzhi_6 = (TextView) findViewById(R.id.chongzhi_6);
		czArray = new TextView[] { chongzhi_1, chongzhi_2, chongzhi_3, chongzhi_4, chongzhi_5, chongzhi_6 };
		OnClickListener chongzhiListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < czArray.length; i++) {
					if (v == czArray[i]) {
						currentCZIndex = i;
						czArray[i].setBackgroundResource(R.drawable.czme);
					} else {
						czArray[i].setBackgroundResource(R.drawable.czmewxz);
					}
				}
				// Index 5 is the custom-amount tile. The dismiss listener reads the tile's text
				// again after the dialog closes, so the label matches whatever the tile holds at
				// that point.
				if (currentCZIndex == 5) {
					czDlg = myApp.getDialogGetter().getCZDialog(context, chongzhi_6);
					czDlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							recharge_money_amount.setText("充值金额: " + czArray[currentCZIndex].getText().toString() + "逗点");
						}
					});
					czDlg.show();
					// Replaces the placeholder with "0", so the label below shows 0 instead of
					// placeholder text while the dialog is open.
					if (chongzhi_6.getText().toString().equals("其他金额")) {
						chongzhi_6.setText("0");
					}
				} else {
					// Picking a preset tile puts the placeholder back on the custom tile, dropping
					// any earlier custom amount.
					chongzhi_6.setText("其他金额");
				}
				recharge_money_amount.setText("充值金额: " + czArray[currentCZIndex].getText().toString() + "逗点");
			}
		};
		chongzhi_1.setOnClickListener(chongzhiListener);
		chongzhi_2.setOnClickListener(chongzhiListener);
		chongzhi_3.setOnClickListener(chongzhiListener);
		chongzhi_4.setOnClickListener(chongzhiListener);
		chongzhi_5.setOnClickListener(chongzhiListener);
		chongzhi_6.setOnClickListener(chongzhiListener);
		// 充值金额显示
		recharge_money_amount = (TextView) findViewById(R.id.recharge_money_amount);
		recharge_money_amount.setText("充值金额: " + czArray[currentCZIndex].getText().toString() + "逗点");
		// 充值方式
		recharge_weixin_check = (ImageView) findViewById(R.id.recharge_weixin_check);
		recharge_alipay_check = (ImageView) findViewById(R.id.recharge_alipay_check);
		recharge_jingdong_check = (ImageView) findViewById(R.id.recharge_jingdong_check);
		recharge_yinlian_check = (ImageView) findViewById(R.id.recharge_yinlian_check);
		// The order is weixin, jingdong, alipay, yinlian. The recharge button's trade-type mapping
		// and the case 1 (JD) check in onActivityResult both depend on these positions.
		payArray = new ImageView[] { recharge_weixin_check, recharge_jingdong_check, recharge_alipay_check, recharge_yinlian_check };
		OnClickListener payManarListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < payArray.length; i++) {
					if (v == payArray[i]) {
						currentPayIndex = i;
						payArray[i].setBackgroundResource(R.drawable.cart_pay_balance_checked);
					} else {
						payArray[i].setBackgroundResource(R.drawable.cart_pay_balance_unchecked);
					}
				}
			}
		};
		recharge_weixin_check.setOnClickListener(payManarListener);
		recharge_alipay_check.setOnClickListener(payManarListener);
		recharge_jingdong_check.setOnClickListener(payManarListener);
		recharge_yinlian_check.setOnClickListener(payManarListener);
		// 默认选中的充值方式
		for (int i = 0; i < payArray.length; i++) {
			if (i == currentPayIndex) {
				payArray[i].setBackgroundResource(R.drawable.cart_pay_balance_checked);
			} else {
				payArray[i].setBackgroundResource(R.drawable.cart_pay_balance_unchecked);
			}
		}
		// 充值按钮
		recharge_btn = (Button) findViewById(R.id.recharge_btn);
		recharge_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh Recharge is made on each click, with this activity passed in as its
				// listener.
				Recharge recharge = new Recharge(myApp, context, "recharge", UserRechargeAct.this);
				String recharge_trade_type = null;
				if (currentPayIndex == 0) {// 微信
					recharge_trade_type = "WX_GZH";
				} else if (1 == currentPayIndex) {// 京东
					recharge_trade_type = "JD_APP";
				} else if (2 == currentPayIndex) {// 支付宝
					recharge_trade_type = "JHF_APP";
				} else if (3 == currentPayIndex) {// 银联
					recharge_trade_type = "UP_WAP";
				}
				// currentPayIndex is only ever 1 or a loop index below payArray's length of 4, so
				// one of the four branches always sets the trade type. The amount is sent as the
				// tile's raw text.
				recharge.recharge(czArray[currentCZIndex].getText().toString(), recharge_trade_type);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the action-bar back button is registered with this listener, so any click here
		// closes the screen.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a JD result is handled, and only when requestCode is 1 and resultCode is 0.
		// resultStatus values 0, 1 and -1 map to cancelled, success and failure toasts; any other
		// status produces no message.
		switch (currentPayIndex) {
		case 1:// 京东
			if (requestCode == 1 && resultCode == 0) {
				if (data != null && data.getExtras() != null) {
					TradeResultInfo tradeResultInfo = (TradeResultInfo) data.getExtras().getSerializable("payResult");
					if (tradeResultInfo != null) {
						if (tradeResultInfo.resultStatus == 0) {
							myApp.showToastInfo("支付已被取消");
						} else if (tradeResultInfo.resultStatus == 1) {
							myApp.showToastInfo("支付成功");
						} else if (tradeResultInfo.resultStatus == -1) {
							myApp.showToastInfo("支付失败");
						}
					} else {
						myApp.showToastInfo("result is null");
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void responseData(int code, String message) {
		// Codes 2 (merchant payment succeeded) and 3 (not succeeded) are logged with their
		// message; every other code is ignored.
		switch (code) {
		case 2: // 商户支付成功
			Log.d(TAG, code + "商户支付成功" + message);
			break;
		case 3: // 商户未支付成功
			Log.d(TAG, code + "商户未支付成功" + message);
			break;
		default:
			break;
		}
	}
}
