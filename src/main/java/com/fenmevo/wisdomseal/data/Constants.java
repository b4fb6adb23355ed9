/*
 * Fixed storage paths under external storage for camera, video and PDF files.
 */
package com.fenmevo.wisdomseal.data;

import android.os.Environment;

import com.fenmevo.wisdomseal.utils.FileUtil;

import java.io.File;

/**
 * @公用常量
 */

public class Constants {
    public  static final String cameraPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "WisdomSeal" + File.separator + "Camera";
    /**
     * Reads LOCAL_VIDEOCACHE_PATH, a compile-time constant, so its value is already set although
     * it is declared below.
     */
    public static final String videoPath = FileUtil.getSDPath() + File.separator + Constants.LOCAL_VIDEOCACHE_PATH;
    public static final String BASE_CACHE_PDF = "WisdomSeal/pdf";
    public static final String LOCAL_VIDEOCACHE_PATH="WisdomSeal/Video";
}
