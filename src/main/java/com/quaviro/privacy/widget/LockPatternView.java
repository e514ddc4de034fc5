/*
 * A 3x3 grid that turns a drag into an ordered list of cells. Touch points go through hitCell to
 * find a cell, and addCell records it in two places that stay in step: the pattern list, which
 * keeps the order, and the drawn matrix, which answers lookups. The listener hears the events in
 * this order: onPatternCleared, onPatternStart, onPatternCellAdded once for each cell, then
 * onPatternDetected when the finger lifts. clearPattern and each new ACTION_DOWN reset both
 * stores. onDraw paints from the same state, in the colour that the display mode picks.
 */
package com.quaviro.privacy.widget;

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
 * 3x3 pattern grid: the finger picks cells as it passes them; lifting it reports the pattern.
 */
public class LockPatternView extends View {
    /**
     * The pattern list gives the order of the cells. drawn[row][column] is true exactly when that
     * cell is in the list, which is how hitCell refuses to return a cell a second time.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inProgress = false;
    /**
     * These hold the last touch point, so that onDraw can run a line from the last cell to the
     * finger.
     */
    private float touchX, touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        drawn[0] = new boolean[3];
        drawn[1] = new boolean[3];
        drawn[2] = new boolean[3];
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    private float centerX(int column) {
        // The centre of a column lies at (column + 0.5) thirds of the width. For example, a width
        // of 300 puts column 2 at 100 * 2.5 = 250.
        return getWidth() / 3f * (column + 0.5f);
    }

    private float centerY(int row) {
        return getHeight() / 3f * (row + 0.5f);
    }

    /** The cell whose circle (a third of the cell size around its centre) holds the point. */
    private Cell hitCell(float x, float y) {
        // The radius is 0.35 of a cell. For example, a 300x300 view has 100-pixel cells and a
        // radius of 35, so neighbouring circles never overlap and at most one cell can match a
        // point.
        float radius = Math.min(getWidth(), getHeight()) / 3f * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column), dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    // A hit on a cell that is already drawn gives null, the same as a miss, so
                    // passing back over a cell adds nothing.
                    return drawn[row][column] ? null : new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            // A cell passed over in a straight line (e.g. the centre between two corners) counts too.
            Cell last = pattern.get(pattern.size() - 1);
            // If both steps are even, the jump is 0 or ±2 on each axis. Java's % gives 0 for -2
            // too. For example, going from (0,0) to (2,2) gives the middle cell (1,1). A knight's
            // move such as (0,0) to (2,1) has an odd dc, so no middle cell is added.
            int dr = cell.row - last.row, dc = cell.column - last.column;
            if (dr % 2 == 0 && dc % 2 == 0) {
                int row = last.row + dr / 2, column = last.column + dc / 2;
                if (!drawn[row][column]) {
                    drawn[row][column] = true;
                    pattern.add(new Cell(row, column));
                }
            }
        }
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // The listener gets a copy, so whatever it does with the list cannot change the grid's
            // own state.
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves a disabled grid's touches unconsumed.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                // If the down lands between circles, inProgress stays false, and the first MOVE
                // that hits a cell starts the pattern through moveTo.
                Cell first = hitCell(touchX, touchY);
                if (first != null) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(first);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event batches earlier points. Checking each of them keeps a fast swipe
                // from jumping over a cell.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no cells reports nothing. Either way the cells stay drawn until
                // clearPattern or the next down. Setting inProgress to false stops only the line
                // to the finger.
                if (!pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        // The view redraws after every event, so the trailing line follows the finger.
        invalidate();
        // Returning true claims the gesture, so the MOVE and UP events keep arriving here.
        return true;
    }

    private void moveTo(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell == null) {
            return;
        }
        if (!inProgress) {
            inProgress = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        addCell(cell);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots take 0.12 of a cell and the lines half of that. For example, a 300-pixel view
        // gives a radius of 12 and a stroke of 6.
        float radius = Math.min(getWidth(), getHeight()) / 3f * 0.12f;
        int pathColor = displayMode == DisplayMode.Wrong ? Color.parseColor("#f4511e") : Color.WHITE;
        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Cells not yet picked are drawn as half-transparent white, with an alpha of 0x80.
                paint.setColor(drawn[row][column] ? pathColor : 0x80ffffff);
                canvas.drawCircle(centerX(column), centerY(row), radius, paint);
            }
        }
        paint.setColor(pathColor);
        paint.setStrokeWidth(radius / 2);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        // The line from the last cell to the finger is drawn only while a drag is running.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
    }

    public static class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * Wrong paints the picked dots and the path in orange-red instead of white. clearPattern
     * returns the grid to Correct.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }
}
