/*
 * Request paths for the IoT cloud, each followed by a version string constant for the same call.
 * The pairs match by position, not always by name.
 */
package com.fenlenia.lsplat.iot;

public final class IotHttpApi {
    /***
     * 获取设备列表
     */
    public final static String LV_IOT_QUERYDEVICE_BY_USER = "/uc/listBindingByAccount";
    public final static String LV_IOT_QUERYDEVICE_BY_USER_VERSION = "1.0.8";

    /**
     * 创建一码通token 请求路由
     */
    public final static String LV_IOT_CREATE_SHARE_QR = "/uc/generateShareQrCode";
    /**
     * Version for LV_IOT_CREATE_SHARE_QR above, even though the names differ.
     */
    public final static String LV_IOT_CREATE_SHARE_TOKEN_API_VERSION = "1.0.2";

    /***
     * 修改用户信息
     */
    public final static String LV_IOT_CHANGE_USER_INFO = "/iotx/account/modifyAccount";
    public final static String LV_IOT_CHANGE_USER_INFO_API_VERSION = "1.0.7";

    /**
     * 查询设备列表 (包含分享设备 和 原生设备)
     */
    public final static String LV_IOT_LIST_BIND_BY_DEV = "/uc/listBindingByDev";
    public final static String LV_IOT_LIST_BIND_BY_DEV_API_VERSION = "1.0.6";


    /***
     * 获取用户所拥有的其他家庭信息
     */
    public final static String LV_IOT_HOME_QUERY = "/living/home/query";
    public final static String LV_IOT_HOME_QUERY_API_VERSION = "1.1.0";
}
