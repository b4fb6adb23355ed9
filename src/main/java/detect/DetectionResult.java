/*
 * Holds the bit matrix that was searched together with the list of eight-slot point arrays found
 * in it; PatternDetector.detect builds it.
 */
package detect;

import com.google.zxing.common.BitMatrix;

import java.util.List;

public final class DetectionResult {
    private final BitMatrix matrix;
    private final List points;

    public DetectionResult(BitMatrix matrixParam, List pointss) {
        this.matrix = matrixParam;
        this.points = pointss;
    }

    public BitMatrix getMatrix() {
        return this.matrix;
    }

    public List getPoints() {
        return this.points;
    }
}
