/*
 * Watches battery broadcasts and plays a sound cue when charging begins, at selected charge
 * percentages while charging, when charging stops and when the battery reports full. The receiver
 * keeps three fields across broadcasts, so each cue fires on a change of state rather than on
 * every broadcast. onCreate loads the saved volume into SoundManager's shared static before it
 * creates the player and registers the receiver. onDestroy unregisters the receiver and releases
 * the player.
 */
package com.jalvalin.batteryhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

public class BatteryService extends BaseService {

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            int status = intent.getIntExtra("status", -1);
            // Percent uses integer division, so level 183 of scale 200 gives 91. A missing or zero
            // scale yields -1 rather than dividing by zero.
            int batteryLevel = (level >= 0 && scale > 0) ? (level * 100 / scale) : -1;
            Log.i("wadq", "status=" + status + ",level=" + batteryLevel);
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    // The first charging broadcast after start, or after a discharge, only plays
                    // the start cue and seeds mBatteryLevel from the capacity property.
                    // ACTION_BATTERY_CHANGED is sticky, so this also fires right after
                    // registration if the phone is already charging.
                    if (!mChargingStatus) {
                        mChargingStatus = true;
                        BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
                        mBatteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        mSoundManager.play(R.raw.battery_start);
                    } else if (batteryLevel != mBatteryLevel) {
                        mBatteryLevel = batteryLevel;
                        switch (mBatteryLevel) {
                            case 50:
                                mSoundManager.play(R.raw.battery_50);
                                break;
                            case 60:
                                mSoundManager.play(R.raw.battery_60);
                                break;
                            case 70:
                                mSoundManager.play(R.raw.battery_70);
                                break;
                            case 80:
                                mSoundManager.play(R.raw.battery_80);
                                break;
                            case 90:
                                mSoundManager.play(R.raw.battery_90);
                                break;
                            case 95:
                                mSoundManager.play(R.raw.battery_95);
                                break;
                        }
                    }
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    // Other statuses, such as not-charging, match no case and leave
                    // mChargingStatus unchanged.
                    if (mChargingStatus) {
                        mChargingStatus = false;
                        mSoundManager.play(R.raw.battery_end);
                    }
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    if (!mFullStatus)
                        mSoundManager.play(R.raw.battery_100);
                    break;
            }
            // This is set after the switch, so the full cue plays once on entering the full state
            // and plays again only after a non-full broadcast has cleared this flag.
            mFullStatus = status == BatteryManager.BATTERY_STATUS_FULL;
        }
    };
    private SoundManager mSoundManager;
    private boolean mChargingStatus;
    private boolean mFullStatus;
    private int mBatteryLevel;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The default is half the music stream's maximum, which matches the seek-bar default in
        // MainActivity.
        SoundManager.mPlayVolume = prefs.getInt("volume", getMaxVolume(AudioManager.STREAM_MUSIC) / 2);
        mSoundManager = new SoundManager(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryReceiver, filter);
    }

    public int getMaxVolume(int streamType) {
        try {
            AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            return audioMgr.getStreamMaxVolume(streamType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBatteryReceiver);
        mSoundManager.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so the service is only started and stopped.
        return null;
    }
}
