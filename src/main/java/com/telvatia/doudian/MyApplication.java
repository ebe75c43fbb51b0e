/*
 * Process-wide state holder. At startup it builds the shared Protocol and DialogGetter and records
 * the screen width. It keeps the logged-in user, an in-memory cache of server responses keyed by
 * short URL, and the cart and recommended goods lists. Activities and fragments reach it through
 * getApplication, and Protocol reads and writes the response cache through it. Toasts are posted
 * to the main thread, so any thread can report.
 */
package com.telvatia.doudian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.bean.UserBean;
import com.telvatia.doudian.bean.YgGoodsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyApplication extends com.valnoza.sdk.util.MyApplication {
    private Protocol protocol;
    private DialogGetter dialogGetter;
    private UserBean useInfoVo;
    /** 协议缓存: 短地址 -> 返回的json */
    private HashMap<String, JSONObject> protocolContent = new HashMap<String, JSONObject>();
    /** 购物车中的商品 */
    private List<YgGoodsBean> cart_goods_list = new ArrayList<YgGoodsBean>();
    /** 猜你喜欢的商品 */
    private List<YgGoodsBean> like_goods_list = new ArrayList<YgGoodsBean>();
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read here so GlobalConfig.mWinwidth is set before any activity starts.
        GlobalConfig.mWinwidth = getResources().getDisplayMetrics().widthPixels;
        // Bound to the main looper so showToastInfo can be called from worker threads.
        handler = new Handler(Looper.getMainLooper());
        protocol = new Protocol(this);
        dialogGetter = new DialogGetter();
    }

    public SharedPreferences getPreferences() {
        // Every call opens the same private preferences file named by GlobalConfig.APP, which is
        // where saveLogin writes uid, token and account.
        return getSharedPreferences(GlobalConfig.APP, Context.MODE_PRIVATE);
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public DialogGetter getDialogGetter() {
        return dialogGetter;
    }

    public UserBean getUseInfoVo() {
        return useInfoVo;
    }

    public void setUseInfoVo(UserBean useInfoVo) {
        this.useInfoVo = useInfoVo;
    }

    public JSONObject getProtocolContent(String url) {
        return protocolContent.get(url);
    }

    public void setProtocolContent(String url, JSONObject json) {
        if (json == null) {
            // A null json removes the entry, which Protocol.reinitialize relies on to clear each
            // endpoint.
            protocolContent.remove(url);
        } else {
            protocolContent.put(url, json);
        }
    }

    /** 提示信息，可在任意线程中调用 */
    public void showToastInfo(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the live list itself, so changes callers make are what getCartCount counts.
     */
    public List<YgGoodsBean> getCart_goods_list() {
        return cart_goods_list;
    }

    /**
     * 购物车数量
     * 
     * @param isGoodsKinds true：商品种数，false：总人次
     */
    public int getCartCount(boolean isGoodsKinds) {
        if (isGoodsKinds) {
            // Kinds are distinct goods_id and goods_stage pairs: entries (1,5), (1,5) and (2,5)
            // give 2 kinds but a total of 3.
            ArrayList<String> kinds = new ArrayList<String>();
            for (YgGoodsBean bean : cart_goods_list) {
                if (!kinds.contains(bean.getGoods_id() + "_" + bean.getGoods_stage())) {
                    kinds.add(bean.getGoods_id() + "_" + bean.getGoods_stage());
                }
            }
            return kinds.size();
        }
        return cart_goods_list.size();
    }

    public List<YgGoodsBean> getLike_goods_list() {
        return like_goods_list;
    }

    /** 登录已失效(或未登录): 提示并可去登录 */
    public void showOverdueDialog(final Context context) {
        // The dialog is not cancelable, so the user must choose. Both buttons finish the calling
        // activity, and the login button first starts UserLoginAct with select set to user.
        new AlertDialog.Builder(context).setTitle("提示").setMessage("登录已失效，请重新登录")
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, UserLoginAct.class);
                        intent.putExtra("select", "user");
                        context.startActivity(intent);
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }).show();
    }

    /** 发送开启通知提醒的通知 */
    public void sendNotify(Context context) {
        // An explicit intent, so only ShowNotificationReceiver receives this broadcast.
        context.sendBroadcast(new Intent(context, ShowNotificationReceiver.class));
    }
}
