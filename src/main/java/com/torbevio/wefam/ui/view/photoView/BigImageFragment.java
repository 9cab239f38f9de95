/*
 * Displays one image in a zoomable view and saves it to the device's gallery on request. An http
 * address is downloaded through Glide; a local path is read directly. initViews resolves the
 * address into imageFile, and saveImage then runs saveToGallery as a background task. On Android
 * 10 and later that task writes through MediaStore; on older releases it copies into DCIM/Camera
 * and asks the media scanner to index the file. loadRequested links the two paths: a save
 * requested before the download finishes is replayed from onResourceReady, and showResult clears
 * the flag when the save ends.
 */
package com.torbevio.wefam.ui.view.photoView;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.fragment.BaseFragment;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.GlideUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.concurrent.Future;

/**
 * 查看大图
 */
public class BigImageFragment extends BaseFragment {

    private String imageUrl;

    private ProgressBar progressBar;
    private SubsamplingScaleImageView imageView;

    /**
     * Background save task; it is cancelled before a new save starts and when the view is
     * destroyed.
     */
    private Future<?> loadTask;
    /**
     * Local copy of the image, either Glide's downloaded file or the given local path. Until it is
     * set, saveImage treats the image as still loading.
     */
    private File imageFile;

    private boolean urlEmpty;
    /**
     * Set while a save is pending or running. It blocks repeated saves and tells onResourceReady
     * to start a save that was requested during the download.
     */
    private boolean loadRequested;

    private String getFileName(String url) {
        int index = url.lastIndexOf("/");
        if (index <=0 || (index + 1) >= url.length()) {
            return "";
        }
        String fileName = url.substring(index + 1);
        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }
        return fileName;
    }

    /**
     * The address travels in the arguments bundle, which initViews reads back.
     */
    @NonNull
    public static BigImageFragment newInstance(String url) {
        BigImageFragment fragment = new BigImageFragment();
        Bundle args = new Bundle();
        args.putString("img_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks only at the file name's extension and returns null for an unknown one; the caller
     * replaces null with image/jpeg.
     */
    public static String getMimeType(File file) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(file.getName());
        return contentType;
    }

    /**
     * Runs on the UI thread after a save; clearing loadRequested lets the user save again.
     */
    private void showResult(boolean isSuccess) {
        progressBar.setVisibility(View.GONE);
        loadRequested = false;
        showToast(isSuccess ? R.string.save_success : R.string.save_error);
    }

    /**
     * Public DCIM/Camera path, used as the copy target before Android 10.
     */
    public static final String saveDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + "/Camera";
    private void saveToGallery() {
        // Waits in one-second steps until imageFile is set.
        while (imageFile == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 保存到相册
        boolean isSuccess;
        // Android 10 (Q) and later go through MediaStore; earlier releases write the file
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isSuccess = insertIntoMediaStore(activity, imageFile);
        } else {
            isSuccess = saveToFile();
        }
        // The result is posted back to the UI thread because views and toasts must be touched
        // there.
        activity.runOnUiThread(() -> showResult(isSuccess));
    }

    // 将文件复制到输出流
    private static boolean copyFile(File file, OutputStream outputStream) {
        BufferedOutputStream os = null;
        BufferedInputStream is = null;
        // Streams the file into outputStream in 8 KB chunks. The finally block closes both
        // streams, including the caller's. Returns true only when the copy and flush complete
        // without an IOException.
        try {
            os = new BufferedOutputStream(outputStream);
            is = new BufferedInputStream(new FileInputStream(file));
            int len;
            byte[] buffer = new byte[8192];
            while ((len = is.read(buffer, 0, 8192)) != -1) {
                if (len > 0) {
                    os.write(buffer, 0, len);
                }
            }
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logError("复制文件失败：" + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    // 低版本 保存文件系统，并扫描媒体库
    private boolean saveToFile() {
        // The name comes from the address, so saving the same address again targets the same file.
        String fileName = getFileName(imageUrl);
        File destFile = new File(saveDir, fileName);
        // The image already lives at the target path, so it is already in the gallery.
        if (destFile.getAbsolutePath().equals(imageFile.getAbsolutePath())) {
            return true;
        }
        // A file with the same name from an earlier save is removed before copying.
        if (destFile.exists()) {
            destFile.delete();
        }
        try {
            // copyFile closes this stream whether or not the copy succeeds.
            OutputStream outputStream = new FileOutputStream(destFile);
            if (copyFile(imageFile, outputStream)) {
                Uri uri = Uri.fromFile(destFile);
                // The broadcast asks the media scanner to index the new file so that it appears in
                // the gallery.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 高版本 插入媒体库中
    public boolean insertIntoMediaStore(Context context, File srcFile) {
        ContentValues values = new ContentValues();
        // Display name and MIME type both come from the address's last segment; for example,
        // "b.png" gives image/png.
        String displayName = getFileName(imageUrl);
        String mimeType = getMimeType(new File(displayName));
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType != null ? mimeType : "image/jpeg");
        // On Android 10 and later, the relative path DCIM places the new entry's file under that
        // public folder. Otherwise the absolute Camera path is stored in DATA.
        values.put(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.RELATIVE_PATH : MediaStore.Images.Media.DATA,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Environment.DIRECTORY_DCIM : saveDir);
        ContentResolver contentResolver = context.getContentResolver();
        // insert creates the gallery entry and returns its content URI, or null, which leads to
        // false.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try {
                OutputStream outputStream = contentResolver.openOutputStream(uri);
                if (outputStream == null) {
                    return false;
                }
                // The bytes are written through the URI's stream, which copyFile closes.
                return copyFile(imageFile, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logError("复制文件失败：" + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Called from the activity's save button; a call made while a save is pending is ignored.
     */
    public void saveImage() {
        if (loadRequested) {
            return;
        }
        loadRequested = true;
        // Before the file is available, the request is only recorded. onResourceReady later clears
        // the flag and calls back in.
        if (imageFile == null) {
            showToast(R.string.loading);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Any earlier save task is cancelled before the new one is submitted through CommonUtils.
        CommonUtils.cancelFuture(loadTask);
        loadTask = CommonUtils.submitTask(this::saveToGallery);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_big_image;
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.image_view);
        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        // Without arguments, the view stays on the spinner.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        imageUrl = arguments.getString("img_url");
        urlEmpty = TextUtils.isEmpty(imageUrl);
        // An empty address shows the failure drawable; urlEmpty also drives the toast in
        // onHiddenChanged.
        if (urlEmpty) {
            AppLog.logError("数据异常：地址为空");
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImage(ImageSource.resource(R.drawable.loading_failure));
            return;
        }

        // An address that is neither http nor a local path leaves the spinner up and imageFile
        // null.
        if (CommonUtils.isHttpUrl(imageUrl)) {
            GlideUtils.with(activity).download(imageUrl).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    BigImageFragment.this.imageFile = resource;
                    // If a save was requested during the download, the spinner stays up and the
                    // save starts now; otherwise the spinner is hidden.
                    if (loadRequested) {
                        // 下载完成前已请求保存，现在执行保存
                        loadRequested = false;
                        saveImage();
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImage(ImageSource.resource(R.drawable.loading_failure));
                }
            });
        } else if (CommonUtils.isLocalPath(imageUrl)) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImage(ImageSource.uri(imageUrl));

            // A local path is usable as it is, so a save can start at once.
            imageFile = new File(imageUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any save task still tracked when the view is torn down, for example when the
        // pager discards an off-screen page.
        CommonUtils.cancelFuture(loadTask);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page becomes visible with an empty address, the data-error toast is shown
        // again.
        if (!hidden) {
            // 错误提示
            if (urlEmpty) {
                showToast(R.string.data_error);
            }
        }
    }
}
