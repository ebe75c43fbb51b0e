/*
 * Shows a payment page as a Fragment: the product name and amount come from the Netable given to
 * the constructor, and an image is downloaded from url. onCreateView loads the "ali" and
 * "popupwindow" layouts from the resource APK, builds a popup that makes the page fully opaque
 * again when it closes, then calls init. init finds the views, starts the download on a worker
 * thread and makes a long press on the image open Activity1. The worker hands the bitmap back
 * through mHandler, which updates imageView and tv_tip.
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
import android.view.View.OnLongClickListener;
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

public class AliF extends Fragment {
	/**
	 * Assigned in onCreateView before init runs; every view and drawable lookup in this fragment
	 * goes through it.
	 */
	private ReflectResource resR;
	private RelativeLayout bankcard_rel;
	private TextView name_tv;
	private ProgressDialog pd;
	private PopupWindow mPopupWindow;
	private TextView tv_pay_money;
	private String url;
	ImageView imageView;
	Bitmap bitmap;
	
	private WebDialogF agree;
	private FragmentManager manager;
	private NetConnection conn;
	private Netable verifi;
	/**
	 * Public and static, so one value is shared by every instance and can be read from outside
	 * without a fragment.
	 */
	public static String paychannel = "100006";

	/**
	 * verifi supplies the product name and amount that init reads, and url is the address
	 * getBitmap downloads.
	 */
	public AliF(Netable verifi,String url) {
		this.verifi=verifi;
		this.url=url;
	}
	
	/**
	 * Created without a Looper argument, it runs on the looper of the thread that creates the
	 * fragment, so the view updates below happen there and not on the download thread.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap=(Bitmap) msg.obj;
			imageView.setImageBitmap(bitmap);
			// The tip asks the user to long-press the image to recognise the QR code, and it is
			// set only after an image arrives.
			tv_tip.setText("请长按图片识别二维码");
		}
	};
	

	/**
	 * The HTTP read runs on a new thread because Android forbids network access on the main
	 * thread. The result is written to the bitmap field and also sent in the message.
	 */
	private void getBitmap(final String path) {
		
		new Thread(){
			public void run() {
				try {
					//根据地址创建URL
					URL url=new URL(path);
					//根据URL创建链接
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					//允许从该连接读取数据
					connection.setDoInput(true);
					//进行连接
					connection.connect();
					//接受二进制流文件，所以用InputStream
					InputStream inputStream = connection.getInputStream();
					//根据InputStream对象生成bitmap
					bitmap = BitmapFactory.decodeStream(inputStream);
					//关闭输入流
					inputStream.close();
					connection.disconnect();
					
					// Any exception skips this send, so the image and tip stay unchanged when the
					// download fails, and 网络不给力 is shown.
					Message msg=new Message();
					// BitmapFactory.decodeStream returns null when the bytes are not a decodable
					// image, so a null can be sent here and setImageBitmap(null) then clears the
					// view.
					msg.obj=bitmap;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// The failure toast is posted through mHandler so it runs on the handler's
					// thread instead of the worker thread.
					mHandler.post(new Runnable() {
						public void run() {
							T.show(imageView.getContext(), "网络不给力", Toast.LENGTH_LONG);
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Needs resR from onCreateView. imageView and tv_tip are assigned before getBitmap starts,
	 * because the handler writes to both once the download finishes.
	 */
	private void init(final View view) {
		manager = getFragmentManager();
		agree = new WebDialogF();
		conn = new NetConnection(getActivity(), 60000, 60000);
		bankcard_rel = (RelativeLayout) resR.getResApkWidgetView(view, "bankcard_rel");
		bankcard_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
		
		imageView=(ImageView)resR.getResApkWidgetView(view, "imageView");
		tv_tip=(TextView)resR.getResApkWidgetView(view, "tv_tip");
		getBitmap(url);
		
		imageView.setOnLongClickListener(new OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), Activity1.class);
				startActivity(intent);
				return true;
			}
		});
		
		tv_pay_money = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
		name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
		
		
		// verifi.getMerinfo() must not be null here; the label prefix means "product name".
		name_tv.setText("商品名称:" + verifi.getMerinfo().getProductname());
		// The amount from verifi is shown as is, with no prefix or formatting.
		tv_pay_money.setText(verifi.getPaymoney());

		
		
		// The dialog can't be dismissed with Back or by touching outside it, so only code can
		// close it.
		pd = new ProgressDialog(getActivity());
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
	}
	TextView tv_tip;
	@SuppressLint("NewApi")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Views come from the separate resource APK and not from inflater, so the layout names
		// must exist in that APK's "com.valnoza.libs" package.
		Resources otherRes = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);//参1：当前activity实例，参2：要获取的资源apk
		resR = new ReflectResource(otherRes,"com.valnoza.libs");//第二个参数是资源apk的包名
		final View view=resR.getResApkLayoutView(getActivity(), "ali");//第二个参数是当前页面的layout资源名
		View view2 =resR.getResApkLayoutView(getActivity(), "popupwindow");
		// The fourth argument makes the popup focusable, so it takes key and touch focus while it
		// is shown.
		mPopupWindow=new PopupWindow(view2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// The popup is given a background, even one built from a null bitmap, because PopupWindow
		// dismisses on outside touches only when it has one on older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// view is final so this listener can capture it; each dismissal resets the page to
				// full opacity.
				view.setAlpha(1.0f);
			}
		});
		
		// init runs after the popup is built and before the view is returned, so all listeners and
		// the download are in place when the fragment is first shown.
		init(view);
		

		return view;
	}
	

}
