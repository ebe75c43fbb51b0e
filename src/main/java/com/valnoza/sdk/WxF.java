/*
 * Shows a QR code image, downloaded from the url passed to the constructor, next to the product
 * name and amount taken from verifi. onCreateView loads the "wx" layout and a popup layout from a
 * resource APK, and builds a PopupWindow that restores the fragment's opacity when dismissed. It
 * then runs init, which binds the widgets and starts getBitmap. getBitmap downloads and decodes
 * the image on a new thread and passes the Bitmap to mHandler, which sets the image and updates
 * the tip. A long press on the image starts Activity3.
 */
package com.valnoza.sdk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.T;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WxF extends Fragment {
	private ProgressDialog pd;
	private PopupWindow mPopupWindow;
	private RelativeLayout bankcard_rel;
	private Netable verifi;
	private String url;
	/**
	 * Public and static, so this value is shared by every instance and by any code that changes
	 * it.
	 */
	public static String paychannel = "100005";
	private ReflectResource resR;
	private TextView name_tv;
	private FragmentManager manager;
	private TextView tv_pay_money;
	ImageView imageView;
	Bitmap bitmap;
	private NetConnection conn;
	TextView tv_tip;
	private WebDialogF agree;

	/**
	 * verifi supplies the product name and amount shown in init, and url is the image address
	 * fetched by getBitmap.
	 */
	public WxF(Netable verifi, String url) {
		this.verifi = verifi;
		this.url = url;
	}

	/**
	 * The handler ignores msg.what and treats msg.obj as the Bitmap; if decodeStream returned
	 * null, the image is cleared while the tip still changes.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			imageView.setImageBitmap((Bitmap) msg.obj);
			tv_tip.setText("请长按图片识别二维码");
		};
	};

	private void getBitmap(final String url) {
		new Thread() {
			public void run() {
				try {
					URL myUrl = new URL(url);
					// This local conn hides the NetConnection field of the same name.
					HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();

					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// Runs off the main thread. Any failure, such as a bad URL or a network error,
					// leaves the image and tip as they are and shows 网络不给力.
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
					Message msg = new Message();
					msg.obj = bitmap;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						public void run() {
							// Posted through mHandler so that the message appears on the handler's
							// thread instead of the worker thread.
							T.show(imageView.getContext(), "网络不给力", Toast.LENGTH_LONG);
						}
					});
				}
			};
		}.start();
	}

	private void init(View view) {
		manager = getFragmentManager();
		agree = new WebDialogF();
		// Both timeouts are 60000, far longer than the dialog's 5000.
		conn = new NetConnection(getActivity(), 60000, 60000);
		bankcard_rel = (RelativeLayout) resR.getResApkWidgetView(view, "bankcard_rel");
		bankcard_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
		imageView = (ImageView) resR.getResApkWidgetView(view, "imageView");

		tv_tip = (TextView) resR.getResApkWidgetView(view, "tv_tip");
		// The download starts only after imageView and tv_tip are bound, because mHandler writes
		// to both.
		getBitmap(url);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity3.class);
				startActivity(intent);
				return true;
			}
		});
		tv_pay_money = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
		name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
		// verifi.getMerinfo() must be non-null here, or this line throws.
		name_tv.setText("商品名称:" + verifi.getMerinfo().getProductname());
		tv_pay_money.setText(verifi.getPaymoney());
		pd = new ProgressDialog(getActivity());
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		// Together with the next line, this keeps the back key and outside touches from dismissing
		// the dialog.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// 初始化一个反射资源类，绑定资源文件(传入)
		Resources resources = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		// resR must be set before init runs, since init looks up every widget through it.
		resR = new ReflectResource(resources, "com.valnoza.libs");
		// 动态load view
		final View fragment = resR.getResApkLayoutView(getActivity(), "wx");

		View popupWindow = resR.getResApkLayoutView(getActivity(), "popupwindow");

		// 初始化PopupWindow
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Giving the popup a background drawable, even one built from a null bitmap, lets outside
		// touches dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));// 设置背景
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@SuppressLint("NewApi")
			@Override
			public void onDismiss() {
				// Restores the fragment to full opacity when the popup closes.
				fragment.setAlpha(1.0f);
			}
		});
		init(fragment);
		return fragment;
	}
}
