/*
 * Base fragment that fetches the MyApplication instance when attached; myApp stays null until
 * onAttach runs.
 */
package com.telvatia.doudian;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类
 */
public class MyFragment extends Fragment {
    public MyApplication myApp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myApp = (MyApplication) activity.getApplication();
    }
}
