/*
 * Resizes bitmaps by a fixed factor through one shared helper and writes them to disk as JPEG.
 */
package com.nordenor.sign.tool;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 图片缩放与保存 */
public class BitmapTool {

    /** 缩小为一半 */
    public static Bitmap writeImgSmall2(Bitmap bitmap) {
        return scale(bitmap, 0.5f);
    }

    /** 放大一倍 */
    public static Bitmap big(Bitmap bitmap) {
        return scale(bitmap, 2f);
    }

    private static Bitmap scale(Bitmap bitmap, float factor) {
        // Math.round followed by a floor of 1 keeps both sides positive, since createScaledBitmap
        // rejects zero; halving 101 x 51 gives 51 x 26, and a 1 x 1 image stays 1 x 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 存为 JPEG，成功返回 true */
    public static boolean bitmapSave(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Writes at quality 90 and overwrites an existing file; a write failure gives false rather
        // than an exception.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
