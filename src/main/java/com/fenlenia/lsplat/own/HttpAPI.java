/*
 * Keeps the server endpoint addresses and a helper that moves any address onto an override host.
 * Most constants are full URLs formed from one shared base and grouped by feature. The nested
 * Aliluya class holds relative paths that callers join onto its own changeable base. OwnReceiver
 * maps command codes to these values, and HttpHelper.postString passes every URL it sends through
 * local, so setting the system property redirects those requests while each keeps its path.
 */
package com.fenlenia.lsplat.own;

import android.text.TextUtils;

/**
 * 服务器接口地址
 */
class HttpAPI {

    /**
     * 系统属性：设置后所有请求都发往这个地址(如 http://127.0.0.1:8090/)，只保留原地址的路径
     */
    static final String BASE_URL_PROPERTY = "own.base.url";

    /**
     * Every top-level endpoint below is concatenated onto this value, so moving the main server
     * means changing this one constant rather than each address.
     */
    static final String BASE = "https://www.vendor.example/";

    //登录
    static final String loginNew = BASE + "origin/account/login";
    /**
     * These three login addresses are not in OwnReceiver's command table; its request method picks
     * one of them from the type parameter of a LOGIN_BY_THIRD command.
     */
    static final String wechatLogin = BASE + "origin/account/wechat-login";
    static final String googleLogin = BASE + "origin/account/google-login";
    static final String lineLogin = BASE + "origin/account/line-login";
    /**
     * A logout command is sent here like any other, and OwnReceiver then clears the stored session
     * cookies once the request returns.
     */
    static final String logout = BASE + "origin/account/logout";
    //账号
    static final String register = BASE + "origin/account/register";
    static final String sendRegisterEmailCode = BASE + "origin/account/send-register-email-code";
    static final String sendResetEmailCode = BASE + "origin/account/send-reset-email-code";
    static final String resetPassword = BASE + "origin/account/reset-password";
    static final String getServiceIpPort = BASE + "origin/common/get-server-info";
    static final String getUserInfo = BASE + "origin/user/get-user-info";
    static final String setNickName = BASE + "origin/user/set-nickname";
    static final String setRealName = BASE + "origin/user/set-real-name";
    static final String changePassword = BASE + "origin/user/change-password";
    static final String uploadUserIcon = BASE + "origin/user/set-user-img";
    static final String getAccountInfo = BASE + "origin/user/get-account-info";
    static final String commitSuggest = BASE + "origin/user/feedback-message";
    //设备
    static final String requestAllDevices = BASE + "origin/device/get-all-device-list";
    static final String requestVRDevices = BASE + "origin/device/get-vr-device-list";
    static final String requestNOVRDevices = BASE + "origin/device/get-no-vr-device-list";
    static final String getSmartDevices = BASE + "origin/device/get-smart-device-list";
    static final String bindDevice = BASE + "origin/device/bind-device";
    static final String unbind = BASE + "origin/device/unbind-device";
    static final String applyUnbind = BASE + "origin/device/apply-unbind";
    static final String setDeviceName = BASE + "origin/device/set-device-name";
    static final String changeChannelName = BASE + "origin/device/set-channel-name";
    static final String changeDeviceAccountPassword = BASE + "origin/device/set-device-local-account";
    static final String getDeviceInfoBySN = BASE + "origin/device/get-device-info-by-sn";
    static final String checkDeviceVerificationCode = BASE + "origin/device/check-device-verify";
    static final String checkDeviceBV = BASE + "origin/device/check-device-local-account";
    static final String changeDeviceOrder = BASE + "origin/device/sort-device";
    static final String changeChannelOrder = BASE + "origin/device/sort-channel";
    static final String changePlayBackStreamType = BASE + "origin/device/set-playback-stream-type";
    static final String changePlayBackVideoType = BASE + "origin/device/set-playback-video-type";
    //分组
    static final String getGroupList = BASE + "origin/device/get-category-list";
    static final String createGroup = BASE + "origin/device/add-category";
    static final String changeGroupName = BASE + "origin/device/edit-category";
    static final String deleteGroup = BASE + "origin/device/delete-category";
    static final String changeGroupOrder = BASE + "origin/device/sort-category";
    static final String changeDeviceGroup = BASE + "origin/device/move-device-category";
    //分享
    static final String getAllShareUserList = BASE + "origin/device/get-share-user-list";
    static final String getDeviceShareToken = BASE + "origin/device/get-share-token";
    static final String bindShareDeviceByToken = BASE + "origin/device/bind-shared-device-with-token";
    static final String unbindShareDeviceByOwn = BASE + "origin/device/unshare-device";
    //DEMO 设备
    static final String getDemoDeviceList = BASE + "origin/demo/get-demo-device-list";
    static final String getDemoDevicePlayUrl = BASE + "origin/demo/get-play-url";
    static final String addDemoDevicePlayCount = BASE + "origin/demo/add-play-count";
    //告警
    static final String getAlarmDeviceList = BASE + "origin/device/get-alarm-device-list";
    static final String getAlarmEventList = BASE + "origin/device/get-alarm-message-device-list-by-user-id-or-type";
    static final String getEventInfoById = BASE + "origin/device/get-alarm-message-by-id";
    static final String deleteAlarmEventMsg = BASE + "origin/device/delete-alarm-message";
    //云服务
    static final String getAllCloudDeviceList = BASE + "origin/order/get-cloud-device-list";
    static final String getDeviceCloudVideoList = BASE + "origin/order/get-cloud-video-list";
    static final String queryDeviceCloudVideoList = BASE + "origin/order/query-cloud-video-list";
    static final String getCloudOrderList = BASE + "origin/order/get-device-order";
    static final String freeUseCloudService = BASE + "origin/order/free-use";
    static final String placeOrderByWechat = BASE + "origin/order/wechat-place-order";
    static final String checkWechatPayResult = BASE + "origin/order/wechat-pay-result";
    //协议
    static final String getPrivacyPolicy = BASE + "origin/common/get-privacy-policy";
    static final String getServiceAgreement = BASE + "origin/common/get-service-agreement";
    static final String getCloudServiceAgreement = BASE + "origin/common/get-cloud-service-agreement";

    /**
     * 阿里鲁雅平台接口，地址为 BASE_API + 路径；登录应答带 ali_host 时 BASE_API 随之改变
     */
    static class Aliluya {
        /**
         * Not final: the Aliluya paths are appended to whatever this holds each time a request is
         * built, so assigning it at runtime redirects every later Aliluya call.
         */
        static String BASE_API = "https://www.iot-portal.example/";

        /**
         * Paths have no leading slash because BASE_API ends with one; a base without the trailing
         * slash would run host and path together.
         */
        static final String checkDeviceLocalAccount = "bitvision/device/check-local-account";
        static final String bindDevice = "bitvision/device/bind-device";
        static final String unbindDevice = "bitvision/device/unbind-device";
        static final String deviceList = "bitvision/device/device-list";
        static final String cloudOrderList = "bitvision/order/get-device-order";
        static final String useFreeOrder = "bitvision/order/free-use";
        static final String placeOrderByWechat = "bitvision/order/wechat-place-order";
        static final String checkWechatPayResult = "bitvision/order/wechat-pay-result";
        static final String changeDeviceGroup = "bitvision/device/move-device-category";
        static final String setDeviceNickName = "bitvision/device/set-device-nickname";
        static final String uploadBindInfo = "bitvision/device/upload-bind-info";
        static final String checkDeviceBindVerification = "bitvision/device/check-bind-verify";
    }

    /**
     * 设置了 own.base.url 时把 url 的协议和主机换成它，路径不变；未设置时原样返回
     */
    static String local(String url) {
        // Read on every call rather than cached, so setting or clearing the property takes effect
        // from the next request.
        String base = System.getProperty(BASE_URL_PROPERTY);
        // An unset or empty property leaves the address untouched, as does a null url.
        if (TextUtils.isEmpty(base) || url == null) {
            return url;
        }
        String path = url;
        // For an absolute URL the path starts after the first slash that follows the scheme
        // separator and host.
        int scheme = url.indexOf("://");
        if (scheme >= 0) {
            // Searching from scheme + 3 skips the "://" itself, so the slash found is the one
            // ending the host part; any query string stays with the path.
            int slash = url.indexOf('/', scheme + 3);
            // With no slash after the host, as in a bare host URL, the path is empty and the
            // result is just the base.
            path = slash < 0 ? "" : url.substring(slash + 1);
        } else if (path.startsWith("/")) {
            // A relative address beginning with "/" loses that slash so the join below never
            // doubles it; one without it is used as is.
            path = path.substring(1);
        }
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
