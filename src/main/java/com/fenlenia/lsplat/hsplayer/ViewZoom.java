package com.fenlenia.lsplat.hsplayer;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Pinch zoom of a play view: while enabled, two fingers scale the view from 1x to MAX_SCALE and
 * one finger moves the zoomed picture, which always keeps covering the view. Disabling puts the
 * view back to 1x.
 */
public class ViewZoom {
    private static final float MAX_SCALE = 4f;

    private final View view;
    private final ScaleGestureDetector scaleGestureDetector;
    private boolean enable = false;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public ViewZoom(View view) {
        this.view = view;
        scaleGestureDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                ViewZoom.this.view.setScaleX(scale);
                ViewZoom.this.view.setScaleY(scale);
                moveBy(0, 0);
                return true;
            }
        });
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (!enable) {
            reset();
        }
    }

    public void reset() {
        scale = 1f;
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    /**
     * @return true when the event zoomed or moved the picture; taps on an unzoomed view are left
     * to the view
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        scaleGestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && scale > 1f) {
            moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return scale > 1f;
    }

    /**
     * The picture moves at most (scale - 1) / 2 of the view's size either way.
     */
    private void moveBy(float dx, float dy) {
        float maxX = (scale - 1f) * view.getWidth() / 2f;
        float maxY = (scale - 1f) * view.getHeight() / 2f;
        view.setTranslationX(Math.max(-maxX, Math.min(maxX, view.getTranslationX() + dx)));
        view.setTranslationY(Math.max(-maxY, Math.min(maxY, view.getTranslationY() + dy)));
    }
}
