/*
 * Shows a confirmation screen that reads "<title>成功" and closes itself after three seconds or when
 * the left bar button is tapped. The "title" extra is read before initBarView and initData because
 * both use it.
 */
package com.telvatia.doudian.act.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.R;

public class UserOperationFinishAct extends MyActivity {
	private String state,title;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.act_user_operation_finish);
		
		title = this.getIntent().getStringExtra("title");
		this.initBarView();
		this.initView();
		this.initData();
	}
	 
	private void initData() {
		// With a null or empty title the text keeps its layout default.
		if(!TextUtils.isEmpty(title)){
			finish_tv.setText(title+"成功");
		}
		new Thread() {
			public void run() {
				try {
					// Sleeps 3000 ms on a worker thread, then finishes; the exception is ignored,
					// so an interrupt skips the finish.
					sleep(3000);
					finish();
				} catch (Exception e) { }

			}
		}
		.start();

	}

	private TextView finish_tv;

	private void initView() {
		finish_tv = (TextView) findViewById(R.id.finish_tv);
		
	}

	private void initBarView() {
		TextView tv_barname = (TextView) this
				.findViewById(R.id.actionbar_tv_name);
		// The bar shows the bare title, without the 成功 suffix.
		tv_barname.setText(title);

		Button btn_left = (Button) this.findViewById(R.id.actionbar_btn_left);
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
