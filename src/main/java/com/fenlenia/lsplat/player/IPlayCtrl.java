/*
 * Shared contract for player control. It holds the action names and extra keys for local status
 * and control broadcasts, the alarm type codes, and the setResource and action methods an
 * implementation provides. HsPlayerManager sends PLAY_STATUS_RECEIVER_ACTION intents with these
 * extra keys, tagged with its mark. PlayCtrlAction is a source-retained IntDef over the command
 * codes 1 to 19.
 */
package com.fenlenia.lsplat.player;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * player interface
 */

public interface IPlayCtrl {
    /**
     * Alarm type codes 1 to 8, one per name; they share numbers with PlayCtrlAction codes, so the
     * context decides which set a value belongs to.
     */
    int MOTION_DETECTION = 1;
    int TIMING = 2;
    int AREA_INVASION = 3;
    int OUT_OF_BOUNDS_DETECTION = 4;
    int WANDERING = 5;
    int PEOPLE_GATHER = 6;
    int CAR_SHAPE = 7;
    int EXTERNAL_ALARM = 8;
    String UPDATE_PLAY_STATUS_ACTION = "com.multi.win.update.view";

    /**
     * 服务状态上报
     */
    String PLAY_STATUS_RECEIVER_ACTION = "com.play.report.status";
    String PLAY_STATUS_RECEIVER_MARK = "report.status.mark";//通过mark来识别上报源

    /**
     * Hash of the reporting window; HsPlayerManager puts 0 here when no window is selected.
     */
    String PLAY_STATUS_REPORT_HASH = "reportHash";
    /**
     * HsPlayerManager sends 0 here, and 1 for the stream, when no window is selected.
     */
    String PLAY_STATUS_CURRENT_STATUS = "currentStatus"; //当前窗口外层包边框用
    String PLAY_STATUS_CURRENT_STREAM = "currentStream";//当前播放的码流
    String PLAY_STATUS_SUPPORT_STREAM = "supportStream";//码流控制
    String PLAY_STATUS_PLAYBACK_FILES = "playbackFiles";//录像回放，回放文件列表
    String PLAY_STATUS_PLAYBACK_TIME = "playbackTime";//当前回放文件I帧时间
    String PLAY_STATUS_CTRL_ERROR = "ctrlError";//控制操作错误
    String PLAY_STATUS_PLAY_ERROR = "playError";//播放错误
    String PLAY_STATUS_CURRENT_DEVICE_ATTR = "deviceAttr";//当前窗口设备属性
    String PLAY_STATUS_CURRENT_DEVICE_PLATFORM = "devicePlatform";//当前窗口设备平台
    String PLAY_STATUS_CURRENT_DEVICE_TYPE = "deviceType";//当前窗口设备类型
    String PLAY_STATUS_CURRENT_DEVICE_SCREENSHOT_FILE = "screenshotFile";//当前窗口截图文件路径
    String PLAY_STATUS_CURRENT_DEVICE_RECORD_FILE = "recordFile";//当前窗口录像文件路径
    String PLAY_STATUS_PAGE_PLAYING_STATUS = "hasPlayingWindow";//当前页面是否有正在播放的窗口

    /**
     * Action and extra keys for control intents; PLAY_CTRL_PARAMS and PLAY_CTRL_LONG_PARAMS are
     * separate keys, one for each parameter width.
     */
    String PLAY_CTRL_ACTION = "com.play.ctrl.action";
    String PLAY_CTRL_MARK = "ctrlMark";
    String PLAY_CTRL_CMD = "ctrlCmd";
    String PLAY_CTRL_TARGET_HASH = "ctrlHash";
    String PLAY_CTRL_TARGET_HASH_ARRAY = "ctrlHashArray";//批量操作
    String PLAY_CTRL_PARAMS = "ctrlParams";
    String PLAY_CTRL_LONG_PARAMS = "long_ctrlParams";

    /**
     * 通知录像
     */
    String RECORD_TIME = "recordTimeKey";//回放时间
    String PLAYBACK_RECORD_TYPE = "recordTypeKey";//回放录像存储类型
    /**
     * Value for the PLAYBACK_RECORD_TYPE extra; HsPlayerManager sends 0, which is this value, in
     * its default reports.
     */
    int PLAYBACK_RECORD_ALL = 0;//所有录像
    String PLAYBACK_RATE_VALUE = "recordRateKey";

    /**
     * 通知播放的设备信息
     */
    String PLAY_DEVICE_MARK = "deviceMarkTag";
    /**
     * HsPlayerManager sends type 0 here, with an empty PLAY_DEVICE_MARK, when no window is
     * selected.
     */
    String PLAY_DEVICE_TYPE = "deviceTypeFl";

    /**
     * In HsPlayerManager, the flag decides whether the installed layout is also saved to the
     * database.
     */
    void setResource(PlayListItem resource, int length, boolean cache);

    /**
     * HsPlayerManager's version builds and returns a layout without installing it, or returns null
     * for a null list.
     */
    PlayListItem setResource(List<? extends HSDevice> deviceList, int length);

    /**
     * The two overloads let a command carry either an int or a long parameter.
     */
    void action(int cmd, int params);

    void action(int cmd, long params);

    /**
     * Source retention means the IntDef only lets lint check code values and has no effect at
     * runtime; each value from 1 to 19 is listed once.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    @IntDef(value = {
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_CHANGE_PASSWORD,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_CHANGE_RATE,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_PAUSE,
            PlayCtrlAction.MEDIA_PLAYER_SET_VR_ATTR,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_CHANGE_TYPE,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_CHANGE_TIME,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_SEEK,
            PlayCtrlAction.MEDIA_PLAYER_INTO_DEAD_LINE,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_NVR_CALL,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_DEVICE_ATTR,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_SWITCH_STREAM,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_SWITCH_WINDOW_SIZE,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_SOUND,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_TALK,
            PlayCtrlAction.MEDIA_PLAYER_PAGE_WINDOW_PLAY_CTRL,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_PLAY_CTRL,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_PTZ,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_SCREENSHOT,
            PlayCtrlAction.MEDIA_PLAYER_CURRENT_RECORD,
    })
    @interface PlayCtrlAction {
        // Declared out of numeric order; the values are unique, so each code maps to one command.
        int MEDIA_PLAYER_CURRENT_CHANGE_PASSWORD = 16;//加密密码
        int MEDIA_PLAYER_CURRENT_CHANGE_RATE = 17;//更新录像回放速率
        int MEDIA_PLAYER_CURRENT_PAUSE = 18;//播放 暂停
        int MEDIA_PLAYER_SET_VR_ATTR = 19;//全景
        int MEDIA_PLAYER_CURRENT_CHANGE_TYPE = 15;//更新回放录像类型
        int MEDIA_PLAYER_CURRENT_CHANGE_TIME = 14;//更新回放时间
        int MEDIA_PLAYER_CURRENT_SEEK = 13;//回放#分段回放#拖动播放进度条seek进行控制
        int MEDIA_PLAYER_INTO_DEAD_LINE = 12;//进入直播模式
        int MEDIA_PLAYER_CURRENT_NVR_CALL = 11;//nvr模拟器参数控制
        int MEDIA_PLAYER_CURRENT_DEVICE_ATTR = 10;//选择通道之后，切换设备
        int MEDIA_PLAYER_CURRENT_SWITCH_STREAM = 9;//码流控制
        int MEDIA_PLAYER_CURRENT_SWITCH_WINDOW_SIZE = 8;//窗口缩放 放大  缩小
        int MEDIA_PLAYER_CURRENT_SOUND = 7;//声音开关
        int MEDIA_PLAYER_CURRENT_TALK = 6;//对讲
        int MEDIA_PLAYER_PAGE_WINDOW_PLAY_CTRL = 5;//全部播放，全部停止
        int MEDIA_PLAYER_CURRENT_PLAY_CTRL = 4;//多窗口播放控制---播放 停止 播放控制按钮
        int MEDIA_PLAYER_CURRENT_PTZ = 3;//云台控制
        int MEDIA_PLAYER_CURRENT_SCREENSHOT = 2;//单张截图
        int MEDIA_PLAYER_CURRENT_RECORD = 1;//录像
    }
}
