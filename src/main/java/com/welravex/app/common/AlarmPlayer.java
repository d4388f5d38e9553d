/*
 * Plays the default ringtone in a loop on the ring stream and vibrates in a repeating pattern
 * until stopAlarm is called, through one shared instance built on the application context.
 * startAlarm and stopAlarm share the player and vibrator fields. Start creates whichever of them
 * is missing, and stop releases both and clears them so the next start creates fresh ones.
 */
package com.welravex.app.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.welravex.app.WelraVexApp;

import java.io.IOException;

/**响铃
 * <p>
 * Player.
 * </p>
 *
 */
public class AlarmPlayer {

    private Context context;
    private static AlarmPlayer instance;

    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;

    /**
     * Needs the WelraVexApp instance to exist, since the application context is read here.
     */
    public AlarmPlayer() {
        context = WelraVexApp.getInstance().getApplicationContext();
    }

    public static AlarmPlayer getInstance() {

        if (instance == null) {
            synchronized (AlarmPlayer.class) {
                if (instance == null) {
                    instance = new AlarmPlayer();
                }
            }
        }

        return instance;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 响铃与振动
     */
    public void startAlarm() {

        // A player already created is not restarted. If preparation fails, the player is
        // released, so a later call creates a new one.
        if (mediaPlayer == null) {
            // Uses the system default ringtone; prepare runs synchronously on the calling thread
            // before start.
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(context, alert);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mediaPlayer.setLooping(true); //循环
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (vibrator != null) {
            // The pattern is in milliseconds: wait 1000, vibrate 1000, wait 1000, vibrate 1000.
            // Repeat index 0 loops the whole pattern until cancel is called.
            vibrator.vibrate(new long[]{1000, 1000, 1000, 1000}, 0);
        }
    }

    public void stopAlarm() {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

}
