package com.android.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the panorama (VR) frame renderer of the device library (a native renderer no
 * registry serves): it keeps the view settings the app writes in its shared fields and the frame
 * size, and draws nothing.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    public static int mScreenWidth;
    public static int mScreenHeight;
    public static float vDegrees;
    public static float hDegrees;
    public static int displayMode;
    public static int eyeMode;
    public static float depth;
    public static boolean isPlayer;
    /**
     * Handle of the fisheye correction the renderer uses.
     */
    public static long hwin;

    private static GLFrameRenderer instance;

    private int frameWidth;
    private int frameHeight;

    public GLFrameRenderer(Context context, GLSurfaceView view, int width, int height, Handler handler,
                           int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        mScreenWidth = width;
        mScreenHeight = height;
        instance = this;
    }

    /**
     * The renderer made last.
     */
    public static GLFrameRenderer getInstance() {
        return instance;
    }

    public void refreshFrameSize(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
