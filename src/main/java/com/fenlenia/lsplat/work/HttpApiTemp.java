/*
 * Pairs a request path constant with a version string constant, both public and static.
 */
package com.fenlenia.lsplat.work;

/**************** 物模型api *******************************/
public class HttpApiTemp {
    //根据设备关联编号修改设备昵称
    public final static String IOT_SET_NICK_NAME = "/uc/setDeviceNickName";
    public final static String IOT_SET_NICK_NAME_VERSION = "1.0.6";
}
