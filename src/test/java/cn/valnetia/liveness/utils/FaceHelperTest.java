package cn.valnetia.liveness.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.FaceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** Face crop: FaceHelper crops a picture supplied here around the face the platform's detector finds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceHelperTest.DeviceFaceDetector.class)
public class FaceHelperTest {

    /**
     * Plays the device's face detector, which Robolectric lacks: the two dark spots of the picture
     * are the eyes; none means no face.
     */
    @Implements(FaceDetector.class)
    public static class DeviceFaceDetector {
        @RealObject FaceDetector real;

        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
        }

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws Exception {
            double[] left = new double[3], right = new double[3];
            int mid = bitmap.getWidth() / 2;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int c = bitmap.getPixel(x, y);
                    if (Color.red(c) + Color.green(c) + Color.blue(c) < 150) {
                        double[] eye = x < mid ? left : right;
                        eye[0] += x;
                        eye[1] += y;
                        eye[2]++;
                    }
                }
            }
            if (left[2] == 0 || right[2] == 0) return 0;
            float lx = (float) (left[0] / left[2]), ly = (float) (left[1] / left[2]);
            float rx = (float) (right[0] / right[2]), ry = (float) (right[1] / right[2]);
            Constructor<FaceDetector.Face> make = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
            make.setAccessible(true);
            FaceDetector.Face face = make.newInstance(real);
            set(face, "mConfidence", 0.9f);
            set(face, "mMidPointX", (lx + rx) / 2);
            set(face, "mMidPointY", (ly + ry) / 2);
            set(face, "mEyesDist", (float) Math.hypot(rx - lx, ry - ly));
            faces[0] = face;
            return 1;
        }

        private static void set(Object face, String name, float value) throws Exception {
            Field field = FaceDetector.Face.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setFloat(face, value);
        }
    }

    private static Bitmap portrait(boolean withFace) {
        Bitmap picture = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(230, 220, 200));
        if (withFace) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            canvas.drawRect(165, 245, 175, 255, paint); // eyes 60 px apart around (200, 250)
            canvas.drawRect(225, 245, 235, 255, paint);
        }
        return picture;
    }

    @Test
    public void cropsAroundTheEyesAndGivesTheWholePictureWithoutAFace() {
        Bitmap face = FaceHelper.dealWithBitmap(portrait(true));
        // half width: 60 + 30 + 50 = 140; half height: 60 + 40 + 80 = 180, around (200, 250)
        assertEquals(280, face.getWidth());
        assertEquals(360, face.getHeight());
        int eye = face.getPixel(30 + 140, 180);
        assertEquals(true, Color.red(eye) < 80);
        int skin = face.getPixel(10, 10);
        assertEquals(true, Color.red(skin) > 180);

        assertEquals(400, FaceHelper.dealWithBitmap(portrait(false)).getWidth());
    }
}
