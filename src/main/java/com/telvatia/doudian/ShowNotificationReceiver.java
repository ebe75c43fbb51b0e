/*
 * Posts a notification asking the user to turn on notifications; tapping it broadcasts
 * showNotifyAction to MyJPushReceiver, which then opens settings, login or LoginingAct.
 */
package com.telvatia.doudian;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShowNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent received) {

        Intent intent = new Intent(context, MyJPushReceiver.class);
        intent.setAction("showNotifyAction");

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        NotificationManager manage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling this again with the same channel ID does not add a second channel.
        manage.createNotificationChannel(new NotificationChannel("doudian", "逗点夺宝", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, "doudian")
                .setSmallIcon(R.drawable.icon)
                .setTicker("逗点夺宝")
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("点击开启").setContentText("获取最新消息，建议您开启通知提醒").setContentIntent(pendingIntent)
                .build();
        // The fixed ID 2 means a repeat broadcast replaces the earlier notification instead of
        // adding another.
        manage.notify(2, notification);
    }

}
