package com.fenlenia.lsplat.work.data.model;

import java.io.Serializable;

public interface IEventMessage extends Serializable {
    /**
     * The two values source() can return; a new origin would need its own distinct number.
     */
    int IOT_SOURCE = 2;
    int BTV_SOURCE = 1;

    //消息ID， 事件id 或者id
    String id();

    //设备/IOT ID
    String serialNumber();

    //设备Name
    String name();

    //事件类型
    int type();

    //消息来源，IOT或者BTV
    int source();

    //消息时间
    long time();

    //图片链接
    String url(int type);
}
