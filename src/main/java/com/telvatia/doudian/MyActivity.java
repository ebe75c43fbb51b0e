/*
 * Base activity that caches the MyApplication instance in onCreate. It owns a lazily created
 * progress dialog, which subclasses and fragments show and hide. It can also animate a drawable
 * between two window positions in a temporary ImageView that removes itself when the animation
 * ends.
 */
package com.telvatia.doudian;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 所有界面的基类
 */
public class MyActivity extends FragmentActivity {
    public MyApplication myApp;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myApp is null until this runs, so subclasses must call super.onCreate before using it.
        myApp = (MyApplication) getApplication();
    }

    /** 显示加载框 */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
        }
        // Skipping show while finishing avoids attaching a dialog to a window that is going away;
        // repeated calls while the dialog is already showing do nothing.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    /** 隐藏加载框 */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 图片从 start_location 飞到 end_location (窗口坐标)
     */
    public void doAnim(Drawable drawable, int[] start_location, int[] end_location) {
        final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        final ImageView iv = new ImageView(this);
        iv.setImageDrawable(drawable);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The decor view is a FrameLayout, so these margins place the image at the start point in
        // window coordinates.
        lp.leftMargin = start_location[0];
        lp.topMargin = start_location[1];
        rootView.addView(iv, lp);
        // Offsets are relative to the start, e.g. start (100,200) and end (300,50) move the image
        // 200 right and 150 up over 800 ms.
        TranslateAnimation anim = new TranslateAnimation(0, end_location[0] - start_location[0], 0,
                end_location[1] - start_location[1]);
        anim.setDuration(800);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done inside the animation callback, because that
                // callback runs while the view tree is being drawn.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(iv);
                    }
                });
            }
        });
        iv.startAnimation(anim);
    }
}
