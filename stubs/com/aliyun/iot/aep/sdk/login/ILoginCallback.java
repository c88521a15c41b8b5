/*
 * Stand-in for the sign-in callback of the Aliyun IoT app SDK (not on a registry here).
 */
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {

    void onLoginSuccess();

    void onLoginFailed(int code, String msg);
}
