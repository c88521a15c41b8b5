package com.fenlenia.lsplat.player;

/**
 * player window interface
 */
interface IWindowStatus {

    /**
     * 获取当前窗口title
     */
    void windowTitle(String title);

    /**
     * 视频加载
     */
    void onLoading();

    /**
     * 视频播放
     * 首栈：加载 -》 录像 -》 停止 -》 播放...   录像 -》 停止 -》 播放...
     */
    void onPlaying();

    /**
     * 录像状态
     *
     * @param status
     */
    void record(boolean status);

    /**
     * 释放资源
     */
    void onReset();
}
