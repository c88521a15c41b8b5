/*
 * Keeps the chosen dots in pattern and works out each dot's centre from the view's size, so
 * hit-testing and drawing share one geometry. A down clears any earlier pattern and cancels a
 * pending clear; each move adds newly touched dots through chooseAt, which tells the listener on
 * the first dot and after every one; up or cancel asks the listener to judge the pattern and
 * schedules clearPattern after the delay. onDraw draws the joining lines, a trailing line to the
 * finger while drawing, then all nine dots.
 */
package com.fenlenia.lsplat.lsbtvapp.view.patternlock;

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
 * The gesture lock: nine dots in a 3x3 grid, numbered 0 to 8 row by row. A finger drawn across
 * them chooses each dot it touches once, in order. When it lifts, the listener judges the pattern;
 * a rejected one shows in red for a moment, then the grid clears.
 */
public class PatternLockView extends View {

    /**
     * Grid side; there are DOTS * DOTS dots, numbered as row * DOTS + column.
     */
    private static final int DOTS = 3;
    private static final int CLEAR_DELAY_MS = 600;
    private static final int COLOR_NORMAL = Color.parseColor("#FF9E9E9E");
    private static final int COLOR_CHOSEN = Color.parseColor("#FF2D7CF6");
    private static final int COLOR_WRONG = Color.parseColor("#FFE53935");

    private final List<Integer> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener onPatternListener;
    private boolean wrong = false;
    private boolean drawing = false;
    private float fingerX;
    private float fingerY;
    /**
     * Kept in a field so the same instance can be both posted and removed with removeCallbacks.
     */
    private final Runnable clearRunnable = this::clearPattern;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    private float cellSize() {
        // The grid is a square on the smaller side; for a 300 x 450 view each cell is 100 px.
        return Math.min(getWidth(), getHeight()) / (float) DOTS;
    }

    private float centerX(int dot) {
        // Centres the square along the longer side: for 300 x 450, centerY(4) is (450 - 300) / 2 +
        // 100 * 1.5 = 225 and centerX(4) is 150.
        return (getWidth() - cellSize() * DOTS) / 2 + cellSize() * (dot % DOTS + 0.5f);
    }

    private float centerY(int dot) {
        return (getHeight() - cellSize() * DOTS) / 2 + cellSize() * (dot / DOTS + 0.5f);
    }

    /** The dot whose circle (a third of a cell across each way) holds the point, or -1. */
    private int dotAt(float x, float y) {
        // The hit radius is a third of a cell, twice the drawn dot radius, so with 100 px cells a
        // touch counts within about 33 px of a centre.
        float radius = cellSize() / 3;
        for (int dot = 0; dot < DOTS * DOTS; dot++) {
            if (Math.hypot(x - centerX(dot), y - centerY(dot)) <= radius) {
                return dot;
            }
        }
        return -1;
    }

    private void clearPattern() {
        pattern.clear();
        wrong = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels the pending clear of the last attempt and clears at once, so
                // a rejected pattern does not stay under a new drawing.
                removeCallbacks(clearRunnable);
                clearPattern();
                drawing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                chooseAt(fingerX, fingerY);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    chooseAt(fingerX, fingerY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A touch that chose no dot never calls onComplete; wrong stays false and the grid
                // still clears after the delay.
                if (!pattern.isEmpty() && onPatternListener != null) {
                    // The listener gets a copy, so a list it keeps is not emptied by the later
                    // clear.
                    wrong = !onPatternListener.onComplete(new ArrayList<>(pattern));
                }
                invalidate();
                postDelayed(clearRunnable, CLEAR_DELAY_MS);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void chooseAt(float x, float y) {
        int dot = dotAt(x, y);
        // Each dot counts once: passing back over a chosen dot, or between dots, adds nothing, and
        // dots lying between two chosen ones are not filled in.
        if (dot < 0 || pattern.contains(dot)) {
            return;
        }
        if (pattern.isEmpty() && onPatternListener != null) {
            onPatternListener.onStarted();
        }
        pattern.add(dot);
        if (onPatternListener != null) {
            onPatternListener.onProgress(new ArrayList<>(pattern));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Chosen dots and lines share one colour, which turns to the wrong colour after a rejected
        // pattern.
        int lineColor = wrong ? COLOR_WRONG : COLOR_CHOSEN;
        paint.setColor(lineColor);
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)),
                    centerX(pattern.get(i)), centerY(pattern.get(i)), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            // Only while the finger is down does a line trail from the last chosen dot to the
            // finger.
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }
        // Dots are drawn with a sixth of a cell as radius; the paint keeps its default fill style,
        // so they are solid discs while lines use the 6dp stroke.
        float radius = cellSize() / 6;
        for (int dot = 0; dot < DOTS * DOTS; dot++) {
            paint.setColor(pattern.contains(dot) ? lineColor : COLOR_NORMAL);
            canvas.drawCircle(centerX(dot), centerY(dot), radius, paint);
        }
    }

    public interface OnPatternListener {
        void onStarted();

        void onProgress(List<Integer> pattern);

        /** true when the pattern is accepted, false to show it as wrong. */
        boolean onComplete(List<Integer> pattern);
    }
}
