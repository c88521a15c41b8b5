package com.fenlenia.lsplat.hsplayer;

/**
 * A device that can also be reached on the IoT platform through the NVR it hangs on.
 */
public interface IotIDevice extends IDevice {
    String hsPlayerDeviceNvrPlatformId();
}
