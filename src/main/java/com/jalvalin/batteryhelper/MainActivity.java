/*
 * Settings screen that turns battery reminders on or off and sets the cue volume. The reminder
 * flag and the volume are stored in the same "settings" preferences that BatteryService and
 * BootReceiver read, and the service is started or stopped to match the flag. A second button
 * shows a dialog asking the user to allow auto-start and background activity, then opens system
 * settings.
 */
package com.jalvalin.batteryhelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Mirrors the stored remind_enabled flag, and onClick flips both together.
     */
    private boolean isRemindEnabled;
    private Button bn_enable_remind;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bn_enable_remind = findViewById(R.id.bn_enable_remind);
        findViewById(R.id.bn_open_auto_boot).setOnClickListener(this);
        bn_enable_remind.setOnClickListener(this);
        mPrefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        isRemindEnabled = mPrefs.getBoolean("remind_enabled", false);
        // Requests a service start on every launch while reminders are enabled.
        if (isRemindEnabled) {
            BaseService.start(getApplicationContext(), BatteryService.class);
        }
        updateStatus();
        SeekBar seekBar = findViewById(R.id.sb_volume);
        int max = getMaxVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(max);
        // The bar spans 0 to the music stream maximum and falls back to half of that when no
        // volume is saved, the same default BatteryService uses.
        seekBar.setProgress(mPrefs.getInt("volume", max / 2));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change is saved and also written to SoundManager's static volume, so the
                // next cue played in this process uses it without a restart.
                mPrefs.edit().putInt("volume", progress).apply();
                SoundManager.mPlayVolume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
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

    private void updateStatus() {
        // The label names the action a click will take: turning reminders off when they are on,
        // and on when they are off.
        if (isRemindEnabled) {
            bn_enable_remind.setText("关闭电量提醒");
        } else {
            bn_enable_remind.setText("开启电量提醒");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_enable_remind:
                isRemindEnabled = !isRemindEnabled;
                // The flag is saved before the service is started or stopped, so later launches
                // and BootReceiver see the same state.
                mPrefs.edit().putBoolean("remind_enabled", isRemindEnabled).apply();
                updateStatus();
                if (isRemindEnabled) {
                    BaseService.start(getApplicationContext(), BatteryService.class);
                } else {
                    BaseService.stop(getApplicationContext(), BatteryService.class);
                }
                break;
            case R.id.bn_open_auto_boot:
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("请打开【应用管理】或【应用启动管理】，开启应用【允许自启动】和【允许后台活动】开关。")
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openPerm();
                            }
                        }).create().show();
                break;
        }
    }

    private void openPerm() {
        Intent intent = new Intent();
        // Targets one Settings activity by class name. Where the device lacks it, startActivity
        // throws, and the catch opens the general settings screen instead.
        intent.setClassName("com.android.settings", "com.android.settings.Settings$AppAndNotificationDashboardActivity");
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent2 = new Intent();
            intent2.setAction(android.provider.Settings.ACTION_SETTINGS);
            startActivity(intent2);
        }
    }
}
