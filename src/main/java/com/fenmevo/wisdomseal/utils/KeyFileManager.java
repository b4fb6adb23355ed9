/*
 * Stores short string values as one UTF-8 file per key under a ".keys" folder in the app cache
 * directory, and deletes files or whole directory trees.
 */
package com.fenmevo.wisdomseal.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * 在应用目录保存小段数据（每个 key 一个文件），以及删除文件或目录
 */
public abstract class KeyFileManager {

    private static File keyFile(String key) {
        // The key is used as the file name unchanged.
        return new File(FileUtil.getCacheDirPath() + File.separator + ".keys", key);
    }

    public static boolean saveKey(String key, String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        // A null value is written as an empty file. Boolean.TRUE.equals turns a null write result
        // into false.
        return Boolean.TRUE.equals(FileUtil.writeFile(keyFile(key).getPath(), bytes));
    }

    /** 没有保存过时返回 "" */
    public static String readKey(String key) {
        byte[] bytes = FileUtil.readFileByte(keyFile(key).getPath());
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** 删除文件，或目录及其中全部内容 */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a non-empty directory.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Only the outcome of deleting this top-level entry is returned. A missing or null entry
        // returns false.
        return file.delete();
    }
}
