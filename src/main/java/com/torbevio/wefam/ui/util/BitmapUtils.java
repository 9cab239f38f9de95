package com.torbevio.wefam.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * 获取适合的比例缩放
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1; // Default sample size

        // Original dimensions of the image
        int height = options.outHeight;
        int width = options.outWidth;

        // While the dimensions of the image is still bigger than the required dimensions
        while (height > reqHeight && width > reqWidth) {
            inSampleSize++; // scale it down, set sample size to next (bigger) level
            height = options.outHeight / inSampleSize;
            width = options.outWidth / inSampleSize;
        }
        return inSampleSize;
    }

    /**
     * 以压缩，但是还保持比较高的解析度的方式来加载Bitmap
     */
    public static Bitmap decodeSampledBitmap(String inPath, int reqW, int reqH) {
        // Create options instance and set parameters for retrieving width / height of the image only
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Decode bitmap only to read properties retrieved
        BitmapFactory.decodeFile(inPath, options);

        // Scale this bitmap if necessary (given the desired output sizes)
        options.inSampleSize = calculateInSampleSize(options, reqW, reqH);

        AppLog.logInfo("压缩比例：inSampleSize = " + options.inSampleSize);

        // Decode the image itself using the computed inSampleSize
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap finalBitmap = BitmapFactory.decodeFile(inPath, options);

        return finalBitmap;
    }

    //按JPEG格式保存
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }
}
