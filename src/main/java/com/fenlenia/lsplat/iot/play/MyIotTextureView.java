package com.fenlenia.lsplat.iot.play;

import android.content.Context;
import android.view.MotionEvent;
import android.view.TextureView;

import com.fenlenia.lsplat.hsplayer.ViewZoom;

/**
 * The view an IoT player draws into; the user can pinch it to zoom while zooming is enabled.
 */
public class MyIotTextureView extends TextureView {
    private final ViewZoom zoom = new ViewZoom(this);

    public MyIotTextureView(Context context) {
        super(context);
    }

    public void setZoomEnable(boolean zoomEnable) {
        zoom.setEnable(zoomEnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return zoom.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
