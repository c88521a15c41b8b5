/*
 * Extends the player's device contract with a display nickname.
 */
package com.fenlenia.lsplat.player;

import com.fenlenia.lsplat.hsplayer.IotIDevice;

public interface HSDevice extends IotIDevice {
    String deviceNickName();
}
