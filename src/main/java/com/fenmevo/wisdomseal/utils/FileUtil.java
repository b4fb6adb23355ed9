/*
 * Static helpers for local files: they find the cache and external storage roots, read a whole
 * file into bytes, write bytes to a path while creating missing parent folders, take suffixes from
 * names, map a FileTypeEnum code to a drawable id, format byte counts for display and fill a
 * FileInfo from a File. The methods share no state. getFileInfoFromFile relies on
 * getFileSuffixFromFileName. The two suffix helpers split names differently, so the same name can
 * give different results from each. Most failures are printed and turned into null, false or an
 * empty value rather than thrown.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.os.Environment;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.doc.bean.FileTypeEnum;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * 应用缓存目录（外部缓存可用时用外部缓存）
     */
    public static String getCacheDirPath() {
        Context context = WisdomApplication.getInstance();
        // getExternalCacheDir returns null when shared storage is not available, and the
        // expression then falls back to the internal cache directory.
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    public static String getSDPath() {
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Any state other than MEDIA_MOUNTED, including a read-only mount, returns null, so
        // callers must null-check the result.
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            return null;
        }
    }

    /**
     * 读取文件（字节）
     *
     * @param filePath 文件路径
     * @return
     */
    public static byte[] readFileByte(String filePath) {
        byte[] buffer = null;

        File file = new File(filePath);

        try {
            // A missing file leaves buffer null, so null means either absent or a read error,
            // while an existing empty file gives a zero-length array.
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    int len = (int) file.length();//文件长度
                    buffer = new byte[len];
                    fis.read(buffer);
                } finally {
                    // Closing in finally releases the descriptor even when read throws, and that
                    // exception still reaches the outer catches.
                    fis.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }


    /**
     * 获取文件后缀
     *
     * @param filePath   文件路径
     * @return
     */
    public static String getImgSuff(String filePath) {
        String suff = null;
        try {
            // Only the name is split, not the path, so dots in folder names are ignored:
            // "a.tar.gz" gives "gz", "README" gives null, ".bashrc" gives "bashrc", and "a." gives
            // null because split drops the trailing empty piece.
            String[] files = new File(filePath).getName().split("\\.");
            suff = files.length > 1 ? files[files.length - 1] : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suff;
    }

    /**
     * 保存文件
     *
     * @param filePath 文件路径（包含文件名）
     * @param data    数据
     * @return
     */
    public static Boolean writeFile(String filePath, byte[] data) {

        try {
            // 为了防止用户输入多层目录，依次判断文档夹是否存在 不存在则创建
            String[] dirs = filePath.split("/");
            String tempPath = "";

            // Each component except the last (the file name) is appended in turn and created one
            // level at a time; for "/sdcard/x/y.txt" the pieces are "", "sdcard", "x" and "y.txt",
            // which give "/", "/sdcard/" and "/sdcard/x/".
            for (int i = 0; i < dirs.length - 1; i++) {
                tempPath += (dirs[i] + "/");
                if (!new File(tempPath).exists()) {
                    new File(tempPath).mkdir();
                }
            }

            File file = new File(filePath);

            // 文件不存在就新建一个
            if (!file.exists()) {
                // If a parent could not be created, createNewFile throws an IOException, which the
                // outer handler catches before returning false.
                file.createNewFile();
            }

            File newFile = new File(filePath);

            FileOutputStream fos = null;
            BufferedOutputStream bos = null;

            try {
                // Opening the stream truncates any existing content, so the file ends up holding
                // exactly data.
                fos = new FileOutputStream(newFile);
                bos = new BufferedOutputStream(fos);
                bos.write(data);
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // The finally block below still runs before this false is returned.
                return false;
            } finally {
                // 关闭资源
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Returns true only after the write and flush succeeded; close errors are printed but
            // do not change the result.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Compares fileType against each enum code in order. TYPE_IMAGE and any code not listed leave
     * resourceId at 0, which is not a valid drawable id, so callers must handle 0.
     */
    public static int getResourceIdByFileType(Context context, int fileType) {
        int resourceId = 0;
        if (fileType == FileTypeEnum.TYPE_DOC_WORD.getFileType()) {
            resourceId = R.drawable.ic_word;
        } else if (fileType == FileTypeEnum.TYPE_DOC_EXCEL.getFileType()) {
            resourceId = R.drawable.ic_file;
        } else if (fileType == FileTypeEnum.TYPE_DOC_PDF.getFileType()) {
            resourceId = R.drawable.ic_pdf;
        } else if (fileType == FileTypeEnum.TYPE_DOC_PPT.getFileType()) {
            resourceId = R.drawable.ic_file;
        } else if (fileType == FileTypeEnum.TYPE_AUDIO.getFileType()) {
            resourceId = R.drawable.rc_ad_list_other_icon;
        } else if (fileType == FileTypeEnum.TYPE_IMAGE.getFileType()) {
        } else if (fileType == FileTypeEnum.TYPE_VIDEO.getFileType()) {
            resourceId = R.drawable.rc_ad_list_other_icon;
        } else if (fileType == FileTypeEnum.TYPE_OTHER_TXT.getFileType()) {
            resourceId = R.drawable.rc_ad_list_other_icon;
        } else if (fileType == FileTypeEnum.TYPE_OTHER_ZIP.getFileType()
                || fileType == FileTypeEnum.TYPE_OTHER_RAR.getFileType()) {
            resourceId = R.drawable.rc_ad_list_other_icon;
        } else if (fileType == FileTypeEnum.TYPE_OTHER_APK.getFileType()) {
            resourceId = R.drawable.rc_ad_list_other_icon;
        }
        return resourceId;
    }

    public static String FormetFileSize(long fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled first because the "#.00" pattern prints it as ".00", with no leading
        // digit.
        if (fileS == 0) {
            return "0B";
        }
        // Thresholds are powers of 1024, and each branch divides by its unit and keeps two
        // decimals; for example 1536 gives 1536/1024 = 1.5, shown as "1.50KB", and 500 gives
        // "500.00B".
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static boolean isFileExits(String filePath) {
        // Null and empty paths return false without touching the file system.
        if (filePath == null || filePath.length() <= 0) {
            return false;
        } else {
            File file = new File(filePath);
            return file.exists();
        }
    }

    public static FileInfo getFileInfoFromFile(File f) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileName(f.getName());
        fileInfo.setFileLocalPath(f.getPath());
        fileInfo.setFileSize(f.length());
        fileInfo.setDirectory(f.isDirectory());
        fileInfo.setUpdateDate(f.lastModified());
        String fileName = f.getName();
        // A File whose name is empty, such as the root "/", leaves the suffix unset in FileInfo.
        if (fileName.length() > 0) {
            fileInfo.setFileSuffix(getFileSuffixFromFileName(fileName));
        }
        return fileInfo;
    }

    public static String getFileSuffixFromFileName(String fileName) {
        String subName = "";
        if (fileName != null && fileName != "") {
            // Uses the last dot and requires it past index 0: "a.tar.gz" gives "gz", while
            // ".bashrc", "a." and a name with no dot all give "". Unlike getImgSuff, it never
            // returns null.
            int namePos = fileName.lastIndexOf(".");
            if (namePos > 0) {
                subName = fileName.substring(namePos + 1);
            }
        }
        return subName;
    }

    public static boolean checkSuffix(String fileName, String[] fileSuffixes) {
        boolean result = false;
        for (String suffix : fileSuffixes) {
            // Only the file name is lowercased, so suffixes must be lowercase to match
            // "photo.JPG". They are compared as plain endings, so a dot is required only if it is
            // part of the suffix. A null name gives false.
            if (fileName != null && fileName.toLowerCase().endsWith(suffix)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
