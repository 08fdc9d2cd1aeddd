/*
 * Builds and posts a notification from the intent's id, title and message extras. On Android O and
 * later it first creates the channel and ties the builder to it; older versions use the builder
 * without a channel.
 */
package com.garnevo.marveltsumtsum;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.cocos2dx.cpp.AppActivity;

/**
 * Shows the local notification that GameJniUtilImpl's alarm carries. The notification id is the
 * alarm slot, so a slot that fires again replaces its old notification; a tap opens the game.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0, so all such alarms share one notification.
        int id = intent.getIntExtra("notification_id", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The title doubles as the channel's user-visible name; creating a channel whose id
            // already exists only updates it.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The id is also the request code, so each slot keeps its own pending intent, and
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, AppActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(open);
        nm.notify(id, builder.build());
    }
}
