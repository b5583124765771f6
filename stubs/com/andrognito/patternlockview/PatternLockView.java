// Replacement for the PatternLockView library (com.andrognito.patternlockview, no registry serves it): a
// square grid of dots (3 x 3) on which the user draws a pattern with a finger; listeners hear it start, grow,
// complete and clear. The drawn path is blue while correct or in progress, green when drawn by setPattern
// in AUTO_DRAW mode, red when WRONG.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    public static final int CORRECT = 0, AUTO_DRAW = 1, WRONG = 2;
    /**
     * Fixed at 3 in this stub; the library reads the dot count from the view's dotCount attribute
     * in its constructor.
     */
    private static int sDotCount = 3;

    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = CORRECT;
    private boolean hapticFeedback = true;
    private boolean inProgress;
    private float fingerX, fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * Attributes only reach View here; the library also reads its colours, sizes and other
     * settings from them, while this stub uses fixed ones.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.GRAY);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getDotCount() {
        return sDotCount;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void setEnableHapticFeedback(boolean enable) {
        hapticFeedback = enable;
    }

    /** Shows the given pattern in the given mode. */
    public void setPattern(int viewMode, List<Dot> pattern) {
        this.pattern.clear();
        this.pattern.addAll(pattern);
        inProgress = false;
        setViewMode(viewMode);
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        viewMode = CORRECT;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onCleared();
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) sDotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sDotCount;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    private Dot hit(float x, float y) {
        float radius = 0.35f * Math.min(cellWidth(), cellHeight());
        for (int row = 0; row < sDotCount; row++) {
            for (int column = 0; column < sDotCount; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) return Dot.of(row, column);
            }
        }
        return null;
    }

    /** Adds the dot, and first any dot the line from the last one passes over. */
    private boolean add(Dot dot) {
        if (dot == null || pattern.contains(dot)) return false;
        if (!pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            int dr = dot.row - last.row, dc = dot.column - last.column;
            int steps = gcd(Math.abs(dr), Math.abs(dc));
            for (int i = 1; i < steps; i++) {
                Dot between = Dot.of(last.row + dr / steps * i, last.column + dc / steps * i);
                if (!pattern.contains(between)) pattern.add(between);
            }
        }
        pattern.add(dot);
        if (hapticFeedback) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        return true;
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = CORRECT;
                if (add(hit(fingerX, fingerY))) {
                    inProgress = true;
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onStarted();
                    notifyProgress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Dot dot = hit(fingerX, fingerY);
                if (!inProgress && dot != null) {
                    inProgress = add(dot);
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onStarted();
                    notifyProgress();
                } else if (inProgress && add(dot)) {
                    notifyProgress();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    List<Dot> done = getPattern();
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onComplete(done);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    private void notifyProgress() {
        List<Dot> progress = getPattern();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(cellWidth(), cellHeight());
        // AUTO_DRAW gets its own green here, while the library draws AUTO_DRAW in its
        // correct-state colour, the same as CORRECT.
        pathPaint.setColor(viewMode == WRONG ? Color.RED : viewMode == AUTO_DRAW ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0x3F, 0x51, 0xB5));
        pathPaint.setStrokeWidth(size * 0.08f);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), pathPaint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, pathPaint);
        }
        for (int row = 0; row < sDotCount; row++) {
            for (int column = 0; column < sDotCount; column++) {
                boolean selected = pattern.contains(Dot.of(row, column));
                canvas.drawCircle(centerX(column), centerY(row), size * (selected ? 0.12f : 0.08f), selected ? pathPaint : dotPaint);
            }
        }
    }

    /** One dot of the grid, by row and column from 0; Dot.of(id) counts row by row. */
    public static class Dot {
        private final int row, column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Makes a new Dot on each call, where the library hands out one shared instance per grid
         * cell, so Dots here match only by equals, not by ==.
         */
        public static Dot of(int row, int column) {
            if (row < 0 || row >= sDotCount || column < 0 || column >= sDotCount) {
                throw new IllegalArgumentException("Dot " + row + "," + column + " is outside the grid");
            }
            return new Dot(row, column);
        }

        public static Dot of(int id) {
            return of(id / sDotCount, id % sDotCount);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * sDotCount + column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return getId();
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }
}
