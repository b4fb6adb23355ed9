/*
 * Plain JUnit test of PatternDetector on a generated PDF417 code. It renders the code to ARGB
 * pixels and finds, by hand, the first and last dark pixels on the middle row. It then checks that
 * detection returns one code whose eight points are all set and whose outer corners sit on those
 * edges.
 */
package detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.Test;

import java.util.Collections;

public class PatternDetectorTest {

    @Test
    public void findsTheStartAndStopPatternsOfAPdf417Code() throws Exception {
        BitMatrix code = new PDF417Writer().encode("seal 0001", BarcodeFormat.PDF_417, 400, 160);
        int width = code.getWidth();
        int height = code.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become opaque black and light ones opaque white, giving the
                // binarizer full contrast.
                pixels[y * width + x] = code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        int row = height / 2;
        int first = 0;
        // Walks in from the left edge to the first dark pixel of the start pattern; the code
        // always has dark pixels on its middle row.
        while (!code.get(first, row)) {
            first++;
        }
        int last = width - 1;
        while (!code.get(last, row)) {
            last--;
        }

        BinaryBitmap image = new BinaryBitmap(new GlobalHistogramBinarizer(new RGBLuminanceSource(width, height, pixels)));
        DetectionResult result = PatternDetector.detect(image, Collections.emptyMap(), false);

        assertEquals(1, result.getPoints().size());
        ResultPoint[] points = (ResultPoint[]) result.getPoints().get(0);
        for (int slot = 0; slot < 8; slot++) {
            assertNotNull("slot " + slot, points[slot]);
        }
        // outer corners: start pattern's left edge, stop pattern's right edge
        assertEquals(first, points[0].getX(), 0f);
        assertEquals(first, points[1].getX(), 0f);
        // The right-hand corners lie on the right edge of the last dark pixel, one past its index,
        // with a tolerance of 1.
        assertEquals(last + 1, points[2].getX(), 1f);
        assertEquals(last + 1, points[3].getX(), 1f);
        // Point 0 lies above the middle row and point 1 below it.
        assertTrue(points[0].getY() < row && points[1].getY() > row);
    }
}
