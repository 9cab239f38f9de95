/*
 * Shows a live back-camera preview and scans its frames with zxing, ending the screen with the
 * first text found as the activity result. The camera opens only when the preview surface exists
 * and the camera permission is granted. openCamera is therefore called from surfaceCreated, the
 * permission result and onResume, and returns early until all conditions hold. Each frame goes to
 * a single-thread executor, the decoding flag keeps at most one frame in flight, and a found text
 * is posted back to the UI thread. There the finished flag stops a second result, and pause,
 * surface loss and destroy release the camera.
 */
package com.torbevio.wefam.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.activity.BaseActivity;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.PermissionUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the camera preview and decodes its frames with zxing until one holds a code. The text is
 * returned with RESULT_OK in the String extra "result_code".
 */
@SuppressWarnings("deprecation")
public class ScanCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Key under which callers read the scanned text from the result Intent.
     */
    private static final String EXTRA_RESULT_CODE = "result_code";
    /**
     * Matched in onRequestPermissionsResult so answers to other requests are ignored.
     */
    private static final int REQUEST_CAMERA = 4098;

    /**
     * One reader serves every decode; all decodes run on the single decode thread, and the reader
     * is reset after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ExecutorService decodeExecutor;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * A frame is decoded only when the previous one is done; frames arriving meanwhile are
     * dropped.
     */
    private volatile boolean decoding;
    private boolean finished;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_code;
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.title_scanner);
        // A single thread keeps decodes one after another, which the shared reader relies on; it
        // is shut down in onDestroy.
        decodeExecutor = Executors.newSingleThreadExecutor();
        SurfaceView preview = findViewById(R.id.sv_preview);
        preview.getHolder().addCallback(this);
        // When the permission is already held, surfaceCreated or onResume opens the camera, since
        // openCamera checks the permission itself.
        PermissionUtils.requestMissingPermissions(this, REQUEST_CAMERA, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults, as when the request is cancelled, counts as a denial and closes
        // the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            showToast(R.string.no_camera);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored before openCamera, which returns early while the holder is null.
        surfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume does not open the camera onto a surface that is gone.
        surfaceHolder = null;
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive during a decode, after a result or without data are dropped rather
        // than queued, so the executor holds at most one frame.
        if (decoding || finished || data == null) {
            return;
        }
        // The preview size tells the decoder how to lay out the bytes; for example, a 1280x720
        // preview gives 921600 luminance bytes.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // Set before the hand-off so the next frame is dropped even if the decode thread has not
        // started yet.
        decoding = true;
        decodeExecutor.execute(() -> onFrame(data, size.width, size.height));
    }

    /**
     * Decodes one NV21 preview frame; a code found ends the screen with it.
     */
    void onFrame(byte[] yuv, int width, int height) {
        final String text = decode(yuv, width, height);
        // Cleared whatever the outcome so the next frame is accepted.
        decoding = false;
        if (text != null) {
            // The result moves to the UI thread, where finishWithResult and the lifecycle methods
            // run.
            runOnUiThread(() -> finishWithResult(text));
        }
    }

    /**
     * The text of the code in the frame, or null when the frame holds none. Only the luminance
     * plane (the first width * height bytes) is read.
     */
    String decode(byte[] yuv, int width, int height) {
        // The crop covers the whole frame from (0, 0) with no horizontal flip;
        // setDisplayOrientation rotates only the shown preview, not these bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState keeps the reader's current hints instead of setting them up again
            // for every frame.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Runs on both the found and not-found paths, so no reader state carries into the next
            // frame.
            reader.reset();
        }
    }

    private void finishWithResult(String text) {
        // A second result posted before finish takes effect is ignored.
        if (finished) {
            return;
        }
        finished = true;
        AppLog.logInfo("扫描结果：" + text);
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_CODE, text);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Opens the back camera once the surface exists and the permission is granted.
     */
    private void openCamera() {
        // Whichever of the three callers comes last, once the surface and the permission are both
        // present, opens the camera; any call while the camera is already open does nothing.
        if (camera != null || surfaceHolder == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open() without an id opens the first back-facing camera and returns null when
            // there is none; that case is thrown so it shares the error path.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous focus is set only when it is listed, because setting an unsupported mode
            // makes setParameters throw.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            // The screen is portrait and the sensor landscape; QR codes decode in any rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            AppLog.logError("打开相机失败：" + e);
            closeCamera();
            showToast(R.string.no_camera);
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopPreview so no frame arrives while the camera is
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Reset to null so openCamera can open the camera again on resume.
            camera = null;
        }
    }

    @Override
    public void onPause() {
        // Released before super.onPause; onResume reopens it if the surface still exists.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        // Stopped only after closeCamera, so no further frames are handed to the executor.
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }
}
