/*
 * Shows and removes a persistent notification whose tap reopens the app's entry activity.
 * showNotifyOngoing builds an ongoing, non-auto-cancelling notification and posts it under
 * notifyID. cancelNotifyOngoing removes that ID, or every notification of the app when the ID is
 * negative. On Android O and later, both paths create the channel from channelID and channelName
 * before use. Creating a channel whose ID already exists updates it rather than adding a second
 * one.
 */
package com.ba.keepalivesuit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotifyManager {
    /**
     * Posting again with the same notifyID replaces the notification already shown under that ID.
     */
    public static void showNotifyOngoing(Context ctx, String channelID, String channelName,
                                         int notifyID, String tickerText, String contentTitle, String contentText) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyID, getNotificationBuilder(ctx, channelID, channelName, tickerText,
                contentTitle, contentText) .build());
    }

    public static void cancelNotifyOngoing(Context ctx, String channelID, String channelName, int notifyID) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // A negative ID means cancel all, e.g. -1 clears every notification this app posted, while
        // 0 cancels only ID 0.
        if (notifyID >= 0) {
            notificationManager.cancel(notifyID);
        } else {
            notificationManager.cancelAll();
        }
    }

    /**
     * From Android 12 a PendingIntent must declare its mutability, so IMMUTABLE is returned there
     * and UPDATE_CURRENT below it.
     */
    private static int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// Android 12 以上
            return PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    private static Notification.Builder getNotificationBuilder(Context ctx, String channelID, String channelName,
                                                               String tickerText, String contentTitle, String contentText) {
        // The intent opens the entry activity by class name and carries the BaKeepaliveSuit extra
        // as a marker of where it came from.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setClassName(ctx.getPackageName(), "io.dcloud.PandoraEntry");
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking a new
        // instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("BaKeepaliveSuit", "BaKeepaliveSuit");
        // Flag:
        // FLAG_CANCEL_CURRENT: 若该PendingIntent存在，则取消之前的，新建一个；
        // FLAG_UPDATE_CURRENT: 若该PendingIntent存在，则复用；
        // FLAG_ONE_SHOT: 此PendingIntent触发一次就丢弃；
        // FLAG_NO_CREATE: 若该PendingIntent不存在，则返回空；
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 1, notificationIntent, getPendingIntentFlags());

        // Ongoing with auto-cancel off, the notification is marked ongoing and is not removed when
        // tapped, staying until cancelNotifyOngoing removes it.
        Notification.Builder builder = new Notification.Builder(ctx.getApplicationContext())
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ba_keepalive_icon)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(false)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis()); // 通知栏显示时间设为当前时间
        // Channels and setChannelId exist only from Android O, so older versions post without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelID);
        }
        return builder;
    }
}
