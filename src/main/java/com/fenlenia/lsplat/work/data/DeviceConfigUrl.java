/*
 * Collects relative request paths for device settings, one per feature, grouped by the system,
 * video, audio, event, storage and image areas. Each value starts with a slash and holds no
 * scheme, host or query string, so the caller must join it with the device address before sending
 * a request. Every constant has a distinct value; no two paths repeat.
 */
package com.fenlenia.lsplat.work.data;

/**
 * The constants are public static final Strings, which Java treats as compile-time constants and
 * inlines into the classes that use them. Changing a path therefore takes effect only after those
 * callers are recompiled. The GET_ prefix appears on every name, including the smart-alarm entries
 * whose comments describe setting values, so the prefix alone does not fix which request method a
 * caller uses.
 */
public class DeviceConfigUrl {

    // ***************** Get 请求 *******************
    /**
     * 系统信息获取
     */
    public final static String GET_DEVICE_INFO = "/api/system/device-info";
    /**
     * 功能查询
     */
    public final static String GET_CAPABILITY = "/api/system/capability";
    /**
     * 时间同步
     */
    public final static String GET_TIME_INFO = "/api/system/system-time";
    /**
     * 视频编码
     */
    public final static String GET_VIDEO_ENCODE_INFO = "/api/video/video-encode-scope";
    /**
     * 视频编码参数
     */
    public final static String GET_VIDEO_ENCODE_PARAMS_INFO = "/api/video/video-encode";
    /**
     * 音频参数
     */
    public final static String GET_AUDIO_INFO = "/api/video/audio";
    /**
     * 音频编码参数
     */
    public final static String GET_AUDIO_ENCODE_INFO = "/api/video/audio-encode";
    /**
     * 音频联动报警
     */
    public final static String GET_AUDIO_LINK_INFO = "/api/video/audio-alarm";
    /**
     * 视频水印
     */
    public final static String GET_VIDEO_WATER_MARK_INFO = "/api/video/watermark";
    /**
     * 报警封面
     */
    public final static String GET_ALARM_COVER = "/api/event/video-cover";
    /**
     * 视频安防检测
     */
    public final static String GET_EVENT_MOTION_INFO = "/api/event/motion";
    /**
     * 视频安防检测时间计划表
     */
    public final static String GET_EVENT_MOTION_TIME_INFO = "/api/event/alarm-schedule";
    /**
     * SD卡信息获取
     */
    public final static String GET_SD_STORAGE_INFO = "/api/storage/storage-info";
    /**
     * 存储参数配置标准存储方案
     */
    public final static String GET_STORAGE_INFO = "/api/storage/regular-record-property";
    /**
     * 格式化SD卡
     */
    public final static String GET_FORMAT_SDCARD_INFO = "/api/storage/storage-option";
    /**
     * 防区报警配置
     */
    public final static String GET_MOTION_TIME_INFO = "/api/event/alarm-out";
    /**
     * 手动报警
     */
    public final static String GET_CALL_ALARM = "/api/event/manual-alarm";
    /**
     * 设备恢复出厂设置
     */
    public final static String GET_RESET = "/api/system/default";
    /**
     * 重启
     */
    public final static String GET_REBOOT = "/api/system/reboot";

    /**
     * 存储策略配置
     */
    public final static String GET_VIDEO_STORAGE_INFO = "/api/storage/storage-property";

    /**
     * 图片信息获取
     */
    public final static String GET_IMAGE_INFO = "/api/image/image-param";
    /**
     * 图像OSD
     */
    public final static String GET_IMAGE_OSD_INFO = "/api/image/osd";

    // *****************智能报警*****************
    /**
     * 设置智能报警车辆检测
     */
    public static final String GET_SMART_ALARM_CAR_INFO = "/api/event/vehicle";

    /**
     * 设置智能报警区域入侵
     */
    public static final String GET_SMART_ALARM_INTRUSION_INFO = "/api/event/intrusion";

    /**
     * 设置智能报警虚拟线计数
     */
    public static final String GET_SMART_ALARM_LINE_CROSSING_INFO = "/api/event/line-crossing";
    /**
     * 设置智能报警隐私遮罩
     */
    public static final String GET_SMART_ALARM_PRIVACY_MASK_INFO = "/api/event/privacy-masking";
    /**
     * 设置智能报警聚众分析
     */
    public static final String GET_SMART_ALARM_PEOPLE_GATHER_INFO = "/api/event/people-gathering";

    /**
     * 设置智能报警区域徘徊
     */
    public static final String GET_SMART_ALARM_LOITERING_INFO = "/api/event/loitering";


    // *****************控制*****************


    /**
     * 云台预置点的个数、名称等信息
     */
    public final static String GET_PTZ_PRESET = "/api/image/ptz-ctrl";

    /**
     * 获取可用巡航轨迹的个数、名称等信息
     */
    public final static String GET_PTZ_CRUISE = "/api/image/ptz-cruise";



}
