package com.telvatia.doudian;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShowNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1) {

        Intent intent = new Intent(context, MyJPushReceiver.class);
        intent.setAction("showNotifyAction");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.tickerText = "逗点夺宝";
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.setLatestEventInfo(context, "点击开启", "获取最新消息，建议您开启通知提醒", pendingIntent);
        NotificationManager manage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manage.notify(2, notification);
    }

}
