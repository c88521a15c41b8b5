package com.fenlenia.lsplat.btv.player.bean;

/**
 * Size of the frames a stream delivers, reported by the device library with the first frame.
 */
public class FrameSize {
    private final int frameWidth;
    private final int frameHeight;

    public FrameSize(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }
}
