/*
 * Checks MainActivity against the "settings" preferences it shares with BatteryService.
 * "remind_enabled" sets the remind button's label and whether the service is started, and "volume"
 * sets the slider. Nothing is launched for real: the tests read the start, stop and activity
 * intents that Robolectric records.
 */
package com.jalvalin.batteryhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);

    private Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void screenOpensWithSavedSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button remind = activity.findViewById(R.id.bn_enable_remind);
        SeekBar volume = activity.findViewById(R.id.sb_volume);
        int max = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With no saved prefs, the button shows its off-state label.
        assertEquals("开启电量提醒", remind.getText().toString());
        assertEquals(max, volume.getMax());
        // With no saved volume, the slider starts at half the stream maximum by integer division.
        // For example, a maximum of 15 gives 7.
        assertEquals(max / 2, volume.getProgress());
        // Opening the screen with reminders off starts no service.
        assertNull(nextStartedService());

        // commit() writes at once, so the next activity reads both values when it opens.
        prefs.edit().putBoolean("remind_enabled", true).putInt("volume", 3).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("关闭电量提醒", ((Button) activity.findViewById(R.id.bn_enable_remind)).getText().toString());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.sb_volume)).getProgress());
        // With reminders saved as on, simply opening the screen starts the service again.
        assertEquals(BatteryService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void remindButtonStartsAndStopsService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button remind = activity.findViewById(R.id.bn_enable_remind);

        // Each click flips "remind_enabled", swaps the label, and then starts or stops
        // BatteryService to match.
        remind.performClick();
        assertTrue(prefs.getBoolean("remind_enabled", false));
        assertEquals("关闭电量提醒", remind.getText().toString());
        assertEquals(BatteryService.class.getName(), nextStartedService().getComponent().getClassName());

        remind.performClick();
        assertFalse(prefs.getBoolean("remind_enabled", true));
        assertEquals("开启电量提醒", remind.getText().toString());
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void volumeSliderSavesVolume() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SeekBar) activity.findViewById(R.id.sb_volume)).setProgress(2);
        assertEquals(2, prefs.getInt("volume", -1));
        assertEquals(2, SoundManager.mPlayVolume);
    }

    @Test
    public void autoStartGuideOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.bn_open_auto_boot).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The positive button launches a settings screen. Idling runs any work posted by the click
        // before the recorded intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings", started.getComponent().getPackageName());
        // The guide targets one specific settings activity class by its full name, not a generic
        // settings action.
        assertEquals("com.android.settings.Settings$AppAndNotificationDashboardActivity", started.getComponent().getClassName());
    }
}
