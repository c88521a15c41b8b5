/*
 * Holds shared constants for the work package: integer command ids, a boolean flag and a base host
 * string.
 */
package com.fenlenia.lsplat.work;

public interface HsCmd {
    // 创建handler线程的任务id
    int LOGIN_CMD = 20001;
    //根据命令id添加额外操作
    boolean isShouldExcIot = true;

    String BV_HOST = "https://www.vendor.example/";

    int LOGOUT_CMD = 100002;
    int DELETE_MEDIA_FILE_CMD = 100003;
    int DEVICE_SETTING_CMD = 100004;
    int GET_DEVICE_INFO_CMD = 100005;
}
