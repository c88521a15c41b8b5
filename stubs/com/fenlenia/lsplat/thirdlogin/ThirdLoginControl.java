package com.fenlenia.lsplat.thirdlogin;

import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginServerCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;

/**
 * Stand-in for the third-party sign-in control (Google, WeChat, Line sign-in services), which is
 * outside code that no registry serves. No such service is in this build: every sign-in and
 * sign-out answers that the service is not available, so account login stays the way in.
 */
public class ThirdLoginControl {

    /** Error code given to ILoginCallback when no sign-in service is present. */
    public static final int ERROR_NOT_AVAILABLE = -2;

    private final ILoginCallback loginCallback;
    private final ILogoutCallback logoutCallback;
    private final ILoginServerCallback serverCallback;

    public ThirdLoginControl(ILoginCallback loginCallback, ILogoutCallback logoutCallback,
                             ILoginServerCallback serverCallback) {
        this.loginCallback = loginCallback;
        this.logoutCallback = logoutCallback;
        this.serverCallback = serverCallback;
    }

    public void login(int authType) {
        if (serverCallback != null) {
            serverCallback.onLoginServerNotFound(authType, serviceName(authType));
        }
        if (loginCallback != null) {
            loginCallback.onThirdLoginError(authType, ERROR_NOT_AVAILABLE, "third login not available");
        }
    }

    public void logout(int authType) {
        if (logoutCallback != null) {
            logoutCallback.onThirdLogoutError(authType, "third login not available");
        }
    }

    private static String serviceName(int authType) {
        switch (authType) {
            case 0:
                return "google";
            case 1:
                return "wechat";
            case 2:
                return "line";
            default:
                return String.valueOf(authType);
        }
    }
}
