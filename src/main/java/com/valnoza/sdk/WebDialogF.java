/*
 * Shows a dialog whose web page address comes from the server rather than from the caller.
 * onCreateView builds the view from a separate resource APK and picks the title from protocol. It
 * then configures the WebView in inits and starts sendRequest, which calls serviceProtocol on a
 * worker thread and posts the page load back through mHandler. setData must run before the view is
 * created, because protocol, paychannel and verifi are all read during onCreateView. The center
 * progress bar is hidden once the page reports 100 percent progress.
 */
package com.valnoza.sdk;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.DataManager;

public class WebDialogF extends DialogFragment {

	WebView mywebview = null;
	NetConnection conn;
	String protocol, paychannel;
	Netable verifi;
	Netable result;
	private ReflectResource resR;
	/** 中间进度条 **/
	ProgressBar center_progress = null;
	/** 标题 **/
	private TextView title_tv;
	/** 关闭 **/
	private ImageView close_iv;
	Handler mHandler = new Handler();

	private void inits() {
		// Created here so that it exists before sendRequest reads it; both timeouts are set to
		// 5000.
		conn = new NetConnection(getActivity(), 5000, 5000);
		// 支持与js交互
		mywebview.getSettings().setJavaScriptEnabled(true);
		// 设置滚动条的样式
		mywebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		mywebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows is loaded again in this same WebView through
				// loadUrl, and returning true stops WebView from handling the navigation itself.
				loadUrl(view, url);
				return true;
			}
		});// 接口回调

		mywebview.setWebChromeClient(new WebChromeClient() {// 接口回调

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						if (newProgress == 100) {
							// Only message 1 is sent, so the progress bar keeps its layout
							// visibility until a page finishes.
							handler.sendEmptyMessage(1);
						}
						super.onProgressChanged(view, newProgress);
					}
				});
	}

	final void loadUrl(final WebView view, final String url) {

		// Posting queues the load on the view's UI thread, so callers may run on any thread.
		view.post(new Runnable() {
			public void run() {
				view.loadUrl(url);
			}
		});
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// 初始化一个反射资源类，绑定资源文件(传入)
		Resources resources = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		resR = new ReflectResource(resources, "com.valnoza.libs");
		// 动态load view
		final View fragment = resR.getResApkLayoutView(getActivity(), "fragment_web");
		center_progress = (ProgressBar) resR.getResApkWidgetView(fragment, "center_progress");
		title_tv = (TextView) resR.getResApkWidgetView(fragment, "title_tv");
		// Protocol "1" selects the payment agreement title, and any other value, null included,
		// selects the help center title.
		if ("1".equals(protocol)) {
			title_tv.setText("支付协议");
		} else {
			title_tv.setText("帮助中心");
		}
		close_iv = (ImageView) resR.getResApkWidgetView(fragment, "close_iv");
		close_iv.setImageDrawable(resR.getResApkDrawable("zsht_close"));
		close_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mywebview = (WebView) resR.getResApkWidgetView(fragment, "mywebview");
		// This must follow the mywebview lookup, since it configures that view, and must come
		// before sendRequest, since it creates conn.
		inits();
		sendRequest();
		return fragment;
	}

	private void sendRequest() {
		new Thread() {
			public void run() {
				super.run();
				// This is a blocking network call, kept off the UI thread; its outcome is stored
				// in the result field for the posted runnable.
				result = conn.serviceProtocol(verifi, paychannel, protocol);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The page loads only when a result exists and its code is "0000";
						// otherwise the WebView stays empty.
						if (result != null && "0000".equals(result.getCode())) {
							try {
								loadUrl(mywebview, result.getUrl());
							} catch (Exception e) {
								loadUrl(mywebview, result.getUrl());
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Handler() binds to the looper of the thread that constructs this fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				center_progress.setVisibility(View.VISIBLE);
				break;
			case 1:
				center_progress.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * This must be called before the dialog's view is created, because onCreateView and
	 * sendRequest read these fields.
	 */
	public void setData(Netable verifi, String paychannel, String protocol) {
		this.verifi = verifi;
		this.paychannel = paychannel;
		this.protocol = protocol;
	}
}
