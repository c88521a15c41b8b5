package com.xc.hdscreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.fenlenia.lsplat.btv.player.BVZoomGLSurfaceView;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the device library's GL video view (its native renderer is not rebuilt): a plain
 * zoomable surface that draws nothing. The frames of the stand-in library are blank, so a
 * snapshot is a blank picture of the view's size (640x360 before layout) saved as JPEG.
 */
public class GLPlayView extends BVZoomGLSurfaceView implements VideoAction {
    private final PlayGLRenderer playGLRenderer = new PlayGLRenderer();

    public GLPlayView(Context context, int playId, int width, int height, Handler handler, String deviceId) {
        super(context);
    }

    public PlayGLRenderer getPlayGLRenderer() {
        return playGLRenderer;
    }

    @Override
    public void takePhoto(ImageInfo info) {
        int width = info.getWidth() > 0 ? info.getWidth() : 640;
        int height = info.getHeight() > 0 ? info.getHeight() : 360;
        File file = new File(info.getPath());
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception ignored) {
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * The part of the view a player's video is drawn into; the stand-in only keeps it.
     */
    public static class PlayGLRenderer {
        private int playId;
        private int width;
        private int height;

        public void renderVideo(int playId, int x, int y, int width, int height) {
            this.playId = playId;
            this.width = width;
            this.height = height;
        }
    }
}
