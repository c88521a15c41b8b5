package com.fenlenia.lsplat.baselogin.interfaces;

/**
 * Result of a third-party sign-out. authType: 0 Google, 1 WeChat, 2 Line.
 */
public interface ILogoutCallback {

    void onThirdLogoutSuccess(int authType);

    void onThirdLogoutError(int authType, String errorInfo);
}
