/*
 * Plays one raw sound resource at a time through a single MediaPlayer. It sets the music stream to
 * a shared volume for the length of the sound and restores the previous volume when the sound
 * completes. play prepares the player asynchronously, the prepared callback saves the current
 * volume and starts playback, and the completion callback resets the player and puts the volume
 * back.
 */
package com.jalvalin.batteryhelper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

public class SoundManager {
    /**
     * Target stream volume for cues. BatteryService and the seek bar in MainActivity set it, and
     * it is read at each prepare.
     */
    public static int mPlayVolume = 0;

    /**
     * Stream volume saved before a cue, or -1 when none is saved.
     */
    private int mVolume = -1;
    private SoundPool mSoundPool;
    private MediaPlayer mPlayer;
    private Context mContext;
    private int mSoundId;

    public SoundManager(Context context) {
        mContext = context;
        mPlayer = new MediaPlayer();
    }

    public void play(int resId) {
        try {
            // An interrupted cue never completes, so its listener is dropped and mVolume keeps the
            // volume saved before it. The -1 check in onPrepared then stops the raised volume from
            // being saved over it.
            if (mPlayer.isPlaying()) {
                mPlayer.setOnCompletionListener(null);
                mPlayer.stop();
                mPlayer.reset();
            }
            AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(resId);
            // The AssetFileDescriptor overload exists only from API 24, so older devices pass the
            // descriptor, offset and length instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                mPlayer.setDataSource(afd);
            else
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mVolume == -1) {
                        mVolume = getVolume(AudioManager.STREAM_MUSIC);
                    }
                    // This changes the whole music stream, not just this player, and also shows
                    // the system volume UI and plays a feedback sound.
                    setVolume(AudioManager.STREAM_MUSIC, mPlayVolume);
                    mPlayer.start();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayer.stop();
                    mPlayer.reset();
                    setVolume(AudioManager.STREAM_MUSIC, mVolume);
                    mVolume = -1;
                }
            });
            // Errors during setup land in the catch, and the cue is skipped.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    public void setVolume(int streamType, int volume) {
        try {
            AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioMgr.setStreamVolume(streamType, volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVolume(int streamType) {
        try {
            AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            return audioMgr.getStreamVolume(streamType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getMaxVolume(int streamType) {

        try {
            AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            return audioMgr.getStreamMaxVolume(streamType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getMinVolume(int streamType) {
        try {
            AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Below API 28 the minimum is reported as 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                return audioMgr.getStreamMinVolume(streamType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
