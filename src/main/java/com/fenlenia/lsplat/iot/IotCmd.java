/*
 * Command codes carried in IotReceiver request broadcasts. All of them lie in the 30001 to 40000
 * range IotReceiver accepts, and postResponse echoes the code back.
 */
package com.fenlenia.lsplat.iot;

public final class IotCmd {
    /**
     * http请求
     */
    public static final int LV_IOT_HTTP_REQUEST = 30001;

    /**
     * 授权码登录
     */
    public static final int LV_IOT_LOGIN_BY_AUTH_CODE = 30002;

    /**
     * 退出登录
     */
    public static final int LV_IOT_LOGIN_OUT = 30003;

    /**
     * 创建一码通信令
     */
    public static final int LV_IOT_CREATE_SHARE_TOKEN = 30004;

    /**
     * 更新用户信息
     */
    public static final int LV_IOT_CHANGE_USER_INFO = 30005;

    /**
     * 获取设备通信令授权用户列表
     */
    public static final int LV_IOT_GET_SHARE_USER_LIST_CMD = 30006;

    /**
     * 获取设备列表信息
     */
    public static final int LV_IOT_GET_DEVICE_LIST = 30007;
}
