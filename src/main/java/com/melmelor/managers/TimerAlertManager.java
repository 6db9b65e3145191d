/*
 * Plays the bundled alert sound on the alarm stream through a single static MediaPlayer, either
 * looping or just once. Each start first stops and releases any earlier player, then raises the
 * alarm stream to its maximum volume. It then prepares the sound synchronously and starts it.
 */
package com.melmelor.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.melmelor.module.R;

public class TimerAlertManager {
    private static MediaPlayer mMediaPlayer;

    @SuppressLint({"InlinedApi", "Deprecated"})
    public static void startAlarm(Context context) {
        // Releases the earlier player before the field is overwritten. Without this, the earlier
        // sound would go on playing with no reference left to stop it.
        stopAlarm();
        mMediaPlayer = new MediaPlayer();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        // Changes the device's alarm volume for all alarm sounds, and stopAlarm does not restore
        // it.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_PLAY_SOUND);
        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert));
            // prepare blocks the calling thread until the sound is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"InlinedApi", "Deprecated"})
    public static void startAlarmOnlyOnce(Context context) {
        stopAlarm();
        mMediaPlayer = new MediaPlayer();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_PLAY_SOUND);

        // After a single play the player stays allocated until stopAlarm or another start releases
        // it.
        mMediaPlayer.setLooping(false);

        try {
            mMediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert));

            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopAlarm() {
        // The field is not cleared after release, so a second call stops a released player. The
        // IllegalStateException this raises, like the one from a player whose start failed before
        // it was prepared, is caught here, and the player is released either way.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
        }
    }
}
