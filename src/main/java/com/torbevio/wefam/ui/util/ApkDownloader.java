/*
 * Downloads an APK through the system DownloadManager under a temporary name, then renames it and
 * opens the package installer. download() attaches the activity to the single shared instance and
 * calls startDownload. startDownload either installs a file that is already present or enqueues a
 * Wi-Fi-only request and registers a completion receiver on the application context. When the
 * broadcast for the stored id arrives, onDownloadComplete renames the temp file and goes through
 * tryInstall, startInstall and createInstallIntent. Only one download id is tracked at a time, and
 * detach() unregisters the receiver and drops the activity.
 */
package com.torbevio.wefam.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.torbevio.wefam.ui.util.PathConstants.StoragePaths;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载Apk并安装的兼容处理
 * <br/>1、下载APK用DownloadManager
 * <br/>2、Android 6.0（API 23）及之后安装前检查安装权限
 * <br/>3、Android 7.0（API 24）及之后使用FileProvider提供文件URI
 */
public class ApkDownloader {

    /**
     * Created lazily by getInstance; being volatile, the double-checked locking there never hands
     * another thread a half-built object.
     */
    private static volatile ApkDownloader instance;
    /**
     * Holds the id from the last enqueue; a new download overwrites it, so onDownloadComplete
     * rejects completion broadcasts for an earlier request.
     */
    private long downloadId;
    /**
     * Held weakly so the singleton does not keep a finished activity alive; get() returns null
     * once the activity is collected or detach() clears it.
     */
    private WeakReference<Activity> activityRef;
    private DownloadCompleteReceiver downloadReceiver;
    /**
     * Application context the receiver was registered on; detach() unregisters through this same
     * context.
     */
    private Context receiverContext;
    /**
     * Name the download is written under while in progress; it is set to null once renamed, or
     * when the APK already exists.
     */
    private String tempFileName;
    private String fileName;

    private ApkDownloader() {
    }

    /**
     * Only ACTION_DOWNLOAD_COMPLETE is forwarded to the outer instance; a missing or different
     * action is ignored.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    ApkDownloader.this.onDownloadComplete(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops if the activity is finishing. On Android 6.0 and later it asks PermissionUtils for
     * REQUEST_INSTALL_PACKAGES, and when that call returns true this call ends without installing.
     */
    private void tryInstall(Activity activity, String fileName, int requestCode) {
        if (activity.isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionUtils.requestMissingPermissions(activity, requestCode, Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            return;
        }

        startInstall(activity, fileName);
    }

    //打开通过外部存储，执行安装动作
    private void startInstall(Activity activity, String fileName) {
        try {
            // The path is apkDir plus the bare name, e.g. apkDir + "app.apk"; a null intent means
            // the file is missing or empty, so nothing is started.
            Intent installIntent = createInstallIntent(activity, StoragePaths.apkDir + fileName);

            if (installIntent != null) {
                activity.startActivity(installIntent);
            }
        } catch (Exception e) {
            // Failures such as no activity handling the intent, or a FileProvider error, are only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing or zero-length file, so callers must check the result before
     * calling startActivity.
     */
    public static Intent createInstallIntent(Context context, String path) {
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            return null;
        }

        final Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0之后版本，SDK24
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Uri data = FileUtils.getFileUri(context, file);
        final String type = "application/vnd.android.package-archive";
        installIntent.setDataAndType(data, type);
        return installIntent;
    }

    public static ApkDownloader getInstance() {
        if (instance == null) {
            synchronized (ApkDownloader.class) {
                if (instance == null) {
                    instance = new ApkDownloader();
                }
            }
        }

        return instance;
    }

    //截取APK下载的文件名称，添加apk后缀
    private String extractApkName(String uri) {
        // Takes the text after the last slash and ensures an .apk suffix: "x/files/app.apk" and
        // "x/files/app" both give "app.apk". A trailing slash, or a slash only at index 0 or none
        // at all, gives "".
        int lastIndex = uri.lastIndexOf("/");

        if (lastIndex > 0 && (lastIndex + 1) < uri.length()) {
            String path = uri.substring(lastIndex + 1);
            return path.endsWith(".apk") ? path : path + ".apk";
        } else {
            return "";
        }
    }

    //截取APK下载的文件名称，添加_temp.apk后缀，作为下载中的临时文件名
    private String getTempFileName(String uri) {
        int lastIndex = uri.lastIndexOf("/");
        if (lastIndex > 0 && (lastIndex + 1) < uri.length()) {
            String path = uri.substring(lastIndex + 1);
            // "x/files/app.apk" and "x/files/app" both give "app_temp.apk", so the temp name
            // always differs from the final name.
            return path.endsWith(".apk") ? path.replace(".apk", "_temp.apk") : path + "_temp.apk";
        } else {
            return "";
        }
    }

    //下载完成之后的动作，移除temp字符，生成正式下载文件
    private void onDownloadComplete(Intent intent) {
        if (intent == null) {
            return;
        }

        // -1 marks a missing extra; completions of any other download id are ignored here.
        long completeId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId != completeId) {//不是当前的下载任务
            AppLog.logError("下载完成，但不是预期中的任务");
            return;
        }

        //对应下载的临时名称，修正为正式的名称
        File oldFile = new File(StoragePaths.apkDir + tempFileName);
        File targetFile = new File(StoragePaths.apkDir + fileName);
        // On failure tempFileName is kept, so the install below is tried on the file still under
        // its temp name.
        final boolean success = oldFile.renameTo(targetFile);
        if (success) {//更新成功
            tempFileName = null;
        }

        // 4097 is the same request code startDownload uses when the file already exists.
        tryInstall(activityRef.get(), success ? fileName : tempFileName, 4097);//安装APK
    }

    private void startDownload(final String fileUri) {
        // An attached activity is needed for the system service and the receiver's context;
        // download() attaches one just before this call.
        if (activityRef.get() == null) {
            return;
        }

        // Registered before the name check, so the receiver stays registered even when this call
        // returns early.
        registerDownloadReceiver();
        fileName = extractApkName(fileUri);//文件名称
        if (TextUtils.isEmpty(fileName)) {
            AppLog.logError("下载地址不能解析出文件名");
            return;
        }

        // When CommonUtils finds a file with this name, the download is skipped and the install
        // starts at once.
        if (CommonUtils.getExistingFile(fileName) != null) {//已经下载完成直接安装
            AppLog.logInfo("已经下载完成:直接安装");
            tempFileName = null;
            tryInstall(activityRef.get(), fileName, 4097);//安装APK
            return;
        }
        tempFileName = getTempFileName(fileUri);//临时文件名称
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUri));
        // DownloadManager wants a directory relative to the public external root. With
        // externalRoot "/storage/emulated/0" and apkDir
        // "/storage/emulated/0/samplesoft/4_Family/apks/", this gives
        // "/samplesoft/4_Family/apks/".
        final String relativeDir = StoragePaths.apkDir.replace(StoragePaths.externalRoot, "");
        request.setDestinationInExternalPublicDir(relativeDir, tempFileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);//仅WI-FI使用时

        // The MIME type is derived from the URL's extension and is null for an unknown extension.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        request.setMimeType(mimeType);

        // Checked again because the weak reference can be cleared while the request is being
        // built.
        if (activityRef.get() == null) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) activityRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            // Stores the id that onDownloadComplete matches later; nothing is enqueued when the
            // service is unavailable.
            downloadId = downloadManager.enqueue(request);
        }
    }

    /**
     * Registers at most once until detach() resets the field. It uses the application context so
     * the receiver does not depend on the activity.
     */
    private void registerDownloadReceiver() {
        if (downloadReceiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        downloadReceiver = new DownloadCompleteReceiver();
        receiverContext = activityRef.get().getApplicationContext();
        receiverContext.registerReceiver(downloadReceiver, intentFilter);
    }

    public void attach(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * After this, completion broadcasts are no longer received, so a pending download is not
     * renamed or installed automatically.
     */
    public void detach() {
        if (downloadReceiver != null) {
            receiverContext.unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = null;

        if (activityRef != null) {
            activityRef.clear();
        }
    }

    /**
     * Attaches the given activity to the shared instance, replacing any earlier one, then starts
     * the download or the direct install.
     */
    public static void download(Activity activity, String fileUri) {
        ApkDownloader apkDownloader = ApkDownloader.getInstance();
        apkDownloader.attach(activity);
        apkDownloader.startDownload(fileUri);
    }
}
