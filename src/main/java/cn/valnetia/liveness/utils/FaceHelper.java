/*
 * Crops a bitmap to the area around a detected face and returns it through
 * ImageFactory.compressImage. The public entry hands off to a private routine that re-encodes the
 * image as JPEG and decodes it back in RGB_565. It then runs the platform face detector for up to
 * five faces and builds a box around each face's eye midpoint, sized from the eye distance. When
 * no face is found or the crops fail, the whole image goes through compressImage instead.
 */
package cn.valnetia.liveness.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class FaceHelper {

    /**
     * 根据两只眼间的距离进行照片处理
     */
    public static Bitmap dealWithBitmap(Bitmap bitmap) {
        // The caller's bitmap is only read: the routine decodes its own copy, and that copy is the
        // only bitmap it may recycle.
        return cutFace(bitmap);
    }

    /**
     * 裁剪人脸
     */
    private static Bitmap cutFace(Bitmap bitmap) {
        Bitmap cropPhoto = null;
        int MAX_FACE_NUMBER = 5;
        int mFacesNumber, bitmapWidth, bitmapHeight;
        PointF eyesMP = new PointF();
        float mEyesDistance;
        ByteArrayOutputStream baos = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // android.media.FaceDetector only accepts RGB_565 bitmaps, so the JPEG round trip
            // below exists to get a copy in that format.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            byte[] raw_byteArray = baos.toByteArray();
            // From here the local refers to the decoded copy. If decoding returns null, getWidth
            // throws and the outer catch takes over.
            bitmap = BitmapFactory.decodeByteArray(raw_byteArray, 0, raw_byteArray.length, options);

            try {
                baos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            FaceDetector.Face[] mFaces = new FaceDetector.Face[MAX_FACE_NUMBER];
            FaceDetector mFaceDetector = new FaceDetector(bitmap.getWidth(),
                    bitmap.getHeight(), MAX_FACE_NUMBER);
            mFacesNumber = mFaceDetector.findFaces(bitmap, mFaces);
            // With no face the loop is skipped and the whole image is returned. The decoded copy
            // is recycled only when compressImage hands back a different bitmap.
            if (mFacesNumber <= 0) {
                cropPhoto = ImageFactory.compressImage(bitmap);
                if (cropPhoto != bitmap) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < mFacesNumber; i++) {
                FaceDetector.Face face = mFaces[i];
                face.getMidPoint(eyesMP);
                mEyesDistance = face.eyesDistance();
                // width and height are extents on each side of the eye midpoint. Example: eye
                // distance 60 at midpoint (200,150) in a 400x300 image gives width 140 and height
                // 180. That makes left 60 and right 340, clamps top from -30 to 0 and bottom from
                // 330 to 300, a 280x300 crop.
                float width = mEyesDistance + mEyesDistance / 2 + 50;
                float height = mEyesDistance + mEyesDistance * 2 / 3 + 80;
                int left = (int) (eyesMP.x - width);
                if ((eyesMP.x - width) < 0) {
                    left = 0;
                }
                int right = (int) (eyesMP.x + width);
                if ((eyesMP.x + width) > bitmapWidth) {
                    right = bitmapWidth;
                }
                int top = (int) (eyesMP.y - height);
                if ((eyesMP.y - height) < 0) {
                    top = 0;
                }
                int buttom = (int) (eyesMP.y + height);
                if ((eyesMP.y + height) > bitmapHeight) {
                    buttom = bitmapHeight;
                }
                int resWidth = right - left;
                int resHeight = buttom - top;
                // the last detected face that crops successfully wins
                try {
                    // createBitmap throws if the box has zero size or leaves the image. Catching
                    // it here lets the remaining faces still be tried.
                    Bitmap temp = Bitmap.createBitmap(bitmap, left, top, resWidth, resHeight);
                    cropPhoto = ImageFactory.compressImage(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A failure before or outside the per-face crops lands here, keeping whatever
            // cropPhoto already holds.
            e.printStackTrace();
        } finally {
            // falls back to the whole image; returning here also discards any error thrown above
            if (cropPhoto == null) {
                try {
                    cropPhoto = ImageFactory.compressImage(bitmap);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    // The stream is closed in the finally block so that every path, including the
                    // error paths, reaches it.
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return cropPhoto;
        }
    }
}
