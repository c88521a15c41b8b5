/*
 * Stand-in for the device panel callback of the Aliyun IoT thing model SDK (not on a registry
 * here).
 */
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {

    void onComplete(boolean success, Object data);
}
