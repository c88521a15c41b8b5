/*
 * Read model for a shared device that lists each recipient with a user URL, name, share time and
 * action id. Its device type codes 1 to 5 repeat those in IShareReceiver.
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.List;

public interface IShareRecordApp {
    int DEVICE_TYPE_IPC = 1;
    int DEVICE_TYPE_NVR = 2;
    int DEVICE_TYPE_NVR_IPC = 3;
    int DEVICE_TYPE_XVR = 4;
    int DEVICE_TYPE_XVR_IPC = 5;

    String deviceId();

    String deviceName();

    int deviceType();

    List<IShareRecordAppChild> shareList();

    interface IShareRecordAppChild{
        String shareToUserUrl();

        String shareToUserName();

        long shareTime();

        String actionId();
    }
}
