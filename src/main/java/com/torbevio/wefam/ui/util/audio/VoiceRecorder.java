package com.torbevio.wefam.ui.util.audio;

import android.media.MediaRecorder;
import android.os.Handler;

import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.FileUtils;
import com.torbevio.wefam.ui.util.PathConstants;

import java.io.File;
import java.io.IOException;

/**
 * Records AMR voice files with MediaRecorder. While recording, it posts the current loudness to
 * the handler as message what 0 .. maxLevel-1 every 100 ms, and what 39321 when the recorder
 * reports an error.
 */
public class VoiceRecorder {

    /**
     * Message what posted when the recorder fails while recording.
     */
    public static final int MSG_RECORD_ERROR = 39321;

    private static final int LEVEL_INTERVAL = 100;

    private final Handler handler;
    private final int maxLevel;
    private MediaRecorder recorder;
    private volatile boolean recording;
    private long startTime;
    private String filePath;

    private final Runnable levelTask = new Runnable() {
        @Override
        public void run() {
            if (!recording || recorder == null) {
                return;
            }
            try {
                // getMaxAmplitude gives the peak since the last call, 0 to 32767.
                int level = recorder.getMaxAmplitude() * maxLevel / 32768;
                handler.sendEmptyMessage(Math.min(level, maxLevel - 1));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            handler.postDelayed(this, LEVEL_INTERVAL);
        }
    };

    /**
     * @param handler  receives the level and error messages; it should run on the main looper
     * @param maxLevel the number of levels, usually the number of volume images
     */
    public VoiceRecorder(Handler handler, int maxLevel) {
        this.handler = handler;
        this.maxLevel = Math.max(maxLevel, 1);
    }

    /**
     * Starts a new recording into the voice folder, named after the user and the start time. A
     * recording still running is discarded first.
     *
     * @throws IOException           when the file cannot be prepared
     * @throws IllegalStateException when the microphone cannot be started
     */
    public void start(String uid) throws IOException {
        if (recording) {
            cancel();
        }
        File dir = FileUtils.createDirectory(PathConstants.StoragePaths.voicePath);
        startTime = System.currentTimeMillis();
        filePath = new File(dir, uid + "_" + startTime + ".amr").getAbsolutePath();

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        recorder.setOnErrorListener((mr, what, extra) -> {
            AppLog.logError("录音出错：what = " + what + ", extra = " + extra);
            cancel();
            handler.sendEmptyMessage(MSG_RECORD_ERROR);
        });
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            FileUtils.deleteFile(filePath);
            throw e;
        }
        recording = true;
        handler.postDelayed(levelTask, LEVEL_INTERVAL);
    }

    /**
     * Stops the recording and keeps the file.
     *
     * @return the length in whole seconds; 0 when shorter than one second (the file is then
     * deleted), -1 when nothing was recording or the recorder failed
     */
    public int stop() {
        if (!recording || recorder == null) {
            return -1;
        }
        recording = false;
        handler.removeCallbacks(levelTask);
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws when it has no audio yet, for a very short press.
            e.printStackTrace();
            if (seconds > 0) {
                seconds = -1;
            }
        } finally {
            releaseRecorder();
        }
        if (seconds < 1) {
            FileUtils.deleteFile(filePath);
        }
        return seconds;
    }

    /**
     * Stops the recording and deletes its file.
     */
    public void cancel() {
        boolean wasRecording = recording;
        recording = false;
        handler.removeCallbacks(levelTask);
        if (recorder != null) {
            if (wasRecording) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            releaseRecorder();
        }
        if (wasRecording) {
            FileUtils.deleteFile(filePath);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The file of the last recording.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Discards any running recording and frees the recorder.
     */
    public void release() {
        cancel();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
