/*
 * Formats a file's length as text in B, KB, MB or GB, using units of 1024 and two decimals above
 * bytes.
 */
package app.util;

import java.io.File;

/**
 * 文件大小辅助类
 */

public abstract class FileSizeUtils {

    public static int count = 1;

    /**
     * 获取文件大小
     */
    public static String formatFileSize(File file) {

        // Stays null for a directory or a missing file, because isFile is false for both.
        String fileSize = null;
        if (file.isFile()) {
            long fileL = file.length();
            if (fileL < 1024) {
                fileSize = fileL + "B";
            } else if (fileL >= 1024 && fileL < 1024 * 1024) {
                // Example: 1536 bytes gives "1.50KB". String.format uses the default locale, so
                // the decimal separator can be a comma.
                fileSize = String.format("%.2fKB", fileL / 1024.0);
            } else if (fileL >= 1024 * 1024 && fileL < 1024 * 1024 * 1024) {
                fileSize = String.format("%.2fMB", fileL / (1024.0 * 1024));
            } else {
                fileSize = String.format("%.2fGB", fileL / (1024.0 * 1024 * 1024));
            }

        }
        return fileSize;

    }



}
