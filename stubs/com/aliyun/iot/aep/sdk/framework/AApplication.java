/*
 * Stand-in for the Application base class of the Aliyun IoT app SDK (not on a registry here). It
 * keeps the running instance, which the SDK's parts reach through getInstance.
 */
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public class AApplication extends Application {

    private static AApplication instance;

    public static AApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
