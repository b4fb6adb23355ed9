/*
 * Touch-driven 3×3 pattern lock. Down clears the old pattern and starts a new one. Each move adds
 * a cell the finger enters, at most once. Up or cancel hands a copy of the ordered cell list to
 * the listener. The pattern list and the selected matrix are kept in step and reset together by
 * clearPattern. onDraw connects cells in order, draws a trailing line to the finger while
 * touching, and uses the display mode's colour for lines and selected dots.
 */
package com.fenmevo.wisdomseal.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：手指划过的点连成图案，松手时回调
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        Correct, Wrong
    }

    /** 九宫格中的一个点 */
    public static class Cell {
        /**
         * Each Cell is created once per view and reused, so the same grid position is always the
         * same object.
         */
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final Cell[][] cells = new Cell[3][3];
    /**
     * Parallel to cells. true means the cell is already in pattern, which stops it being added
     * twice.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode mode = DisplayMode.Correct;
    /**
     * A flag separate from View.isEnabled(). Touches are handled only when both are true.
     */
    private boolean enabled = true;
    /**
     * -1 means no finger is down, and onDraw then skips the trailing line.
     */
    private float touchX = -1;
    private float touchY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                cells[r][c] = new Cell(r, c);
            }
        }
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /** 图案转成字符串：每个点为 行*3+列（0-8） */
    public static String cellsToString(List<Cell> cells) {
        // Each cell becomes row * 3 + column. The top row left to right gives "012", and row 1,
        // column 2 gives "5". Null gives "".
        StringBuilder sb = new StringBuilder();
        if (cells != null) {
            for (Cell cell : cells) {
                sb.append(cell.getRow() * 3 + cell.getColumn());
            }
        }
        return sb.toString();
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * Also resets the mode to Correct, so a Wrong display disappears as soon as a new gesture
     * starts.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        mode = DisplayMode.Correct;
        invalidate();
    }

    public void enablePattern() {
        enabled = true;
    }

    public void disablePattern() {
        enabled = false;
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        // The 3×3 block is centred in the view. With a width of 600 and a height of 900 the cell
        // is 200, centerX(0) = 0 + 100 = 100 and centerY(0) = 150 + 100 = 250.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    private Cell hit(float x, float y) {
        // A touch counts only within a third of a cell from a centre. A finger passing between
        // dots adds nothing, and a skipped middle dot is not filled in.
        float radius = cellSize() / 3;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (Math.hypot(x - centerX(c), y - centerY(r)) < radius) {
                    return cells[r][c];
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listener first gets onPatternStart, then onPatternCellAdded if the first
                // touch lands on a cell.
                clearPattern();
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                addCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing touchX removes the trailing line. The finished pattern itself stays on
                // screen until cleared.
                touchX = -1;
                if (listener != null) {
                    // A gesture that touched no cell reports onPatternCleared instead of an empty
                    // pattern.
                    if (pattern.isEmpty()) {
                        listener.onPatternCleared();
                    } else {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                invalidate();
                // Returns early so the finger position below is not recorded after lifting.
                return true;
            default:
                break;
        }
        // Down and move reach here. The stored position feeds the trailing line in onDraw.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        // Returning true keeps the gesture's later move and up events coming to this view.
        return true;
    }

    private void addCell(float x, float y) {
        Cell cell = hit(x, y);
        // Cells already selected are ignored, so each of the nine cells appears in the pattern at
        // most once.
        if (cell != null && !selected[cell.getRow()][cell.getColumn()]) {
            selected[cell.getRow()][cell.getColumn()] = true;
            pattern.add(cell);
            if (listener != null) {
                // The listener gets a copy, so changing it does not alter the view's own list.
                listener.onPatternCellAdded(new ArrayList<>(pattern));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines and selected dots share one colour, set by the display mode. Unselected dots are
        // always light grey.
        int color = mode == DisplayMode.Wrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x1E, 0x88, 0xE5);
        line.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), line);
        }
        if (!pattern.isEmpty() && touchX >= 0) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, line);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                dot.setColor(selected[r][c] ? color : Color.LTGRAY);
                // Selected dots are drawn larger, with a radius of cellSize / 5 against cellSize /
                // 8, and after the lines so they sit on top.
                canvas.drawCircle(centerX(c), centerY(r), cellSize() / (selected[r][c] ? 5 : 8), dot);
            }
        }
    }
}
