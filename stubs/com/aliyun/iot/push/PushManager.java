/*
 * Stand-in for the push binding manager of the Aliyun IoT app SDK (not on a registry here), which
 * binds the signed-in account to this device's push channel on the IoT cloud. That cloud is not
 * rebuilt and no binding is ever made here, so unbinding has nothing to undo.
 */
package com.aliyun.iot.push;

public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    private PushManager() {
    }

    public void unbindUser() {
    }
}
