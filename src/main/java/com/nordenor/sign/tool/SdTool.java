/*
 * Thin wrappers over java.io.File for the external storage root, existence tests and folder
 * creation.
 */
package com.nordenor.sign.tool;

import android.os.Environment;

import java.io.File;

/** 存储卡路径与目录 */
public class SdTool {

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static File creatSDDir(String path) {
        File dir = new File(path);
        // The File is returned whether or not creation succeeded.
        dir.mkdirs();
        return dir;
    }
}
