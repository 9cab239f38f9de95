/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it to a fixed square,
 * and hands the resulting file to an ImageResultCallback. Callers call setOptions, which creates
 * the main-thread Handler, then setCallback, then showForFlag. The host Activity or Fragment must
 * forward its results to handleActivityResult and handlePermissionResult. Results are keyed by
 * request codes 256 (camera), 257 (gallery) and 258 (crop), and every file name is derived from
 * picId. A gallery copy runs as a background task held in pendingTask, and its outcome returns to
 * the main thread through the Handler.
 */
package com.torbevio.wefam.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.BitmapUtils;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.FileUtils;
import com.torbevio.wefam.ui.util.PathConstants;

import java.io.File;
import java.util.concurrent.Future;

public class ImagePickerDialog extends SelectImageDialog {
    private ImageResultCallback callback;
    public interface ImageResultCallback {
        void onImageReady(Uri originalUri, File compressedFile, boolean fromCamera, String compressedPath);
        void onError(String message);
    }
    /**
     * Background gallery copy; it is cancelled before a new one is submitted and when
     * showUnavailable tears the dialog down.
     */
    private Future<?> pendingTask;
    /**
     * Main-thread handler created by setOptions; while it is null, postImageReady and postCrop
     * drop their work silently.
     */
    private Handler handler;
    private boolean useExternalDir;   // 是否使用外部目录
    private boolean cropEnabled;      // 是否启用裁剪
    /**
     * Set by showForFlag; it names both temp_pic_<id>.jpeg and pic_<id>.jpeg, so two pickers with
     * the same id share files.
     */
    private long picId;
    /**
     * These values serve as both the crop aspect ratio and the output size in pixels, so the
     * default crop yields a 300 by 300 image.
     */
    private int aspectX = 300;
    private int aspectY = 300;
    private Fragment fragment;

    public ImagePickerDialog(Context context, boolean isUpdateRequired) {
        super(context, isUpdateRequired);
    }

    private void postImageReady(Uri originalUri, File compressedFile, boolean fromCamera) {
        // Hops to the main thread before calling back, because this is also reached from the
        // background gallery task.
        if (handler != null) {
            handler.post(() -> notifyCallback(originalUri, compressedFile, fromCamera));
        }
    }

    /**
     * 错误回调
     */
    private void notifyError(String errorMsg) {
        if (callback != null) {
            callback.onError(errorMsg);
        }
    }

    /**
     * 兼容 Fragment/Activity
     */
    private void launchForResult(Intent intent, int requestCode) {
        // Routing through the Fragment makes the result arrive at that Fragment's
        // onActivityResult. Otherwise context must be an Activity, or the cast throws.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 异步安全裁剪
     */
    private void postCrop(Uri source) {
        if (handler != null) {
            handler.post(() -> startCrop(source));
        }
    }

    private void startCrop(Uri source) {
        cropImage(source);
    }

    private void handleGalleryResult(String srcPath, File targetFile, Uri cameraUri, Uri galleryUri) {
        // Runs on the pendingTask thread. It copies the picked image over the temp file so the
        // crop works on a local file whose URI is cameraUri. If the copy fails, it falls back to
        // delivering the original gallery file uncropped.
        boolean copied = FileUtils.copyFile(srcPath, targetFile.getAbsolutePath());
        if (copied) {
            postCrop(cameraUri);
        } else {
            postImageReady(galleryUri, new File(srcPath), false);
        }
    }

    /**
     * 回调通知
     */
    private void notifyCallback(Uri originalUri, File compressedFile, boolean fromCamera) {
        if (callback != null) {
            // The compressed-path argument is always null on this route; callers read the File
            // instead.
            callback.onImageReady(originalUri, compressedFile, fromCamera, null);
        }
    }

    /**
     * 压缩并保存图片，返回压缩后路径
     */
    public String compressAndSave(String srcPath, String picPath, int maxWidth, int maxHeight) {
        // An existing non-empty file at picPath is treated as already compressed and returned
        // without decoding srcPath. On failure the caller gets an empty string, never null.
        File picFile = new File(picPath);

        if (picFile.exists() && picFile.length() > 0) {
            return picPath;
        }

        // Decodes a bitmap bounded by maxWidth and maxHeight; compressToDefault passes the screen
        // size and getPicFile as target.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(srcPath, maxWidth, maxHeight);

        if (bitmap == null) {
            String errorMsg = "保存图片失败: 压缩图片后为空";
            AppLog.logError(errorMsg);
            return "";
        } else {
            boolean saved = BitmapUtils.saveBitmapAsJpeg(bitmap, picPath);
            // The bitmap exists only inside this call, so it is freed right after the save attempt
            // whether or not the save succeeded.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (saved) {
                return picPath;
            } else {
                String errorMsg = "保存Bitmap到指定位置失败";
                AppLog.logError(errorMsg);
                return "";
            }
        }
    }

    public String compressToDefault(String srcPath) {
        return compressAndSave(srcPath, getPicFile().getAbsolutePath(), DisplayUtils.screenWidth, DisplayUtils.screenHeight);
    }
    public void setOptions(boolean useExternalDir, boolean cropEnabled) {
        // Must run before any result arrives: it creates the handler that postCrop and
        // postImageReady need. The crop flag decides how codes 256 and 257 are handled.
        this.useExternalDir = useExternalDir;
        this.cropEnabled = cropEnabled;
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
    }

    public void setCallback(ImageResultCallback callback) {
        this.callback = callback;
    }

    public void showForFlag(long fileFlag) {
        // Zero is rejected because picId names every output file; the dialog is then not shown.
        if (fileFlag == 0) {
            AppLog.logError("文件名 flag 异常");
            return;
        }
        this.picId = fileFlag;
        super.show();
    }

    @Override
    protected void onCameraClick() {
        // With no camera at all, the error goes to the callback and no intent is started.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            notifyError(context.getString(R.string.no_camera));
            return;
        }

        try {
            // If permission is missing, this asks for it with code 4096 and stops;
            // handlePermissionResult calls this method again once it is granted. The cast requires
            // context to be an Activity.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.CAMERA}, 4096);
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo is written to getTempFile, so the code 256 result reads that file rather
            // than the returned intent.
            Uri tempFileUri = FileUtils.getFileUri(context, getTempFile());
            AppLog.logInfo("拍照后保存地址：" + tempFileUri.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
            intent.putExtra("return-data", true);
            launchForResult(intent, 256);
        } catch (Exception e) {
            notifyError(context.getString(R.string.no_camera));
            e.printStackTrace();
        }
    }

    @Override
    public void showUnavailable() {
        super.showUnavailable();
        // Drops queued crop and callback posts and cancels the gallery task, so pending work does
        // not reach the callback afterwards.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        CommonUtils.cancelFuture(pendingTask);
    }

    @Override
    protected void onTitleClick() {
        // A title click asks for a ready-made icon; no path goes with it.
        if (listener != null) listener.onChooseFromAlbum(null);
    }

    @Override
    protected void onPicClick() {
        // The result returns as code 257, with the picked content URI in the intent data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            launchForResult(intent, 257);
        } catch (Exception e) {
            notifyError(context.getString(R.string.corp_image_error));
            e.printStackTrace();
        }
    }

    public void cropImage(Uri source) {
        // Starts the system crop action on source and writes a JPEG to getPicFile; the result
        // comes back as code 258. On API 24 and up, both the source and target URIs go through
        // grantUriPermissions.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");

        if (Build.VERSION.SDK_INT >= 24) {
            this.grantUriPermissions(intent, source, true);
        }

        // 圆形裁剪
        intent.putExtra("crop", "circle");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", aspectX);
        intent.putExtra("outputY", aspectY);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        Uri target = FileUtils.getFileUri(context, getPicFile());
        AppLog.logInfo("剪切的源地址：" + source.toString());
        AppLog.logInfo("剪切的目的地址：" + target.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);

        if (Build.VERSION.SDK_INT >= 24) {
            this.grantUriPermissions(intent, target, true);
        }

        launchForResult(intent, 258);
    }

    public File getTempFile() {
        // Creates the temp directory first so the camera app can write temp_pic_<picId>.jpeg into
        // it.
        PathConstants.StoragePaths path = null;
        FileUtils.createDirectory(path.tempDir);
        return new File(path.tempDir + "temp_pic_" + picId + ".jpeg");
    }

    public File getPicFile() {
        PathConstants.StoragePaths path = null;
        // useExternalDir selects the image directory or the temp directory. This file is both the
        // crop output and the default compression target.
        return new File((useExternalDir ? path.imageDir : path.tempDir) + "pic_" + picId + ".jpeg");
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored without any callback. tempFile and tempUri are
        // computed for every code, though only 256 and 257 use them.
        if (resultCode != Activity.RESULT_OK) return;

        File tempFile = getTempFile();
        Uri tempUri = FileUtils.getFileUri(context, tempFile);

        switch (requestCode) {
            case 256:
                if (cropEnabled) {
                    postCrop(tempUri);
                } else {
                    postImageReady(tempUri, tempFile, true);
                }
                break;
            case 257:
                // A pick without data reports an error. With cropping on, the copy runs off the
                // main thread and first cancels any earlier copy still pending.
                if (data != null && data.getData() != null) {
                    Uri galleryUri = data.getData();
                    AppLog.logInfo("拿到相册中图片地址：" + galleryUri.toString());
                    String selectedPath = getImagePath(galleryUri);
                    if (cropEnabled) {
                        CommonUtils.cancelFuture(pendingTask);
                        pendingTask = CommonUtils.submitTask(() ->
                                handleGalleryResult(selectedPath, tempFile, tempUri, galleryUri)
                        );
                    } else {
                        // Without cropping, the gallery URI and its resolved path are delivered as
                        // they are, flagged as not from the camera.
                        postImageReady(galleryUri, new File(selectedPath), false);
                    }
                } else {
                    notifyError(context.getString(R.string.corp_image_error));
                }
                break;
            case 258:
                // A crop result is ignored while cropping is off. Otherwise success is judged only
                // by a non-empty file at getPicFile, because the crop was asked not to return
                // data.
                if (!cropEnabled) return;
                File saveFile = getPicFile();
                Uri saveUri = Uri.fromFile(saveFile);
                if (saveFile.exists() && saveFile.length() > 0) {
                    postImageReady(saveUri, saveFile, true);
                } else {
                    notifyError(context.getString(R.string.save_image_error));
                }
                break;
        }
    }

    /**
     * 权限结果统一处理
     */
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 4096) {
            // Any denied result stops silently. An empty grantResults array passes the loop, and
            // onCameraClick then rechecks the permission itself.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) return;
            }
            onCameraClick();
        }
    }
}
