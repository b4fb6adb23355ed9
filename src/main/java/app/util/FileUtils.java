/*
 * Deletes a file or a whole directory tree, children first, since File.delete removes only empty
 * directories.
 */
package app.util;

import java.io.File;

/**
 * 文件辅助类
 */
public abstract class FileUtils {

    /**
     * 递归删除文件夹
     * @param file
     *            文件或文件夹
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.exists()) {
            // listFiles returns null for an unreadable directory; its contents are then skipped
            // and the final delete fails.
            File[] files = file.listFiles();
            if (files != null)
                for (File f : files)
                    deleteRecursively(f);
        }

        file.delete();
    }
}
