/*
 * Drives BatteryService under Robolectric by sending ACTION_BATTERY_CHANGED broadcasts, then
 * checks which raw sound the shadow media player was given. setUp sets the battery capacity and
 * the saved "volume" before it builds the service, so the service already sees them when it is
 * created. After each broadcast the main looper is idled, so the receivers run. played() then
 * advances the clock past a full sound, so each check starts with no sound playing.
 */
package com.jalvalin.batteryhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private ShadowMediaPlayer player;
    private BatteryService service;

    @Before
    public void setUp() {
        // Each source reports a 1000 ms duration and a 10 ms preparation delay. A sound started by
        // a broadcast therefore stays in PREPARING until the clock moves.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        // Keeps only the most recently created player's shadow, so played() looks at the newest
        // sound.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 40);
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("volume", 9).commit();
        service = Robolectric.buildService(BatteryService.class).create().get();
    }

    private void battery(int status, int level) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", status).putExtra("level", level).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the sound that was started play to its end; returns it, or null when none was started. */
    private DataSource played() {
        // After battery() the clock has not moved, so a sound started by that broadcast is still
        // inside its 10 ms preparation. Any other state means no new sound was started.
        DataSource source = player.getState() == ShadowMediaPlayer.State.PREPARING ? player.getDataSource() : null;
        // Two seconds covers the 10 ms preparation plus the 1000 ms playback, and any restore step
        // that follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return source;
    }

    private DataSource sound(int resId) {
        return DataSource.toDataSource(app.getResources().openRawResourceFd(resId));
    }

    @Test
    public void playsSoundsWhileCharging() {
        // The foreground notification comes from BaseService.onCreate, which ran during create().
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 40);
        assertEquals(sound(R.raw.battery_start), played());
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 50);
        assertEquals(sound(R.raw.battery_50), played());
        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        assertEquals(sound(R.raw.battery_100), played());
        // The same FULL state at 100 a second time is not a change, so nothing plays.
        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        assertNull(played());
        // Leaving charging at 99 plays the end sound once.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 99);
        assertEquals(sound(R.raw.battery_end), played());
    }

    @Test
    public void staysQuietWithoutNews() {
        // Discharging with no earlier charging state plays nothing.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 50);
        assertNull(played());
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 40);
        played();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 50);
        played();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 50);
        assertNull(played());
        // A rise from 50 to 55 plays nothing, unlike the rise from 40 to 50 just before it.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 55);
        assertNull(played());
    }

    @Test
    public void playsBeforeAndroidN() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to M to exercise the pre-N path. The finally block puts the real value
        // back, so later tests in the same runtime are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            battery(BatteryManager.BATTERY_STATUS_CHARGING, 40);
            assertNotNull(played());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void playsAtSavedVolumeThenRestoresIt() {
        // The device volume is 4 and the saved volume is 9. The service should switch to 9 while
        // playing, then return to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 40);
        // 10 ms is enough for the sound to be in progress but not finished, so the raised volume
        // is visible here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bootStartsServiceOnlyWhenRemindersAreOn() {
        // The first boot broadcast comes before "remind_enabled" has been saved, so nothing
        // starts. After the flag is set, the same broadcast starts BatteryService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("remind_enabled", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
