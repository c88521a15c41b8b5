/*
 * Stores an IDevice and a long value passed to its constructor, keeping both private with no
 * accessors.
 */
package com.fenlenia.lsplat.player;

import com.fenlenia.lsplat.hsplayer.IDevice;

class PlayerScreenIml {

    /**
     * 设备
     */
    private IDevice device;
    /**
     * 编号
     */
    private long time;

    PlayerScreenIml(IDevice device, long time) {
        this.device = device;
        this.time = time;
    }

    void play() {

    }

    void close() {

    }
}
