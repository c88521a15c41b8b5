/*
 * Shared base for the platform players. It keeps the device from setDataSource, a volatile status
 * word read through bit tests, the picture size that subclasses fill in, and the one listener of
 * each kind that HSMediaPlayer.bind installs. Subclasses report through the listener getters and
 * through changeStatus, which writes the whole word at once.
 */
package com.fenlenia.lsplat.hsplayer;

/**
 * Base of the players of one platform: holds the device, the status word and the listeners the
 * HSMediaPlayer in front of it hands over. changeStatus tells the state listener of every change.
 */
public abstract class PlayerIml implements IPlayer {
    private IDevice device;
    /**
     * Starts at 1, the idle state; being volatile, a write on one thread is seen by later reads on
     * any other.
     */
    private volatile int status = 1;
    /**
     * Zero until a subclass sets them; this class only reads them through getWidth and getHeight.
     */
    protected int width;
    protected int height;

    private OnRenderedFirstFrameListener onRenderedFirstFrameListener;
    private OnPlayerStateChangedListener onPlayerStateChangedListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    public void setDataSource(IDevice device) {
        this.device = device;
    }

    public IDevice getDevice() {
        return device;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The whole word is compared, so adding a flag counts as a change: going from 0x04 to 0x14
     * (playing, then sound on) notifies once, while a second changeStatus(0x14) returns early.
     */
    public void changeStatus(int newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        // Read once into a local, so a listener set to null by another thread between the check
        // and the call cannot cause a NullPointerException.
        OnPlayerStateChangedListener listener = onPlayerStateChangedListener;
        if (listener != null) {
            listener.onPlayerStateChange(newStatus);
        }
    }

    /**
     * Each test checks one bit, so with status 0x14 isPlaying and isSoundOn are true, while
     * isLoading, isTalking, isRecording and isNVRTalking are false.
     */
    public boolean isLoading() {
        return (status & 2) != 0;
    }

    public boolean isPlaying() {
        return (status & 4) != 0;
    }

    public boolean isSoundOn() {
        return (status & 0x10) != 0;
    }

    public boolean isTalking() {
        return (status & 0x20) != 0;
    }

    public boolean isRecording() {
        return (status & 0x40) != 0;
    }

    public boolean isNVRTalking() {
        return (status & 0x80) != 0;
    }

    /**
     * Empty defaults; a platform player that has something to free or a VR mode to set overrides
     * them.
     */
    @Override
    public void release() {
    }

    @Override
    public void setVRMode(int type) {
    }

    public OnRenderedFirstFrameListener getOnRenderedFirstFrameListener() {
        return onRenderedFirstFrameListener;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        this.onRenderedFirstFrameListener = listener;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        this.onPlayerStateChangedListener = listener;
    }

    public OnInfoListener getOnInfoListener() {
        return onInfoListener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public OnErrorListener getOnErrorListener() {
        return onErrorListener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public OnVideoSizeChangedListener getOnVideoSizeChangedListener() {
        return onVideoSizeChangedListener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }
}
