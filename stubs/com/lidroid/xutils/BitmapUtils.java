// Stand-in for xUtils' BitmapUtils (no registry serves it), written from its caller MainGoodsClassFragment.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片显示：先显示加载中图片，在工作线程下载并解码，回到主线程设置；失败时显示失败图片。
 * 不做磁盘缓存。
 */
public class BitmapUtils {
	private Handler handler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
	}

	/**
	 * This stub ignores the flag and keeps no cache at all, so each display call downloads again,
	 * unlike xUtils BitmapUtils, which caches bitmaps in memory and can cache them on disk.
	 */
	public void configDiskCacheEnabled(boolean enabled) {
		// 这里本来就不做磁盘缓存
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void display(final ImageView imageView, final String url) {
		// 列表里的 ImageView 会被复用，只有最后一次要求的地址才设置到它上面
		imageView.setTag(url);
		imageView.setImageResource(loadingImage);
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
				} catch (Exception e) {
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							imageView.setImageResource(loadFailedImage);
						}
					}
				});
			}
		}.start();
	}
}
