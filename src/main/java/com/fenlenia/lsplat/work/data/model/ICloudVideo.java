/*
 * Read-only accessors for a cloud video, plus source constants 1 and 2; videoUrl takes an index.
 */
package com.fenlenia.lsplat.work.data.model;

public interface ICloudVideo {

    int IOT_DEVICE_SOURCE = 1;
    int BTV_DEVICE_SOURCE = 2;

    String actionId();

    long createTime();

    int source();

    String videoType();

    String videoUrl(int index);
}
