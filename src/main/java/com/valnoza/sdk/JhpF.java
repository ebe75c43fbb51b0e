/*
 * Shows a wallet payment page whose layout, widgets and drawables all come from a separate
 * resource APK through ReflectResource. init fills in the product name and amount from the Netable
 * and starts downloading two images from url1 and url2. The download thread sends both bitmaps as
 * one Image to mHandler. The handler shrinks the first bitmap, paints it on a white square centred
 * on the second, and shows the result. onCreateView must set resR and mPopupWindow before it calls
 * init, because init and its long-press listener use both.
 */
package com.valnoza.sdk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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
import com.valnoza.sdk.entities.Image;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.T;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 名称:钱包 <br>
 */
public class JhpF extends Fragment {
	private RelativeLayout bankcard_rel;
	private NetConnection conn;
	/**
	 * Static, so PayActivity can read it as the channel when the help button is pressed on this
	 * page.
	 */
	public static String paychannel = "100022";
	private WebDialogF agree;
	private Netable verifi;
	ImageView imageView;
	PopupWindow mPopupWindow;
	private TextView tv_pay_money;
	private TextView name_tv;
	private TextView tv_tip;
	private FragmentManager manager;
	private ProgressDialog pd;
	private ReflectResource resR;
	private String url1;
	private String url2;

	/**
	 * Only stores its arguments; nothing is read until onCreateView calls init.
	 */
	public JhpF(Netable verifi, String url1, String url2) {
		this.verifi = verifi;
		this.url1 = url1;
		this.url2 = url2;
	}

	/**
	 * A Handler built with no Looper is bound to the thread that creates the fragment, so
	 * handleMessage runs there rather than on the download thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The only message sent is from getBitmap. Both bitmaps in it are mutable ARGB_8888
			// copies, and Canvas needs the background to be mutable.
			Image image = (Image) msg.obj;
			Bitmap qrBitmap = image.getBitmap1();
			Matrix matrix = new Matrix();
			// The bitmap is scaled to a tenth on each axis, so a 1000x1000 image becomes 100x100.
			matrix.postScale(0.1f, 0.1f);
			Bitmap smallQr = Bitmap.createBitmap(qrBitmap, 0, 0, qrBitmap.getWidth(),
					qrBitmap.getHeight(), matrix, true);
			Bitmap background = image.getBitmap2();
			Canvas canvas = new Canvas(background);
			canvas.drawBitmap(background, 0, 0, null);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Style.FILL);
			// 在背景图中央画白底,再把缩小后的图片画在上面
			canvas.drawRect((background.getWidth() / 2 - smallQr.getWidth() / 2), background
					.getHeight()
					/ 2 - smallQr.getHeight() / 2,
					background.getWidth()
							/ 2
							+ smallQr.getWidth()
							/ 2, background.getHeight() / 2 + smallQr.getHeight() / 2, paint);
			// The top-left corner matches the rectangle's. For a 720x1280 background and a 100x100
			// image, both start at (310, 590) and the rectangle ends at (410, 690). Integer
			// halving drops a pixel for odd sizes: a 101-wide image spans 310 to 411 while the
			// rectangle stops at 410.
			canvas.drawBitmap(smallQr, (background.getWidth() / 2 - smallQr.getWidth() / 2), background
					.getHeight()
					/ 2 - smallQr.getHeight() / 2, null);
			// The background bitmap is drawn on in place and then shown; no new bitmap is made.
			imageView.setImageBitmap(background);
		}
	};

	/**
	 * Downloads both images on a new thread and posts them together in one message. On any failure
	 * no message is sent, imageView stays empty and 网络不给力 is shown.
	 */
	private void getBitmap(final String qr, final String bk) {
		// Network access on the main thread throws NetworkOnMainThreadException, so both downloads
		// run here.
		new Thread() {
			@Override
			public void run() {
				try {
					Bitmap qrBitmap = null;
					Bitmap background = null;
					// 从网络获取图片
					URL url = new URL(qr);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream returns null for data it cannot decode, so copy throws and the
					// catch below shows the toast.
					qrBitmap = BitmapFactory.decodeStream(is).copy(
							Bitmap.Config.ARGB_8888, true);
					is.close();
					conn.disconnect();
					// 从网络获取图片
					url = new URL(bk);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					background = BitmapFactory.decodeStream(is).copy(
							Bitmap.Config.ARGB_8888, true);
					is.close();
					conn.disconnect();
					// Both bitmaps go in a single message, so the handler never sees one without
					// the other.
					Message msg = new Message();
					msg.obj = new Image(qrBitmap, background);
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// The toast is posted through mHandler so that it is shown on the handler's
					// thread, not on this worker.
					mHandler.post(new Runnable() {
						public void run() {
							T.show(imageView.getContext(), "网络不给力", Toast.LENGTH_LONG);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Reads resR and mPopupWindow, so it must run after onCreateView has set them.
	 */
	private void init(View view) {
		manager = getFragmentManager();
		agree = new WebDialogF();
		conn = new NetConnection(getActivity(), 60 * 1000, 60 * 1000);
		bankcard_rel = (RelativeLayout) resR.getResApkWidgetView(view, "bankcard_rel");
		bankcard_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));

		imageView = (ImageView) resR.getResApkWidgetView(view, "imageView");
		tv_tip = (TextView) resR.getResApkWidgetView(view, "tv_tip");
		// The download starts before the texts and the listener are set. Its result arrives later
		// through the handler's queue.
		getBitmap(url1, url2);
		tv_tip.setText("请长按图片识别二维码");
		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View v) {
				// view is the root passed to init. Pressing dims it to 0.3, and the popup's
				// dismiss listener sets it back to 1.
				view.setAlpha(0.3f);
				// The popup is anchored below the pressed image. Returning true consumes the long
				// press, so no click follows.
				mPopupWindow.showAsDropDown(v);
				return true;
			}
		});
		tv_pay_money = (TextView) resR.getResApkWidgetView(view, "tv_pay_money");
		name_tv = (TextView) resR.getResApkWidgetView(view, "name_tv");
		// verifi.getMerinfo() must not be null, or init throws here.
		name_tv.setText("商品名称:" + verifi.getMerinfo().getProductname());

		tv_pay_money.setText(verifi.getPaymoney());
		pd = new ProgressDialog(getActivity());
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		// Neither the back key nor an outside touch can close the dialog; it closes only from
		// code.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Resources are loaded from the APK named by DataManager.ResAPK, and names are resolved in
		// the com.valnoza.libs package.
		Resources otherRes = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		resR = new ReflectResource(otherRes, "com.valnoza.libs");
		View view = resR.getResApkLayoutView(getActivity(), "jhp");
		View poplayout = resR.getResApkLayoutView(getActivity(), "popupwindow");
		// The last argument makes the popup focusable, so it takes the back key and outside taps.
		mPopupWindow = new PopupWindow(poplayout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// An empty drawable still counts as a background. On older Android versions, a PopupWindow
		// closes on an outside touch or the back key only when a background is set.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				view.setAlpha(1);
			}
		});
		// Runs last, because init's long-press listener uses mPopupWindow.
		init(view);
		return view;
	}
}
