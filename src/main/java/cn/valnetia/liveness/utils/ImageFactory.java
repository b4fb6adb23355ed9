package cn.valnetia.liveness.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers of the face screens.
 */
public final class ImageFactory {

    /** Upper bound of the JPEG that compressImage produces, in KB. */
    private static final int MAX_SIZE_KB = 100;

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality in steps of 10 from 100 until the
     * result is at most 100 KB (or the quality reaches 10), and returns the decoded result.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > MAX_SIZE_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
