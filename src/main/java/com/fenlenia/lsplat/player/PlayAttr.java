/*
 * Holds one window's display state: a name, a play view and a playState bit field, tied to a
 * device hash. isSame matches by device only, while compare checks state, name and view.
 */
package com.fenlenia.lsplat.player;

import android.view.View;

/**
 * 当前播放属性
 */
class PlayAttr {
    private String name;
    /**
     * Bit field in which several flags can be set at once; for example, 6 reads as both loading
     * and playing.
     */
    private int playState;
    private int deviceHash;
    private View playView;

    public PlayAttr(int hash) {
        deviceHash = hash;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayView(View view) {
        playView = view;
    }

    public String getName() {
        return name;
    }

    public View getPlayView() {
        return playView;
    }

    public boolean isPlaying() {
        return (this.playState & 4) > 0;
    }

    public boolean isLoading() {
        return (this.playState & 2) > 0;
    }

    public boolean isRecording() {
        return (this.playState & 0x40) > 0;
    }

    /**
     * Identity test on the device hash alone, ignoring state, name and view.
     */
    public boolean isSame(PlayAttr playAttr) {
        if (playAttr == null) {
            return false;
        }
        return this.deviceHash == playAttr.deviceHash;
    }

    public boolean compare(PlayAttr playAttr) {
        if (playAttr == null) {
            return false;
        }
        // The view is compared by reference, so an equal but distinct view counts as different.
        return this.playState == playAttr.playState
                && this.name.equals(playAttr.name)
                && this.playView == playAttr.playView;
    }

    /**
     * Hash 0, state 0, an empty name and no view, so every is-check on it returns false.
     */
    public static PlayAttr getEmpty() {
        PlayAttr playAttr = new PlayAttr(0);
        playAttr.playState = 0;
        playAttr.name = "";
        playAttr.playView = null;
        return playAttr;
    }
}
