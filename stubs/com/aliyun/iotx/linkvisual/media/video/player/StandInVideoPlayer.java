package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for what the LinkVisual live and card-record players share (SDK not served by any
 * registry; the video itself is not rebuilt). States: 1 idle, 2 buffering, 3 playing, 4 ended.
 * prepare needs a source and reports prepared; start shows blank 640x360 frames (first frame,
 * size, state 3) and the position runs with the clock at the set speed. Snapshots are blank
 * JPEG pictures, recordings empty files. Listeners are told on the main thread.
 */
public abstract class StandInVideoPlayer {
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 360;

    final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnPlayerStateChangedListener onPlayerStateChangedListener;
    private OnRenderedFirstFrameListener onRenderedFirstFrameListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private TextureView textureView;
    private float volume = 1f;
    private int playState = 1;
    private boolean prepared;
    private boolean frameShown;
    private File recordingFile;
    float speed = 1f;
    private long position;
    private long positionClock;

    StandInVideoPlayer(Context context) {
    }

    abstract boolean hasSource();

    /**
     * The mode is ignored here, so a stopped player shows whatever the view last held, while the
     * LinkVisual player applies the chosen mode to the stopped view.
     */
    public void setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode mode) {
    }

    /**
     * The scaling mode is ignored here, while the LinkVisual player scales its frames in the view
     * by it.
     */
    public void setVideoScalingMode(int mode) {
    }

    /**
     * The volume is only kept and read back; no sound is played, unlike the LinkVisual player,
     * which sets the level of the stream's audio.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * The view is only kept and nothing is drawn into it, while the LinkVisual player renders the
     * stream's frames onto it.
     */
    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void clearTextureView() {
        textureView = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        onPlayerStateChangedListener = listener;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        onRenderedFirstFrameListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void prepare() {
        if (!hasSource()) {
            handler.post(() -> {
                if (onErrorListener != null) {
                    onErrorListener.onError(new PlayerException(1, "no data source"));
                }
            });
            return;
        }
        changeState(2);
        prepared = true;
        handler.post(() -> {
            if (prepared && onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        });
    }

    public void start() {
        if (!prepared) {
            return;
        }
        positionClock = SystemClock.uptimeMillis();
        changeState(3);
        if (!frameShown) {
            frameShown = true;
            handler.post(() -> {
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(FRAME_WIDTH, FRAME_HEIGHT);
                }
                if (onRenderedFirstFrameListener != null) {
                    onRenderedFirstFrameListener.onRenderedFirstFrame();
                }
            });
        }
    }

    public void pause() {
        if (playState == 3) {
            position = getCurrentPosition();
            changeState(2);
        }
    }

    public void stop() {
        position = 0;
        prepared = false;
        frameShown = false;
        changeState(1);
    }

    public void release() {
        stop();
        onPreparedListener = null;
        onErrorListener = null;
        onRenderedFirstFrameListener = null;
        onVideoSizeChangedListener = null;
        onPlayerStateChangedListener = null;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Milliseconds into the source.
     */
    public long getCurrentPosition() {
        if (playState != 3) {
            return position;
        }
        return position + (long) ((SystemClock.uptimeMillis() - positionClock) * speed);
    }

    void setPosition(long newPosition) {
        position = Math.max(0, newPosition);
        positionClock = SystemClock.uptimeMillis();
    }

    public void snapShotToFile(File file) {
        if (playState != 3) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException ignored) {
        } finally {
            bitmap.recycle();
        }
    }

    public void startRecordingContent(File file) throws IOException {
        new FileOutputStream(file).close();
        recordingFile = file;
    }

    public void stopRecordingContent() {
        recordingFile = null;
    }

    void changeState(int state) {
        if (playState == state) {
            return;
        }
        playState = state;
        handler.post(() -> {
            if (onPlayerStateChangedListener != null) {
                onPlayerStateChangedListener.onPlayerStateChange(state);
            }
        });
    }
}
