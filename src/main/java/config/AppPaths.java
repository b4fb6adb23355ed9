package config;

import com.fenmevo.wisdomseal.utils.FileUtil;

/**
 * 应用使用的目录：照片压缩/临时目录，录像目录（都在应用缓存目录下）
 */
public abstract class AppPaths {

    /** 照片压缩与临时文件目录 */
    public static final String baseDir = FileUtil.getCacheDirPath() + "/WisdomSeal/image";
    /** 录像目录 */
    public static final String videoDir = FileUtil.getCacheDirPath() + "/WisdomSeal/Video";
}
