/*
 * File and directory helpers for the app's storage layout. createCacheDirs builds the directories
 * from StoragePaths and removes a legacy folder for old version codes. deleteRecursively and
 * deleteDirectoryContents call each other to remove a tree, while createFile, copyFile and
 * deleteFile act on single files. getFileUri picks a FileProvider URI or a file URI by SDK level.
 * Failures are reported by return value or a printed stack trace, not thrown.
 */
package com.torbevio.wefam.ui.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.torbevio.wefam.ui.util.PathConstants.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * 创建根缓存目录
     */
    public static void createCacheDirs() {
        AppLog.logInfo("创建系统缓存文件" + StoragePaths.appRoot);
        // For versionCode below 3, a legacy folder under externalRoot/samplesoft is removed with
        // its contents before the directories below are made.
        if (SystemUtils.versionCode < 3) {
            deleteRecursively(StoragePaths.externalRoot + File.separator + "samplesoft" + File.separator
                    + "WeFAM_Myphone_PL".toLowerCase());
        }

        // mkdirs creates missing parents, so tempDir works even though it lies inside imageDir.
        createDirectory(StoragePaths.logDir);
        final String imageDir = StoragePaths.imageDir;
        createDirectory(imageDir);//存放所有缩略图和下载的图片资源
        createDirectory(StoragePaths.mediaDir);
        createDirectory(StoragePaths.apkDir);//存放下载的APK文件
        createDirectory(StoragePaths.cacheDir);
        createDirectory(StoragePaths.tempDir);//存放使用图片时的压缩版本

        File noMediaFile = new File(imageDir, ".nomedia");
        // Created only when absent, so repeated start-ups leave it as it is.
        if (!noMediaFile.exists()) {
            noMediaFile.mkdirs();//不被系统相册扫描到的文件:隐藏文件，避免在相册中显示

            AppLog.logInfo("创建一个不被系统相册扫描到的文件");
        }
    }

    //判断外部存储是否已挂载
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the File whether or not mkdirs succeeded; a caller that needs the directory must
     * check exists() itself.
     */
    public static File createDirectory(String dirName) {
        File file = new File(dirName);
        if (!file.exists()) {
            //创建多级目录
            file.mkdirs();
        }

        return file;
    }

    /**
     * @param overwrite 如存在文件，根据该参数，判断是否清除
     */
    public static Boolean createFile(File file, boolean overwrite) {
        // A null file gives false. An existing regular file gives true untouched, unless overwrite
        // is set; then it is deleted and created again empty.
        if (file == null) {
            return false;
        }

        try {
            //1.判定结果
            if (file.exists() && file.isFile()) {//文件存在
                if (overwrite) {
                    file.delete();
                } else {
                    return true;
                }
            } else {
                //记录文件目录
                final File folder = file.getParentFile();
                if (folder != null) {
                    //创建多级目录
                    folder.mkdirs();
                }
            }

            //2.创建文件
            file.createNewFile();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Empties a directory without deleting it. Returns false when the path is not a directory or
     * has no entries, and true after trying every entry, even if some deletions failed.
     */
    public static boolean deleteDirectoryContents(String dirPath) {
        File dir = new File(dirPath);

        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }

        String[] files = dir.list();
        if (files == null || files.length == 0) {
            return false;
        }

        //遍历文件在删除文件夹
        for (String file : files) {
            //新建文件
            File f = null;
            // Avoids a doubled separator when dirPath already ends with one.
            if (dirPath.endsWith(File.separator)) {
                f = new File(dirPath + file);
            } else {
                f = new File(dirPath + File.separator + file);
            }

            if (f.isFile()) {
                if (!f.delete()) {
                    AppLog.logInfo("删除不成功");
                }
            }

            if (f.isDirectory()) {
                // Subdirectories go through deleteRecursively, which empties them with this method
                // and then removes them, giving a depth-first walk.
                deleteRecursively(dirPath + "/" + file);
            }
        }

        return true;
    }

    public static void deleteFile(String filePath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Works for files and directories. For a plain file, deleteDirectoryContents returns false at
     * once and the delete below removes the file; an empty directory is likewise just deleted.
     */
    public static void deleteRecursively(String fileOrDirectory) {
        try {
            deleteDirectoryContents(fileOrDirectory);
            new File(fileOrDirectory).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android 7.0及之后通过FileProvider获取Uri
     */
    public static Uri getFileUri(Context context, File file) {
        final Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0版本SDK24
            // The authority is the package name; getUriForFile throws IllegalArgumentException
            // when no FileProvider with that authority covers the file's directory.
            uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * 根据路径和要复制的文件名复制文件
     *
     * @param srcFileName 源文件名
     * @param mDstPath    目标路径
     */
    public static boolean copyFile(String srcFileName, String mDstPath) {
        if (TextUtils.isEmpty(srcFileName) || TextUtils.isEmpty(mDstPath)) {
            return false;
        }

        try {
            File file = new File(srcFileName);
            // 判断文件是否存在，如果不存在则返回false
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                return false;
            }
            try (FileInputStream inputStream = new FileInputStream(srcFileName);
                 //目标文件
                 FileOutputStream fileOutputStream = new FileOutputStream(mDstPath)) {
                //一次读取字节
                byte[] bytes = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks, writing only len bytes so the last partial chunk
                // carries no stale data.
                while ((len = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, len);
                }
                inputStream.close();
                //清空数据流
                fileOutputStream.flush();
                fileOutputStream.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
