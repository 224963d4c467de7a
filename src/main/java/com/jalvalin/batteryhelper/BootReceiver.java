/*
 * Starts BatteryService on any broadcast it receives, but only when the saved remind_enabled flag
 * is true. The flag defaults to false, so nothing starts until reminders have been switched on in
 * MainActivity.
 */
package com.jalvalin.batteryhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean isEnabled = prefs.getBoolean("remind_enabled", false);
        if (isEnabled) {
            BaseService.start(context.getApplicationContext(), BatteryService.class);
        }
    }
}
