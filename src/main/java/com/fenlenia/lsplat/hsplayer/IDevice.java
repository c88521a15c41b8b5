package com.fenlenia.lsplat.hsplayer;

/**
 * What a player needs to know of the device it plays. Channels count from 1; platform 1 is the
 * P2P device library, platform 2 the IoT video platform. Playback times are in milliseconds, the
 * time zone in seconds east of UTC.
 */
public interface IDevice {
    int hsPlayerDeviceType();

    int hsPlayerDevicePlatform();

    String hsPlayerDeviceSerialNumber();

    String hsPlayerDevicePlatformId();

    int hsPlayerDeviceChannel();

    String hsPlayerDeviceAccount();

    String hsPlayerDevicePassword();

    String hsPlayerDeviceIP();

    int hsPlayerDevicePort();

    int hsPlayerPlaybackFileType();

    int hsPlayerStream();

    long hsPlaybackPlayTime();

    long hsPlaybackStartTime();

    long hsPlaybackEndTime();

    int hsPlaybackTimeZone();
}
