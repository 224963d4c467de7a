/*
 * Application subclass whose onCreate adds nothing to the platform default.
 */
package com.jalvalin.batteryhelper;

import android.app.Application;

public class MainApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
