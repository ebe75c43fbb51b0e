/*
 * Routes two broadcasts to the app's screens: JPush notification-opened events and the
 * showNotifyAction broadcast sent when the notification from ShowNotificationReceiver is tapped.
 * Each call first records in actIsTop whether the foreground task's top activity belongs to the
 * app's package, and reads the current user from MyApplication. When the app is not in front, both
 * paths open LoginingAct. When it is, an opened push is routed by the first key of its extra JSON,
 * and showNotifyAction opens settings or login depending on whether a user ID is present.
 */
package com.telvatia.doudian;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.telvatia.doudian.act.ext.ExtAct;
import com.telvatia.doudian.act.goods.GoodsDetailAct;
import com.telvatia.doudian.act.main.LoginingAct;
import com.telvatia.doudian.act.main.WebViewAct;
import com.telvatia.doudian.act.record.RecordAct;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.act.user.UserSettingNoticeAct;
import com.telvatia.doudian.act.user.UserSettingsAct;
import com.telvatia.doudian.act.user.UserSignInAct;
import com.telvatia.doudian.bean.UserBean;
import com.telvatia.doudian.util.UpdateManager;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Reset at the start of every onReceive so a value from an earlier broadcast never carries
     * into the next.
     */
    private boolean actIsTop = false;

    @Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        actIsTop = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; an empty list leaves actIsTop false, which sends both
        // paths to LoginingAct.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        if (rti.size() > 0
                && ("com.telvatia.doudian").equals(rti.get(0).topActivity
                        .getPackageName())) {
            actIsTop = true;
        }
        UserBean user = ((MyApplication) context
                .getApplicationContext()).getUseInfoVo();
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyJPushReceiver] onReceive - " + intent.getAction() 
                    + ", extras: " + printBundle(bundle));
            // Reports the open event to JPush with the message ID taken from the extras.
            JPushInterface.reportNotificationOpened(context,
                    bundle.getString(JPushInterface.EXTRA_MSG_ID));
            if (!actIsTop) {
                // 如果程序没有打开，点击进行激活程序
                Intent i = new Intent(context, LoginingAct.class);
                // Forwards all notification extras unchanged; FLAG_ACTIVITY_NEW_TASK is required
                // because a receiver's context is not an activity.
                i.putExtras(bundle);
                i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else { 
                // 如果程序运行，判断是否要跳转Act
                if(TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))){
                    Log.i(TAG, "This message has no Extra data");
                }else{
                    try {
                        JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                        Iterator<?> it = json.keys();
                        // Only the first key the iterator yields is used, and any further keys are
                        // ignored; for example {"LocalInterface":"notice"} opens
                        // UserSettingNoticeAct.
                        if(it.hasNext()){
                            String key = it.next().toString();
                            String value = json.optString(key);
                            Intent i = new Intent();
                            if(key.equals("webPage")){
                                i.setClass(context, WebViewAct.class);
                                i.putExtra("url", ""+value);
                                i.putExtra("barname", "逗点夺宝");
                            }else if(key.equals("versionUpdat")){
                                UpdateManager updateManger = new UpdateManager(context);
                                updateManger.checkUpdateInfo("main");
                                return;
                            }else if(key.equals("LocalInterface")){
                                if(value.equals("notice")){
                                    i.setClass(context, UserSettingNoticeAct.class);
                                }else if(value.contains("goodsDetail")){
                                    String goods_id;
                                    String stage_id;
                                    // The value must carry a query string:
                                    // goodsDetail?goods_id=5&stage_id=9 yields goods_id 5 and
                                    // stage_id 9, an absent parameter yields null, and a value
                                    // without ? opens nothing.
                                    if(value.contains("?")){
                                        Uri uri = Uri.parse(value);
                                        goods_id = uri.getQueryParameter("goods_id");
                                        stage_id = uri.getQueryParameter("stage_id");
                                    }else{
                                        return;
                                    }
                                    i.setClass(context, GoodsDetailAct.class);
                                    i.putExtra("current_goods_id", goods_id);
                                    i.putExtra("current_stage_id", stage_id);
                                }else if(value.equals("signIn")){
                                    i.setClass(context, UserSignInAct.class);
                                    // A user counts as logged in when the user object exists and
                                    // its ID is not blank; otherwise the target becomes
                                    // UserLoginAct. Here the act extra is the activity class
                                    // itself, not a string.
                                    if(user != null&& !user.getUserId().trim().equals("")){
                                        i.putExtra("act", UserSignInAct.class);
                                        i.putExtra("current_user_id", user.getUserId());
                                    }else{
                                        i.setClass(context, UserLoginAct.class);
                                    }
                                }else if(value.equals("share")){
                                    if(user != null&& !user.getUserId().trim().equals("")){
                                        i.setClass(context, RecordAct.class);
                                        i.putExtra("act", "yg_share_order_record");
                                        i.putExtra("current_user_id", user.getUserId());
                                    }else{
                                        i.setClass(context, UserLoginAct.class);
                                    }
                                }else if(value.equals("gift")){
                                    if(user != null && !user.getUserId().trim().equals("")){
                                        i.setClass(context, ExtAct.class);
                                        i.putExtra("act", "ext_user_gift");
                                        i.putExtra("current_user_id", user.getUserId());
                                    }else{
                                        i.setClass(context, UserLoginAct.class);
                                    }
                                }
                            }else if(key.equals("message")){
                                return;
                            }
                            // Reached with no target when the key is unknown or the LocalInterface
                            // value matches no case.
                            if(i.getComponent() == null){  // 未知的跳转
                                return;
                            }
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Get message extra JSON error!");
                    }
                }
            }
        }else if("showNotifyAction".equals(intent.getAction())){
            // The same logged-in test chooses between UserSettingsAct and UserLoginAct; when the
            // app is not in front it is started through LoginingAct instead.
            if (actIsTop) {
                Intent i = new Intent();
                if (user != null&& !user.getUserId().trim().equals("")) {
                    i.setClass(context, UserSettingsAct.class);
                }else{
                    i.setClass(context, UserLoginAct.class);
                }
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else{
                Intent i = new Intent(context, LoginingAct.class);
                i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
    
    /**
     * 解析逗点所需的Extra值
     * @param bundle
     * @return
     */
    private static String printBundle(Bundle bundle) {
        // Walks every key but appends only the JPush extra JSON entry; the result is empty when
        // that key is absent.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
