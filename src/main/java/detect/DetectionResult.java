package detect;

import java.util.List;

/**
 * Holds the matrix the detector searched and the eight-slot point arrays found in it.
 */
public final class DetectionResult {
    private final d2.b_2 matrix;
    private final List points;

    public DetectionResult(d2.b_2 matrixParam, List pointss) {
        this.matrix = matrixParam;
        this.points = pointss;
    }

    public d2.b_2 getMatrix() {
        return this.matrix;
    }

    public List getPoints() {
        return this.points;
    }
}
