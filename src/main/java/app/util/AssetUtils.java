/*
 * Copies bundled app assets onto the file system. copyAssets strips trailing separators from both
 * paths and lists the asset folder through AssetManager. It walks the folder depth first: entries
 * that list children are recursed into with a matching target subfolder, and leaf entries are
 * opened and passed to writeStreamToFile. writeStreamToFile copies one stream into a new file and
 * refuses to overwrite an existing one. The loop ignores that result, so a repeat run still
 * returns true.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asset文件辅助类
 */

public abstract class AssetUtils {

    private static final String separator = File.separator;

    /**
     * Returns false for an empty target; an empty or root asset path means the asset root.
     * Trailing separators are stripped so each join below adds exactly one: "fonts/" and
     * "/sdcard/x/" become "fonts" and "/sdcard/x", and child "a.ttf" is read from "fonts/a.ttf"
     * and written to "/sdcard/x/a.ttf". Any IOException, such as opening an empty asset folder,
     * ends the rest of the copy and yields false.
     */
    public static boolean copyAssets(Context context, String assetDir, String dir) {
        if (TextUtils.isEmpty(dir))
            return false;
        if (dir.endsWith(separator))
            dir = dir.substring(0, dir.length() - 1);
        if (TextUtils.isEmpty(assetDir) || assetDir.equals(separator)) {
            assetDir = "";
        } else {
            if (assetDir.endsWith(separator))
                assetDir = assetDir.substring(0, assetDir.length() - 1);
        }

        AssetManager asset = context.getAssets();
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // AssetManager.list returns child names for a folder and an empty array for a plain
            // file, which is what separates the two branches below.
            String[] fileNames = asset.list(assetDir);
            if (fileNames.length > 0) {
                for (String fileName : fileNames) {
                    String newAssetDir = assetDir;
                    if (!TextUtils.isEmpty(newAssetDir)) {
                        newAssetDir = assetDir + separator + fileName;
                    } else {
                        newAssetDir = fileName;
                    }

                    String[] childNames = asset.list(newAssetDir);

                    // A child that has children of its own is a folder, so the method recurses
                    // with both the asset path and the target path extended by the child name.
                    if (!TextUtils.isEmpty(newAssetDir) && childNames.length > 0) {
                        copyAssets(context, newAssetDir, dir + separator + fileName);
                    } else {
                        InputStream is =null;
                        is = asset.open(newAssetDir);

                        writeStreamToFile(dir + separator + fileName, is);
                    }
                }
                return true;
            } else {
                // The asset path itself names a single file; it is written into dir under a fixed
                // file name rather than under its own name.
                InputStream is = asset.open(assetDir);
                String newAssetDir = assetDir;
                if (assetDir.contains(separator)) {
                    newAssetDir = assetDir.substring(assetDir.lastIndexOf(separator), assetDir.length());
                }
                if (writeStreamToFile(dir + separator + "示例公司.pdf", is)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates fileName and copies the stream into it. Returns false if the file already exists or
     * an I/O error occurs. The finally block closes the input stream on every path, including the
     * existing-file case.
     */
    public static boolean writeStreamToFile(String fileName, InputStream is) {
        File f = new File(fileName);
        FileOutputStream fos = null;
        try {
            if (!f.exists()) {
                fos = new FileOutputStream(f);
                // available() sizes the buffer, kept at one byte or more: a zero-length array
                // would make read return 0 forever instead of -1.
                byte[] buf = new byte[Math.max(is.available(), 1)];
                int len = -1;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
            } else {
                return false;
            }

            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
