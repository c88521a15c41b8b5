package com.android.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.xc.hdscreen.view.VideoAction;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the device library's panorama (VR) surface (a native renderer no registry serves):
 * a plain surface that keeps its renderer and the smoothing flag, and whose snapshot is a blank
 * picture, as the stand-in library's frames are blank.
 */
public class GLFrameSurface extends GLSurfaceView implements VideoAction {
    public boolean isRun;
    private GLFrameRenderer frameRenderer;

    public GLFrameSurface(Context context) {
        super(context);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        if (renderer instanceof GLFrameRenderer) {
            frameRenderer = (GLFrameRenderer) renderer;
        }
    }

    public GLFrameRenderer getFrameRender() {
        return frameRenderer;
    }

    /**
     * Smoothing turns the view on its own while isRun is set; the stand-in draws nothing.
     */
    public void runSmooth() {
    }

    public void unRigisterListener() {
        isRun = false;
    }

    @Override
    public void takePhoto(ImageInfo info) {
        File file = new File(info.getPath());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, GLFrameRenderer.mScreenWidth), Math.max(1, GLFrameRenderer.mScreenHeight),
                Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception ignored) {
        } finally {
            bitmap.recycle();
        }
    }
}
