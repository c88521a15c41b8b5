/*
 * Stand-in for the sign-out callback of the Aliyun IoT app SDK (not on a registry here).
 */
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {

    void onLogoutSuccess();

    void onLogoutFailed(int code, String msg);
}
