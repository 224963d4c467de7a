/*
 * Gives each subclass a shared way to run as a foreground service. start() uses
 * startForegroundService on Android O and later and startService before that, and stop() stops the
 * service with an explicit intent. onCreate registers a low-importance notification channel on O
 * and later, where notifications need one, and then calls startForeground. A service started
 * through the O path must do this soon after it starts.
 */
package com.jalvalin.batteryhelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public abstract class BaseService extends Service {

    private static final String CHANNEL_ID = "service";

    public static void start(Context context, Class<?> service) {
        Intent intent = new Intent(context, service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context, Class<?> service) {
        context.stopService(new Intent(context, service));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The notification id is fixed at 1, so every subclass posts under the same id. The
        // notification is ongoing, so it stays shown while the service runs.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(android.R.drawable.ic_lock_idle_charging)
                .setOngoing(true)
                .build());
    }
}
