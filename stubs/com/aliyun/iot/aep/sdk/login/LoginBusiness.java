/*
 * Stand-in for the sign-in service of the Aliyun IoT app SDK (not on a registry here). Signing in
 * is the IoT cloud's job, which is not rebuilt: an auth code is sent as a request through
 * IoTAPIClientImpl (path /account/authCodeLogin, param authCode), so it succeeds only when a cloud
 * set there answers 200, whose data may carry the session's identityId. Until then isLogin is
 * false. Signing out ends the local session.
 */
package com.aliyun.iot.aep.sdk.login;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class LoginBusiness {

    static final String AUTH_CODE_LOGIN_PATH = "/account/authCodeLogin";

    /** Code given to the callback when the request could not reach the cloud. */
    public static final int ERROR_NETWORK = -1;

    private static volatile boolean login;
    private static volatile String identityId;

    public static boolean isLogin() {
        return login;
    }

    /** The identity of the signed-in session, null when signed out. */
    public static String getIdentityId() {
        return login ? identityId : null;
    }

    public static void authCodeLogin(String authCode, final ILoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("authCode", authCode);
        IoTRequest request = new IoTRequestBuilder()
                .setPath(AUTH_CODE_LOGIN_PATH)
                .setScheme(Scheme.HTTPS)
                .setAuthType("")
                .setParams(params)
                .build();
        IoTAPIClientImpl.getInstance().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if (callback != null) {
                    callback.onLoginFailed(ERROR_NETWORK, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200) {
                    if (callback != null) {
                        callback.onLoginFailed(response.getCode(), response.getLocalizedMsg());
                    }
                    return;
                }
                String identity = null;
                try {
                    Object data = response.getData();
                    JSONObject session = data == null ? null : JSONObject.parseObject(data.toString());
                    identity = session == null ? null : session.getString("identityId");
                } catch (Exception ignored) {
                }
                identityId = identity;
                login = true;
                if (callback != null) {
                    callback.onLoginSuccess();
                }
            }
        });
    }

    public static void logout(ILogoutCallback callback) {
        login = false;
        identityId = null;
        if (callback != null) {
            callback.onLogoutSuccess();
        }
    }
}
