/*
 * Read model for an incoming device share. Agreement status uses codes 1 to 4 and device type uses
 * codes 1 to 5, the same values as in IShareRecordApp; setAgreeStatus takes no argument.
 */
package com.fenlenia.lsplat.work.data.model;

public interface IShareReceiver {
    int WAIT_AGREE = 1;
    int IS_AGREE = 2;
    int IS_NO = 3;
    int IS_TIME_OUT = 4;

    int DEVICE_TYPE_IPC = 1;
    int DEVICE_TYPE_NVR = 2;
    int DEVICE_TYPE_NVR_IPC = 3;
    int DEVICE_TYPE_XVR = 4;
    int DEVICE_TYPE_XVR_IPC = 5;

    String deviceId();

    String deviceName();

    String shareFromUser();

    long shareTime();

    int agreeStatus();

    void setAgreeStatus();

    String actionId();

    int deviceType();
}
