package com.torbevio.wefam.ui.util.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.PathConstants;

import app.net.callback.FileCallback;
import app.net.http.HttpManager;

import java.io.File;
import java.util.UUID;

import okhttp3.Call;

/**
 * Plays one voice message with MediaPlayer and animates its icon while it plays. An http path is
 * downloaded into the voice folder first and reported through PlaybackCallback.onFileReady.
 */
public class VoicePlayer implements View.OnClickListener {

    /**
     * True from a click until playback ends or is stopped, including while downloading.
     */
    public boolean playing;

    private final Context context;
    private final AudioManager audioManager;
    private ImageView animView;
    private AnimationDrawable anim;
    /**
     * What animView showed before the animation replaced it; put back when playback ends.
     */
    private Drawable idleDrawable;
    private String path;
    private PlaybackCallback callback;
    private MediaPlayer mediaPlayer;
    private boolean speaker = true;

    public interface PlaybackCallback {
        /**
         * Playback reached the end of the file.
         */
        void onFinished();

        /**
         * A downloaded file was saved at this local path.
         */
        void onFileReady(String localFile);
    }

    /**
     * @param animView the icon to animate; null to animate the view given to onClick
     * @param path     a local file or an http URL
     * @param anim     the animation to show; null to use the icon's own AnimationDrawable or
     *                 voice_other
     */
    public VoicePlayer(Context context, ImageView animView, String path, AnimationDrawable anim) {
        this.context = context;
        this.animView = animView;
        this.path = path;
        this.anim = anim;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops the playback when it runs; otherwise plays the path, downloading it first when it is
     * an http URL.
     */
    @Override
    public void onClick(View v) {
        if (playing) {
            stopPlayback();
            return;
        }
        if (animView == null && v instanceof ImageView) {
            animView = (ImageView) v;
        }
        if (TextUtils.isEmpty(path)) {
            AppLog.logError("语音路径为空");
            return;
        }
        if (path.startsWith("http")) {
            playing = true;
            startAnimation();
            download(path);
        } else {
            playFile(path);
        }
    }

    /**
     * Plays a local file from the start, stopping what played before.
     */
    public void playFile(String file) {
        stopPlayback();
        if (TextUtils.isEmpty(file) || !new File(file).exists()) {
            AppLog.logError("语音文件不存在：" + file);
            return;
        }
        playing = true;
        startAnimation();
        startPlayer(file, 0);
    }

    /**
     * Sends the running playback to the loudspeaker (true) or the earpiece (false). A running
     * playback is restarted on the new route from where it was.
     */
    public void playWithRoute(boolean speaker) {
        if (this.speaker == speaker) {
            return;
        }
        this.speaker = speaker;
        if (mediaPlayer == null || path == null) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        releasePlayer();
        startPlayer(path, position);
    }

    public void stopPlayback() {
        playing = false;
        releasePlayer();
        stopAnimation();
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    private void download(final String url) {
        final String fileName = UUID.randomUUID().toString() + ".amr";
        final String dir = PathConstants.StoragePaths.voicePath;
        HttpManager.newGetBuilder()
                .url(url)
                .build()
                .execute(new FileCallback(dir, fileName) {
                    @Override
                    public void onProgress(float progress, long total) {
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.logError("下载语音失败：url = " + url);
                        if (playing) {
                            stopPlayback();
                        }
                    }

                    @Override
                    public void onResponse(File file) {
                        path = file.getAbsolutePath();
                        if (callback != null) {
                            callback.onFileReady(path);
                        }
                        // Stopped while downloading: the file is kept but not played.
                        if (playing) {
                            playFile(path);
                        }
                    }
                });
    }

    /**
     * Earpiece playback goes through the voice call stream with speakerphone off.
     */
    @SuppressWarnings("deprecation")
    private void startPlayer(String file, int position) {
        path = file;
        if (audioManager != null) {
            audioManager.setMode(speaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(speaker);
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(speaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
            mediaPlayer.setOnCompletionListener(mp -> {
                stopPlayback();
                if (callback != null) {
                    callback.onFinished();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            AppLog.logError("播放语音失败：" + file + ", " + e);
            stopPlayback();
        }
    }

    private void releasePlayer() {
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

    private void startAnimation() {
        if (animView == null) {
            return;
        }
        Drawable current = animView.getDrawable();
        if (anim == null) {
            anim = current instanceof AnimationDrawable ? (AnimationDrawable) current
                    : (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.voice_other);
        }
        if (current != anim) {
            idleDrawable = current;
            animView.setImageDrawable(anim);
        }
        if (anim != null) {
            anim.start();
        }
    }

    private void stopAnimation() {
        if (anim != null) {
            anim.stop();
            anim.selectDrawable(0);
        }
        if (animView != null && idleDrawable != null) {
            animView.setImageDrawable(idleDrawable);
            idleDrawable = null;
        }
    }
}
