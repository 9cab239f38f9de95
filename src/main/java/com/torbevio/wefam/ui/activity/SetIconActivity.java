/*
 * Base class for screens that let the user set an icon, either through an image picker or from the
 * server list in SelectIconActivity. The picker is created on the first initImagePicker call and
 * then reused, and this class forwards activity and permission results to it. Either route ends in
 * onImageReady, which normalises the outcome and passes it to the subclass's onIconChanged.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.dialog.ImagePickerDialog;
import com.torbevio.wefam.ui.util.FileUtils;

import java.io.File;

public abstract class SetIconActivity extends BaseActivity implements ImagePickerDialog.ImageResultCallback, DialogUtil.DialogCallback {
    private boolean isGroupIcon;
    protected ImagePickerDialog imagePicker;
    /**
     * Holds the url chosen from the list, or null after an image came through the picker instead.
     */
    public String iconPath;

    public abstract void onIconChanged(Uri imgUri, File file, boolean fromCamera, String localPath);

    protected File getCurrentFile() {
        if (imagePicker != null) {
            File file = imagePicker.getPicFile();
            // A file that does not exist or is empty counts as no image, so callers get null.
            if (file.exists() && file.length() > 0) {
                return file;
            }
        }
        return null;
    }

    protected void showImagePicker(boolean supportCamera, boolean isGroupIcon) {
        initImagePicker(supportCamera, isGroupIcon, true);
    }

    protected void initImagePicker(boolean supportCamera, boolean isGroupIcon, boolean byDialog) {
        this.isGroupIcon = isGroupIcon;
        // Options, callback, listener and byDialog are fixed by the first call; later calls only
        // update isGroupIcon and show the existing picker again.
        if (imagePicker == null) {
            imagePicker = new ImagePickerDialog(this, byDialog);
            imagePicker.setOptions(true, supportCamera);
            imagePicker.setCallback(this);
            imagePicker.setListener(this);
        }
        imagePicker.showForFlag(System.currentTimeMillis());
    }

    @Override
    public void onChooseFromAlbum(String from) {
        // Album choice is redirected to the avatar list. Its pick returns under request code 4096
        // and is handled in onActivityResult.
        SelectIconActivity.start(this, 4096, isGroupIcon);
    }

    @Override
    public void onImageReady(Uri imgUri, File file, boolean fromCamera, String localPath) {
        // A non-empty localPath means a list icon was picked. Any picture file the picker already
        // produced is deleted, and the subclass receives localPath with a null uri, a null file
        // and fromCamera set to false.
        if (!TextUtils.isEmpty(localPath)) {
            fromCamera = false;
            imgUri = null;
            file = getCurrentFile();
            if (file != null) {
                FileUtils.deleteFile(file.getAbsolutePath());
            }
            if (imagePicker != null) {
                imagePicker.showUnavailable();
            }
            iconPath = localPath;
            file = null;
        } else {
            iconPath = null;
        }
        onIconChanged(imgUri, file, fromCamera, localPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (imagePicker != null) {
            // The picker sees every result first, including the 4096 one, before the list result
            // is checked.
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 4096 && data != null && resultCode == RESULT_OK) {
            String selectedFile = data.getStringExtra("img_res");
            onImageReady(null, null, false, selectedFile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    @Override
    protected void onDestroy() {
        if (imagePicker != null) {
            imagePicker.showUnavailable();
        }
        DialogUtil.dismiss(imagePicker);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            imagePicker.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onError(String errorMsg) {
        showToast(errorMsg);
    }
}
