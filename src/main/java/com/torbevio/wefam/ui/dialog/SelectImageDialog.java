package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.torbevio.wefam.R;

import java.util.List;

/**
 * Bottom sheet choosing where an image comes from: a ready-made icon (title), the camera or the
 * gallery. Created with byDialog false, show() skips the sheet and opens the gallery at once.
 */
public abstract class SelectImageDialog extends DialogUtil implements View.OnClickListener {

    protected DialogCallback listener;
    private final boolean byDialog;

    public SelectImageDialog(Context context, boolean byDialog) {
        super(context);
        this.byDialog = byDialog;
    }

    protected abstract void onCameraClick();

    protected abstract void onPicClick();

    /** The title asks for a ready-made icon instead of a photo. */
    protected abstract void onTitleClick();

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_select_image);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_camera).setOnClickListener(this);
        findViewById(R.id.tv_pic).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        setCanceledOnTouchOutside(true);
        setWindowLayout(-1, -2, Gravity.BOTTOM);
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (byDialog) {
            super.show();
        } else {
            onPicClick();
        }
    }

    /**
     * Closes the sheet once picking is no longer wanted; subclasses also drop their pending work.
     */
    public void showUnavailable() {
        DialogUtil.dismiss(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.tv_title:
                onTitleClick();
                break;
            case R.id.tv_camera:
                onCameraClick();
                break;
            case R.id.tv_pic:
                onPicClick();
                break;
        }
    }

    /**
     * Lets every app that can handle intent read (and, if write, write) uri, e.g. a crop app
     * writing to a file of ours.
     */
    protected void grantUriPermissions(Intent intent, Uri uri, boolean write) {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (write) {
            flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        }
        intent.addFlags(flags);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo app : apps) {
            context.grantUriPermission(app.activityInfo.packageName, uri, flags);
        }
    }

    /**
     * File path of a file Uri or of a media store content Uri; null when the provider gives none.
     */
    protected String getImagePath(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }
}
