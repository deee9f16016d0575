/*
 * Runs as a started service that posts an ongoing, low-importance notification and calls
 * startForeground with it. The notification text comes from the "inputExtra" string of the
 * starting Intent. The service offers no binding.
 */
package com.evlevan.dot.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.evlevan.dot.R;

/**
 * Keeps the app in the foreground while a voice or video call runs.
 */
public class MyService extends Service {
    private static final String CHANNEL_ID = "CallServiceChannel";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the Intent is null, the guard leaves the text null and the notification shows only
        // the title.
        String input = intent != null ? intent.getStringExtra("inputExtra") : null;
        // On Android 8.0 and later a notification needs an existing channel, so the channel is
        // created before the notification is built. Creating a channel whose id already exists
        // does not add a second one.
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(input)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        // With START_NOT_STICKY, if the process is killed the service is not recreated until it is
        // started again.
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Calls",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
