/*
 * Adds up every file size below a directory, and only when the total is over the limit deletes the
 * directory's contents while keeping the directory itself.
 */
package com.fenmevo.wisdomseal.utils;

import java.io.File;

/**
 * 缓存目录超过 100MB 时清空其中的文件
 */
public abstract class DirectoryCleaner {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. A total exactly equal to this is left alone.
     */
    private static final long LIMIT = 100L * 1024 * 1024;

    public static void clearCacheIfLarge(String dirPath) {
        File dir = new File(dirPath);
        if (size(dir) <= LIMIT) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                KeyFileManager.deleteRecursively(child);
            }
        }
    }

    /**
     * A missing path is neither a file nor listable, so its size counts as 0 and nothing is
     * deleted.
     */
    private static long size(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }
}
