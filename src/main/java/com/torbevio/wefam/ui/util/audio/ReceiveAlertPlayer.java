package com.torbevio.wefam.ui.util.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.util.SharedPrefsUtils;

/**
 * Plays the new-message alert: the chosen sound from res/raw and a short vibration. The settings
 * come from the logged-in user's device prefs (is_play_receive_sound, is_vibrator, ring_type as an
 * index into PathConstants.colorResIds); they are read when the instance is created and again by
 * loadPreferences.
 */
public class ReceiveAlertPlayer {

    private static final long[] VIBRATE_PATTERN = {0, 200, 100, 200};

    private static ReceiveAlertPlayer instance;

    private final Context context;
    private MediaPlayer mediaPlayer;
    private boolean soundEnabled;
    private boolean vibrateEnabled;
    private int ringIndex;

    private ReceiveAlertPlayer(Context context) {
        this.context = context;
        loadPreferences();
    }

    public static synchronized ReceiveAlertPlayer getInstance() {
        if (instance == null) {
            instance = new ReceiveAlertPlayer(BaseApp.instance);
        }
        return instance;
    }

    /**
     * Reads the alert settings again.
     *
     * @return the index of the chosen sound
     */
    public int loadPreferences() {
        SharedPreferences prefs = SharedPrefsUtils.getDevicePrefs();
        soundEnabled = prefs.getBoolean("is_play_receive_sound", true);
        vibrateEnabled = prefs.getBoolean("is_vibrator", true);
        ringIndex = prefs.getInt("ring_type", 0);
        if (ringIndex < 0 || ringIndex >= PathConstants.colorResIds.length) {
            ringIndex = 0;
        }
        return ringIndex;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    /**
     * The raw resource id of the chosen sound, whether or not sound is enabled.
     */
    public int getSoundResId() {
        return PathConstants.colorResIds[ringIndex];
    }

    /**
     * Plays the alert as the settings say.
     */
    public void playReceiveAlert() {
        playAlert(soundEnabled ? getSoundResId() : 0, vibrateEnabled);
    }

    /**
     * Plays a raw sound once, replacing a sound still playing.
     *
     * @param soundResId a raw resource id, or 0 for no sound
     * @param vibrate    whether to vibrate as well
     */
    public void playAlert(int soundResId, boolean vibrate) {
        stopSound();
        if (soundResId != 0) {
            mediaPlayer = MediaPlayer.create(context, soundResId);
            if (mediaPlayer == null) {
                AppLog.logError("提示音无法播放：" + soundResId);
            } else {
                mediaPlayer.setOnCompletionListener(mp -> stopSound());
                mediaPlayer.start();
            }
        }
        if (vibrate) {
            vibrate();
        }
    }

    public void stopSound() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops the sound and drops the instance, so the next getInstance reads the settings of the
     * user logged in then.
     */
    public void release() {
        stopSound();
        synchronized (ReceiveAlertPlayer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(VIBRATE_PATTERN, -1));
        } else {
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        }
    }
}
