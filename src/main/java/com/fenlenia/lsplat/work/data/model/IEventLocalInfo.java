/*
 * Contract for a JSON-convertible event-detection settings object. Paired getters and setters
 * cover enable state, alarm and delimit type, IO status, sensitivity, area, person filter,
 * schedule, link scope and the alarm link switches.
 */
package com.fenlenia.lsplat.work.data.model;

public interface IEventLocalInfo extends IJsonParam {
    boolean isEnable();
    int getAlarmType();
    int getDelimitType();
    int getIoStatus();
    int getSensitivity();
    /**
     * area is a long array and schedule a three-level int array; their layout is up to the
     * implementation.
     */
    long[] getArea();
    int getPersonFilterStatus();
    int[][][] getSchedule();
    int getAlarmLinkScope();
    /**
     * The link switches are ints rather than booleans, and each has a matching setter.
     */
    int getEnableAlarmSmtp();
    int getEnableAlarmFtp();
    int getEnableAlarmCloud();
    int getEnableAlarmSound();
    int getEnableAlarmIo();
    int getEnableAlarmFlashAll();
    int getEnableAlarmFlash();
    int getEnableAlarmRecord();
    int getRecStreamType();

    void setEnable(boolean isEnable);

    void setAlarmType(int alarmType);

    void setIoStatus(int ioStatus);

    void setSensitivity(int sensitivity);

    void setArea(long[] area);

    void setPersonFilterStatus(int personFilterStatus);

    void setSchedule(int[][][] schedule);

    void setAlarmLinkScope(int alarmLinkScope);

    void setEnableAlarmSmtp(int enableAlarmSmtp);

    void setEnableAlarmFtp(int enableAlarmFtp);

    void setEnableAlarmCloud(int enableAlarmCloud);

    void setEnableAlarmSound(int enableAlarmSound);

    void setEnableAlarmIo(int enableAlarmIo);

    void setEnableAlarmFlashAll(int enableAlarmFlashAll);

    void setEnableAlarmFlash(int enableAlarmFlash);

    void setEnableAlarmRecord(int enableAlarmRecord);

    void setRecStreamType(int recStreamType);

    void setDelimitType(int delimitType);

    /**
     * Returns null unless an implementation overrides it, so callers need a null check before
     * indexing.
     */
    default DeviceEventAreaItem[] getAreaItem(){return null;}
}
