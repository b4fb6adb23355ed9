package com.fenmevo.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevo.signature.views.pen.NewDrawPenView;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.info.SealCreatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Wait;

/** A handwritten signature drawn with touch events goes back to SealCreatActivity as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WritePenSignatureTest {

    private static void stroke(View pad, float[][] points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0);
            pad.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void strokesComeBackToTheSealScreenAsAnImageInThePenColour() throws Exception {
        SealCreatActivity caller = Robolectric.buildActivity(SealCreatActivity.class).setup().get();
        caller.findViewById(R.id.seal_creat_relat).performClick();
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(WritePenSignature.class.getName(), request.intent.getComponent().getClassName());

        WritePenSignature pen = Robolectric.buildActivity(WritePenSignature.class, request.intent).setup().get();
        NewDrawPenView pad = pen.findViewById(R.id.signature_pad);
        assertTrue(pad.getWidth() + "x" + pad.getHeight(), pad.getWidth() > 100 && pad.getHeight() > 100);

        // nothing drawn yet: the screen says so and stays
        pen.findViewById(R.id.signature_completeButton).performClick();
        assertEquals("没有签名，请签名", ShadowToast.getTextOfLatestToast());
        assertTrue(!pen.isFinishing());

        pen.findViewById(R.id.signature_color_2).performClick(); // red
        stroke(pad, new float[][]{{20, 20}, {40, 30}, {60, 40}, {80, 50}});
        stroke(pad, new float[][]{{20, 80}, {50, 80}, {90, 80}});
        pen.findViewById(R.id.signature_completeButton).performClick();
        Wait.until(pen::isFinishing);

        assertEquals(5, shadowOf(pen).getResultCode());
        Intent data = shadowOf(pen).getResultIntent();
        byte[] png = data.getByteArrayExtra("handWrittenData");
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(image);
        // cropped to the strokes: about 70 px wide and 60 px high plus the pen width, not the whole pad
        assertTrue(image.getWidth() < pad.getWidth() / 2 && image.getWidth() >= 70);
        assertTrue(image.getHeight() < pad.getHeight() / 2 && image.getHeight() >= 60);
        int red = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int c = image.getPixel(x, y);
                if (Color.alpha(c) == 255 && Color.red(c) > 200 && Color.green(c) < 50) red++;
            }
        }
        assertTrue(red > 50);
        // the colour is kept for next time
        assertEquals(2, pen.getSharedPreferences("preferenceTest", 0).getInt("WriteSignature_painColorFlag", 0));

        shadowOf(caller).receiveResult(request.intent, 5, data);
        assertEquals(View.VISIBLE, caller.findViewById(R.id.seal_creat_img_signature).getVisibility());
        assertEquals(View.GONE, caller.findViewById(R.id.seal_creat_relat).getVisibility());
    }

    @Test
    public void signatureScreenEnablesClearOnceSignedAndShowsThePickedColour() {
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        View clear = screen.findViewById(R.id.clear_button);
        assertTrue(!clear.isEnabled());
        stroke(screen.findViewById(R.id.signature_pad), new float[][]{{10, 10}, {30, 20}, {50, 30}});
        assertTrue(clear.isEnabled());

        ViewGroup colours = screen.findViewById(R.id.color_group);
        assertEquals(9, colours.getChildCount());
        ((ViewGroup) colours.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.select_color)).getChildCount());
    }
}
