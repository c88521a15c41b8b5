/*
 * Stand-in for the log dispatcher hook of the Aliyun IoT link SDK (not on a registry here).
 */
package com.aliyun.alink.linksdk.tools.log;

public interface ILogDispatcher {

    void log(int level, String tag, String msg);
}
