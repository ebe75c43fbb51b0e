/*
 * Screen shown after a payment, titled from the "title" extra. Its two buttons branch on the
 * "datatype" extra. One button returns to the goods tab of MainAct, and the other opens a purchase
 * record list. If opening that list fails outside the "yg" case, the user is sent to the login
 * screen instead.
 */
package com.telvatia.doudian.act.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.R;
import com.telvatia.doudian.act.main.MainAct;
import com.telvatia.doudian.act.user.UserLoginAct;

public class PaySuccessAct extends MyActivity{

	private TextView pay_success_buy,pay_success_select;

	private String title,datatype,state;

	/**
	 * Holds the activity itself so the anonymous listeners can build intents.
	 */
	private Context context=this;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_operation_finish_new);
		title = getIntent().getStringExtra("title");
		// Read once here and compared in the select button's listener.
		datatype=getIntent().getStringExtra("datatype");
		initBarView();
		initView();
	}
	private void initView() {
		pay_success_buy=(TextView)findViewById(R.id.pay_success_buy);
		pay_success_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainAct.class);
				intent.putExtra("fragment", "goods");
				// Together with CLEAR_TOP, an existing MainAct is brought forward and the
				// activities above it are closed instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		pay_success_select=(TextView)findViewById(R.id.pay_success_select);
		pay_success_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(datatype.equals("yg")) {
					Intent intent=new Intent();
					try {
						// The record screen is named by string, so the intent is built without
						// referring to its class.
						intent.setClassName("com.telvatia.doudian", "com.telvatia.doudian.act.record.RecordAct");
						intent.putExtra("act", "yg_buy_single_record");
						// The user id comes from the app's stored user info; any exception here is
						// swallowed and nothing opens.
						intent.putExtra("current_user_id", myApp.getUseInfoVo().getUserId());
						startActivity(intent);
					}catch(Exception e) {
					}
				}else {
					Intent intent=new Intent();
					try {
						intent.setClassName("com.telvatia.doudian", "com.telvatia.doudian.act.record.RecordAct");
						intent.putExtra("act", "no_tax_record");
						intent.putExtra("current_user_id", myApp.getUseInfoVo().getUserId());
						startActivity(intent);
					}catch(Exception e) {
						// The same intent object is reused, so the record extras stay alongside
						// "select".
						intent.setClass(context, UserLoginAct.class);
						intent.putExtra("select", "user");
						startActivity(intent);
					}
				}
			}
		});;
	}

	private void initBarView() {
		//actionbar
		TextView tv_barname = (TextView)findViewById(R.id.actionbar_tv_name);  //标题
		tv_barname.setText(title);
		Button  btn_left = (Button)findViewById(R.id.actionbar_btn_left);   //返回
		btn_left.setBackgroundResource(R.drawable.actionbar_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
