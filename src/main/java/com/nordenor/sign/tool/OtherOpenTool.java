/*
 * Turns a file link handed over by another app into a local path: file links pass through, and
 * content links are copied into the app cache with the copy's path returned.
 */
package com.nordenor.sign.tool;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** 其他应用打开本应用时传来的文件 */
public class OtherOpenTool {

    /**
     * 文件路径：file:// 直接取路径；content:// 复制到缓存目录后返回副本路径。取不到时为 null。
     */
    public static String getOpenFilePath(Context context, Uri uri, String dataString) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        // Fallback name used when the provider gives no display name.
        String name = "open.pdf";
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    // File.getName keeps only the last path part, so the copy always lands
                    // directly in the cache folder, and a later file with the same name overwrites
                    // the earlier copy.
                    name = new File(cursor.getString(index)).getName();
                }
            }
        } catch (RuntimeException e) {
            // 取不到名称时用默认名
        }
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            // Copies in 8 KB blocks until end of stream; any exception while opening or copying
            // makes the method return null.
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
        } catch (Exception e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}
