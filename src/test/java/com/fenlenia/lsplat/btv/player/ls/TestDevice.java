package com.fenlenia.lsplat.btv.player.ls;

import com.fenlenia.lsplat.hsplayer.IDevice;

/**
 * A device of the P2P platform as a player sees it, addressed by id, channel (from 1) and login.
 */
class TestDevice implements IDevice {
    final String id;
    final int channel;
    final String account;
    final String password;

    TestDevice(String id, int channel, String account, String password) {
        this.id = id;
        this.channel = channel;
        this.account = account;
        this.password = password;
    }

    @Override public int hsPlayerDeviceType() { return 1; }
    @Override public int hsPlayerDevicePlatform() { return 1; }
    @Override public String hsPlayerDeviceSerialNumber() { return id; }
    @Override public String hsPlayerDevicePlatformId() { return id; }
    @Override public int hsPlayerDeviceChannel() { return channel; }
    @Override public String hsPlayerDeviceAccount() { return account; }
    @Override public String hsPlayerDevicePassword() { return password; }
    @Override public String hsPlayerDeviceIP() { return ""; }
    @Override public int hsPlayerDevicePort() { return 0; }
    @Override public int hsPlayerPlaybackFileType() { return 0xFF; }
    @Override public int hsPlayerStream() { return 1; }
    @Override public long hsPlaybackPlayTime() { return 0; }
    @Override public long hsPlaybackStartTime() { return 0; }
    @Override public long hsPlaybackEndTime() { return 0; }
    @Override public int hsPlaybackTimeZone() { return 0; }
}
