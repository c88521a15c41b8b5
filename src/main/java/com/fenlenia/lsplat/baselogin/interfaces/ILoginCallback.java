package com.fenlenia.lsplat.baselogin.interfaces;

/**
 * Result of a third-party sign-in. authType: 0 Google, 1 WeChat, 2 Line.
 */
public interface ILoginCallback {

    void onThirdLoginSuccess(int authType, String token, String openid);

    void onThirdLoginError(int authType, int error, String errorInfo);
}
