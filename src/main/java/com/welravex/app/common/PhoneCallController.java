package com.welravex.app.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;

import com.welravex.app.WelraVexApp;
import com.welravex.app.util.LogHelper;

/**
 * Carries out the band's call buttons on the phone: silence or restore the ringer, answer or
 * reject the ringing call. Answering needs Android 8 and rejecting Android 9, both with
 * ANSWER_PHONE_CALLS granted; without them the request is only logged.
 */
public class PhoneCallController {

    private static volatile PhoneCallController instance;

    private final Context context;

    private PhoneCallController() {
        context = WelraVexApp.getInstance().getApplicationContext();
    }

    public static PhoneCallController getInstance() {
        if (instance == null) {
            synchronized (PhoneCallController.class) {
                if (instance == null) {
                    instance = new PhoneCallController();
                }
            }
        }
        return instance;
    }

    /**
     * Lets the ringer sound again after stopRinging.
     */
    public void startRinging() {
        setRingMuted(false);
    }

    /**
     * Mutes the ringer, so the incoming call rings silently.
     */
    public void stopRinging() {
        setRingMuted(true);
    }

    public void answerCall() {
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecom != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && canAnswer()) {
            telecom.acceptRingingCall();
        } else {
            LogHelper.info(PhoneCallController.class, "answerCall not possible");
        }
    }

    public void rejectCall() {
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecom != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && canAnswer()) {
            telecom.endCall();
        } else {
            LogHelper.info(PhoneCallController.class, "rejectCall not possible");
        }
    }

    private boolean canAnswer() {
        return context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED;
    }

    private void setRingMuted(boolean muted) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return;
        }
        try {
            audio.adjustStreamVolume(AudioManager.STREAM_RING, muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } catch (SecurityException e) {
            // muting may need Do Not Disturb access
            LogHelper.info(PhoneCallController.class, "ringer not changed: " + e.getMessage());
        }
    }
}
