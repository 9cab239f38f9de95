/*
 * Sets the folder name under the storage root: "4_Family" on Android 10 and later, otherwise
 * nested in "samplesoft".
 */
package com.torbevio.wefam.ui.util;

import android.os.Build;

import java.io.File;

/**
 * 应用程序名称，文件夹名称
 */
public class FamilyFolder {
    public static final String familyDir;//文件夹名称

    static {
        familyDir = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? "" : "samplesoft" + File.separator) + "4_Family";
    }
}
