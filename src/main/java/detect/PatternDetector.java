/*
 * Finds two bar patterns in a binarized image by scanning rows for run-length sequences that match
 * FIRST_PATTERN or SECOND_PATTERN within a tolerance. detect asks findCandidates for matches and,
 * if there are none, retries on a copy rotated by 180 degrees. findCandidates calls
 * locateFinderPatterns repeatedly; that runs findEdgePoints once per pattern, findEdgePoints calls
 * scanRun on each probed row, and scanRun scores each window of runs with patternError. Each
 * candidate is an eight-slot ResultPoint array holding the top and bottom corners of both
 * patterns, with null slots for a pattern that was not found.
 */
package detect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class PatternDetector {

    /**
     * Slots in locateFinderPatterns' eight-slot result that receive the top-start, top-end,
     * bottom-start and bottom-end points that findEdgePoints returns for FIRST_PATTERN, so slots 0
     * and 4 are its top row and slots 1 and 5 its bottom row.
     */
    private static final int[] FIRST_ORDER = {0, 4, 1, 5};
    /**
     * The same mapping for SECOND_PATTERN: slots 6 and 2 are its top start and end, and slots 7
     * and 3 are its bottom start and end.
     */
    private static final int[] SECOND_ORDER = {6, 2, 7, 3};
    /**
     * Run widths in pattern units, starting with a set (black) run. FIRST_PATTERN sums to 17
     * and SECOND_PATTERN to 18. Counters used with either must have the same length as the
     * pattern.
     */
    private static final int[] FIRST_PATTERN = {8, 1, 1, 1, 1, 1, 1, 3};
    private static final int[] SECOND_PATTERN = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    // Copies the found points into the slots named by order.
    private static void remapPoints(ResultPoint[] target, ResultPoint[] source, int[] order) {
        // source has four entries and order has four indices; slots of target that order does not
        // name keep their previous values.
        for (int index = 0; index < order.length; ++index) {
            target[order[index]] = source[index];
        }
    }

    // Scans the matrix row by row; with multireader it goes on after each hit.
    private static List findCandidates(boolean multireader, BitMatrix matrix) {
        // Each entry is the eight-slot array from locateFinderPatterns.
        List candidates = new ArrayList();
        int row = 0;
        int column = 0;
        boolean foundInRow = false;
        // column is where the next search starts within the current pass; foundInRow records
        // whether this pass has produced any match yet.
        while (row < matrix.getHeight()) {
            ResultPoint[] finderPatterns = locateFinderPatterns(matrix, row, column);
            // findEdgePoints returns either all four points or none, so slot 0 non-null implies
            // slot 4 is set, and slot 3 non-null implies slot 2 is set; when both are null,
            // neither pattern was found from this point.
            if (finderPatterns[0] == null && finderPatterns[3] == null) {
                // A pass that found nothing ends the search; without multireader the loop already
                // ends at the first hit.
                if (!foundInRow) {
                    break;
                }
                foundInRow = false;
                column = 0;
                // The next pass starts from column 0, 5 rows below the lowest bottom edge among
                // all candidates so far. E.g. bottoms at y 120 and 140 with row 60 give row 145.
                for (Object element : candidates) {
                    ResultPoint[] points = (ResultPoint[]) element;
                    if (points[1] != null) {
                        row = (int) Math.max(row, points[1].getY());
                    }
                    if (points[3] != null) {
                        row = Math.max(row, (int) points[3].getY());
                    }
                }
                row += 5;
            } else {
                candidates.add(finderPatterns);
                if (!multireader) {
                    break;
                }
                // Continue from the second pattern's top-end point, or from the first pattern's
                // top end when the second was not found; by the all-or-none rule at least one of
                // them is set here.
                column = finderPatterns[2] != null ? (int) finderPatterns[2].getX() : (int) finderPatterns[4].getX();
                row = finderPatterns[2] != null ? (int) finderPatterns[2].getY() : (int) finderPatterns[4].getY();
                foundInRow = true;
            }
        }
        return candidates;
    }

    /**
     * The returned matrix is the one the points refer to, so after the retry it is the rotated
     * copy.
     */
    public static DetectionResult detect(BinaryBitmap image, Map map, boolean multireader) throws NotFoundException {
        BitMatrix matrix = image.getBlackMatrix();
        List candidates = findCandidates(multireader, matrix);
        if (candidates.isEmpty()) {
            // Nothing found: try again on a copy turned by 180 degrees.
            matrix = matrix.clone();
            matrix.rotate180();
            candidates = findCandidates(multireader, matrix);
        }
        return new DetectionResult(matrix, candidates);
    }

    // Returns the start and end column of the pattern on the row, or null.
    private static int[] scanRun(BitMatrix matrix, int xOrigin, int row, int xLimit, boolean horizontal, int[] pattern, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);
        int steps = 0;
        int x = xOrigin;
        // Steps back at most 3 cells while the cell is set, so a run may begin slightly left of
        // xOrigin.
        while (matrix.get(x, row) && x > 0) {
            int nextSteps = steps + 1;
            if (steps >= 3) {
                break;
            }
            x--;
            steps = nextSteps;
        }
        int xStart = x;
        int counterPosition = 0;
        int patternLength = pattern.length;
        // horizontal holds the colour that ends the current run: a cell that differs from it
        // extends the current counter, and a cell equal to it closes the run. Callers pass false,
        // so counting begins with a set run.
        while (x < xLimit) {
            if (matrix.get(x, row) != horizontal) {
                counters[counterPosition] = counters[counterPosition] + 1;
            } else {
                // All runs of the pattern are counted, and a colour change has just closed the
                // last one.
                if (counterPosition == patternLength - 1) {
                    // Tolerance: each run may deviate by up to 0.8 units, and the mean deviation
                    // per pixel must stay below 0.42.
                    if (patternError(counters, pattern, 0.8f) < 0.42f) {
                        // x is the first cell after the match, so the end returned here is
                        // exclusive.
                        return new int[]{xStart, x};
                    }
                    // No match: drop the leading set run and the unset run after it, so the window
                    // still starts on a set run and keeps the rest. E.g. counters
                    // {16,2,2,2,2,2,2,6} become {2,2,2,2,2,6,0,0} at position 6, and xStart
                    // advances by 18.
                    xStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                    counters[counterPosition - 1] = 0;
                    counters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                // The cell at x starts the new run with a count of 1, and the expected colour
                // flips.
                counters[counterPosition] = 1;
                horizontal ^= true;
            }
            x++;
        }
        // A match that reaches xLimit has no closing colour change, so its end here is x - 1, the
        // last cell scanned.
        if (counterPosition == patternLength - 1 && patternError(counters, pattern, 0.8f) < 0.42f) {
            return new int[]{xStart, x - 1};
        }
        return null;
    }

    /**
     * Returns the top-start, top-end, bottom-start and bottom-end points of the pattern's topmost
     * and bottommost matching rows, or four nulls. Callers pass the image height as yUpCheckEnd
     * and its width as xCheckLimit; the search starts at row yDownCheckBegin and column
     * xCheckBegin.
     */
    private static ResultPoint[] findEdgePoints(BitMatrix matrix, int yUpCheckEnd, int xCheckLimit, int yDownCheckBegin, int xCheckBegin, int[] pattern) {
        ResultPoint[] result = new ResultPoint[4];
        int[] counters = new int[pattern.length];
        int row = yDownCheckBegin;
        int topLeft;
        boolean updown;
        // Probe every fifth row downward until a row holds the pattern; reaching yUpCheckEnd
        // leaves updown false and all points null.
        while (true) {
            if (row >= yUpCheckEnd) {
                topLeft = row;
                updown = false;
                break;
            }
            int[] location = scanRun(matrix, xCheckBegin, row, xCheckLimit, false, pattern, counters);
            if (location != null) {
                int[] previousLocation;
                // Walk upwards while the pattern is still found.
                do {
                    topLeft = row;
                    previousLocation = location;
                    // Stops at row 0; topLeft ends as the topmost matching row and
                    // previousLocation as its columns.
                    if (topLeft <= 0) {
                        break;
                    }
                    row = topLeft - 1;
                    location = scanRun(matrix, xCheckBegin, row, xCheckLimit, false, pattern, counters);
                } while (location != null);
                float top = topLeft;
                result[0] = new ResultPoint(previousLocation[0], top);
                result[1] = new ResultPoint(previousLocation[1], top);
                updown = true;
                break;
            }
            row += 5;
        }
        int bottomRow = topLeft + 1;
        if (updown) {
            int[] previousRowLocation = {(int) result[0].getX(), (int) result[1].getX()};
            int skippedRows = 0;
            // Follow the pattern downward, starting each scan at the previous start column. A row
            // counts only if both ends moved by less than 5 columns; otherwise it is a miss, and
            // the walk ends at the next miss after 26 consecutive misses.
            for (; bottomRow < yUpCheckEnd; bottomRow++) {
                int[] location = scanRun(matrix, previousRowLocation[0], bottomRow, xCheckLimit, false, pattern, counters);
                if (location != null && Math.abs(previousRowLocation[0] - location[0]) < 5 && Math.abs(previousRowLocation[1] - location[1]) < 5) {
                    previousRowLocation = location;
                    skippedRows = 0;
                } else {
                    if (skippedRows > 25) {
                        break;
                    }
                    skippedRows++;
                }
            }
            // Back off the trailing misses plus the row that ended the loop, so bottomRow is the
            // last accepted row. E.g. with the last accept at 200 and misses from 201, the loop
            // breaks at 227 with skippedRows 26, and 227 - 27 = 200.
            bottomRow -= skippedRows + 1;
            float bottom = bottomRow;
            result[2] = new ResultPoint(previousRowLocation[0], bottom);
            result[3] = new ResultPoint(previousRowLocation[1], bottom);
        }
        // Matches spanning fewer than 10 rows are discarded. This also covers the no-match case,
        // where bottomRow is topLeft + 1.
        if (bottomRow - topLeft < 10) {
            Arrays.fill(result, null);
        }
        return result;
    }

    /**
     * Searches for FIRST_PATTERN from (x, offset), then for SECOND_PATTERN. When the first pattern
     * was found, the second search starts from its top-end point, so the second pattern is looked
     * for from there rightward and downward.
     */
    private static ResultPoint[] locateFinderPatterns(BitMatrix matrix, int offset, int x) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        ResultPoint[] result = new ResultPoint[8];
        ResultPoint[] barcodeCoordinates = findEdgePoints(matrix, height, width, offset, x, FIRST_PATTERN);
        remapPoints(result, barcodeCoordinates, FIRST_ORDER);
        if (result[4] != null) {
            x = (int) result[4].getX();
            offset = (int) result[4].getY();
        }
        barcodeCoordinates = findEdgePoints(matrix, height, width, offset, x, SECOND_PATTERN);
        remapPoints(result, barcodeCoordinates, SECOND_ORDER);
        return result;
    }

    // Average deviation of the counted runs from the pattern; infinity when a run is too far off.
    private static float patternError(int[] patternFrame, int[] searchPattern, float threshold) {
        int patternSize = patternFrame.length;
        int filledCount = 0;
        int totalCount = 0;
        for (int index = 0; index < patternSize; ++index) {
            filledCount += patternFrame[index];
            totalCount += searchPattern[index];
        }
        // Fewer pixels than pattern units means less than one pixel per unit.
        if (filledCount < totalCount) {
            return Float.POSITIVE_INFINITY;
        }
        // spaceSize is pixels per unit, and threshold becomes the allowed deviation in pixels.
        // E.g. FIRST_PATTERN (17 units) over 34 pixels gives spaceSize 2 and threshold 1.6, so a
        // last run of 4 instead of 6 (diff 2) returns infinity.
        float spaceSize = (float) filledCount / (float) totalCount;
        threshold *= spaceSize;
        float failCount = 0.0f;
        for (int index = 0; index < patternSize; ++index) {
            float diff;
            float patternPixel = patternFrame[index];
            float searchPixel = searchPattern[index] * spaceSize;
            if (patternPixel > searchPixel) {
                diff = patternPixel - searchPixel;
            } else {
                diff = searchPixel - patternPixel;
            }
            if (diff > threshold) {
                return Float.POSITIVE_INFINITY;
            }
            failCount += diff;
        }
        // Total deviation as a fraction of the pixels counted; it is 0 for a perfect match.
        return failCount / (float) filledCount;
    }
}
