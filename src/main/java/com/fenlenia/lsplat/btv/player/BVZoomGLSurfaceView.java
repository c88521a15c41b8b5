/*
 * Passes touch events to a ViewZoom bound to this surface before GLSurfaceView sees them; the zoom
 * state lives in that helper, and this view only switches it on or off and resets it.
 */
package com.fenlenia.lsplat.btv.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenlenia.lsplat.hsplayer.ViewZoom;

/**
 * A video surface the user can pinch to zoom while zooming is enabled.
 */
public class BVZoomGLSurfaceView extends GLSurfaceView {
    private final ViewZoom zoom = new ViewZoom(this);

    public BVZoomGLSurfaceView(Context context) {
        this(context, null);
    }

    public BVZoomGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomEnable(boolean zoomEnable) {
        zoom.setEnable(zoomEnable);
    }

    public void resetZoom() {
        zoom.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the zoom consumes an event, the surface's own touch handling is skipped for that
        // event.
        return zoom.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
