/*
 * Posts a status-bar notification that opens MainActivity when tapped. The constructor prepares
 * one builder with auto-cancel, the app icon, the app name as title and a pending intent to
 * MainActivity, and sendNotification() builds a fresh notification from it on every call. The
 * static sendNotification(Context, String) builds a separate notification with fixed test texts
 * and an intent with no target. cancel(id) removes whichever notification was posted under that
 * id.
 */
package com.lemon.coolchat.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.MainActivity;

/**
 * 通知栏管理
 */
public class NoticeManager {

    /**
     * Held for the object's lifetime so that notify and cancel go through the same system service.
     */
    private NotificationManager mNotificationManager;
    /**
     * Configured once in the constructor; later sendNotification() calls reuse these settings
     * unchanged.
     */
    private NotificationCompat.Builder mBuilder;
    private Context context;

    public NoticeManager(Context context) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification from the bar as soon as the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.app_logo);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        // The pending intent is created once here, so every notification from this instance opens
        // MainActivity with the same extra.
        mBuilder.setContentIntent(getDefalutIntent(PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Wraps an explicit MainActivity intent in an activity PendingIntent with request code 1. The
     * system treats pending intents with the same request code and an equal intent (extras not
     * compared) as the same one.
     */
    private PendingIntent getDefalutIntent(int flags) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("aa", "flat");

        return PendingIntent.getActivity(context, 1, intent, flags);
    }

    /**
     * 测试方法 发送通知
     *
     * @param context
     */
    public static void sendNotification(Context context, String tickerString) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent();
        // Uses request code 1 like getDefalutIntent, but the intent here names no component, so
        // the two do not compare equal.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle("测试标题");
        builder.setContentText("测试内容");
        builder.setContentIntent(contentIntent);//意图
        builder.setTicker("测试通知来啦");
        builder.setWhen(System.currentTimeMillis());  //通知产生的时间
        builder.setPriority(0);
        builder.setAutoCancel(true);
        builder.setDefaults(2);
        builder.setSmallIcon(R.mipmap.app_logo);//设置通知小图标
        // Posts under id 1, so each call replaces any notification already shown with that id.
        nm.notify(1, builder.build());
    }

    /**
     * 根据提供的notificationId取消通知
     */
    public void cancel(int id) {
        // Removes the notification with this id, whether the static method or an instance posted
        // it; an id with nothing shown has no effect.
        mNotificationManager.cancel(id);
    }

    /**
     * 发送通知
     */
    public void sendNotification() {
        // Uses id 1, the same as the static sender, so cancel(1) removes either.
        mNotificationManager.notify(1, mBuilder.build());
    }

}
