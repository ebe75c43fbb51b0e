/*
 * Builds the page in code rather than from a layout. A title bar shows the "barname" extra, and
 * below it a WebView loads the "url" extra and fills the rest of the screen.
 */
package com.telvatia.doudian.act.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatia.doudian.MyActivity;

/**
 * 网页: extras "url" 地址, "barname" 标题
 */
public class WebViewAct extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tv_barname = new TextView(this);
		tv_barname.setText(getIntent().getStringExtra("barname"));
		tv_barname.setTextSize(18);
		tv_barname.setTextColor(Color.WHITE);
		tv_barname.setBackgroundColor(Color.parseColor("#e50044"));
		tv_barname.setGravity(Gravity.CENTER);
		// 12dp converted to pixels; at density 2.0 this is 24 px on every side.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv_barname.setPadding(pad, pad, pad, pad);
		layout.addView(tv_barname, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		WebView webView = new WebView(this);
		// A plain WebViewClient makes links open inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		// Height 0 with weight 1 gives the WebView all the height left under the title bar.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		// Loading starts only after the view tree is set as content.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
