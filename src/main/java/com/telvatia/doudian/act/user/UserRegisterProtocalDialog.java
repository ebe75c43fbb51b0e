/*
 * Dialog whose whole content is a WebView. The WebView loads the URL given at construction when
 * the dialog is first created.
 */
package com.telvatia.doudian.act.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示协议等网页的对话框
 */
public class UserRegisterProtocalDialog extends Dialog {
	private String url;

	public UserRegisterProtocalDialog(Context context, int theme, String url) {
		super(context, theme);
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(getContext());
		// Keeps link navigation inside the dialog's WebView instead of opening another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
	}
}
