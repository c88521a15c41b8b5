/*
 * Compile-time switches for optional app features: version check, cloud, third-party login,
 * unbind, docs and new-user video, all set to false.
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

/**
 * 定制app的一些配置参数
 */
public class CustomConfig {
    public static final boolean isShowVersionCheck = false;
    public static final boolean isShowCloud = false;
    // 是否需要三方登录
    public static final boolean isShowThirdLogin = false;
    // 是否展示 解绑
    public static final boolean isShowUnbind = false;

    public static final boolean isShowDoc = false;

    public static final boolean isShowNewUserVideo = false;
}
