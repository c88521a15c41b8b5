package com.fenlenia.lsplat.baselogin.interfaces;

/**
 * Told when no sign-in service for authType is in the app; className names the one looked for.
 */
public interface ILoginServerCallback {

    void onLoginServerNotFound(int authType, String className);
}
