/*
 * Static photo helpers that work either on Bitmap objects in memory or on image files. The file
 * variants decode the file, transform it and write JPEG back to the same path through saveBitmap.
 * compressImage subsamples large photos while decoding and writes the copy under the cache
 * directory, so the source file is left as it was. Failures come back as false, the original path
 * or null rather than as exceptions.
 */
package bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片处理：旋转、缩放、镜像、压缩、保存、读成 Base64
 */
public abstract class BitmapUtil {

    /**
     * Target for the longest side in compressImage. Sampling only halves, so the result can end up
     * well below this: a 4000 px side becomes 1000 px.
     */
    private static final int MAX_SIDE = 1920;

    /** 旋转 degrees 度；0 度时原样返回 */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        // Any multiple of 360, including negatives such as -720, returns the same object. Callers
        // cannot count on getting a new bitmap back.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 按比例缩放；比例 1 时原样返回 */
    public static Bitmap scaleBitmap(float scale, Bitmap bitmap) {
        // Zero or negative scales are ignored, so createScaledBitmap is never asked for a
        // non-positive size.
        if (bitmap == null || scale == 1f || scale <= 0f) {
            return bitmap;
        }
        // Each side is rounded and kept at least 1 px. Scaling a 100 px side by 0.001 gives 1 px,
        // not 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** 以 JPEG 保存到 path（覆盖） */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // Creates any missing folders first. A bare file name has no parent, so this step is
        // skipped.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. Try-with-resources closes the stream, and the result of compress
            // is returned as the success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            AppLog.logError("saveBitmap:" + e);
            return false;
        }
    }

    /** 照片文件左右镜像后写回 */
    public static boolean mirrorImage(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        // Scaling x by -1 flips the image left to right; createBitmap shifts the result back into
        // the visible area.
        matrix.postScale(-1, 1);
        return saveBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), file.getPath());
    }

    /** 照片文件旋转后写回 */
    public static boolean rotateImage(int degrees, File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // Nothing is written when decoding fails. A 0-degree rotation still rewrites the file as
        // JPEG at quality 90.
        return bitmap != null && saveBitmap(rotateBitmap(degrees, bitmap), file.getPath());
    }

    /**
     * 把照片缩到最长边不超过 1920 像素，JPEG 写到缓存目录 compress 下，返回新文件路径；读不出图片时返回原路径
     */
    public static String compressImage(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the size, so no pixel memory is allocated for this measuring pass.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Doubles the power-of-two sample until the longest side fits. For 5000x3000: 1 gives
        // 5000, 2 gives 2500, 4 gives 1250, so the sample is 4. For an unreadable file the
        // reported size is not positive, so the loop stops at once.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // Keeps the source file name. Two sources with the same name in different folders share
        // one copy and overwrite each other.
        String target = FileUtil.getCacheDirPath() + "/compress/" + new File(path).getName();
        // Falls back to the original path when the copy cannot be written.
        return saveBitmap(bitmap, target) ? target : path;
    }

    /** 文件内容的 Base64（无换行）；读不到时返回 null */
    public static String readFileAsBase64(File file) {
        byte[] bytes = FileUtil.readFileByte(file.getPath());
        // NO_WRAP gives a single line with no newline characters.
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
