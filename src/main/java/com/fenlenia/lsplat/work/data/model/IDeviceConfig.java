/*
 * Declares a device-configuration contract together with the integer codes it is used with:
 * single-bit stream selectors, capability flags, encoder bits, string flags, and option
 * identifiers for main menus and sub-menus. Each option identifier is a small offset added to one
 * of two high-bit masks, so the high bits give the menu level and the low bits give the item. The
 * abstract methods take these option codes and string parameters for parse, query, setting,
 * refresh and cache-clearing operations, and their behaviour is left to implementations. Default
 * methods let an implementation skip the two-argument refresh, settingAttrDef and the PTZ list
 * getters.
 */
package com.fenlenia.lsplat.work.data.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.json.JSONObject;

public interface IDeviceConfig {
    /**
     * Each stream selector is a distinct single bit (1, 2, 4), so several can be OR-ed into one
     * int and tested with a bitwise AND; for example MAIN_STREAM | THR_STREAM is 5.
     */
    int MAIN_STREAM = 0x00000001;
    int SUB_STREAM = 0x00000002;
    int THR_STREAM = 0x00000004;

    /**
     * CAN_ALL is exactly CAN_SHOW | CAN_SETTING (2 | 4 = 6). NEED_REFRESH (8) and OLD_DEVICE (16)
     * are separate bits outside CAN_ALL, so masking a flag word with CAN_ALL keeps only the show
     * and setting bits.
     */
    int CAN_ALL = 0x00000006;
    int CAN_SHOW = 0x00000002;
    int CAN_SETTING = 0x00000004;
    int NEED_REFRESH = 0x00000008;
    int OLD_DEVICE = 0x00000010;   //老旧设备

    /**
     * Encoder types are also single bits, so a set of encoders fits in one int; H264 | H265 |
     * MJPEG is 7.
     */
    int ENCODE_H264 = 0x00000001;
    int ENCODE_H265 = 0x00000002;
    int ENCODE_MJPEG = 0x00000004;

    /**
     * Flags are kept as the strings "1" and "0", so they must be compared with String.equals, not
     * ==.
     */
    String TRUE = "1";
    String FALSE = "0";

    /**
     * The two menu masks use different high bits. MAIN_MENU_MASK is bit 30, and SUB_MENU_MASK is
     * bit 31, the int sign bit, so the literal 0x80000000 equals Integer.MIN_VALUE. As a result
     * every sub-option code is negative and every main option code is positive. Testing code &
     * SUB_MENU_MASK or code & MAIN_MENU_MASK gives the level, and clearing the mask recovers the
     * offset; for instance VIDEO_RATE is 0x8000000E and its offset is 14.
     */
    int MAIN_MENU_MASK = 0x40000000;
    int SUB_MENU_MASK = 0x80000000;

    /**
     * Has the same value as MAIN_STREAM, 1, so the two cannot be told apart once stored as an int.
     */
    int NOTHING = MAIN_STREAM;

    /**
     * Sub-option codes are SUB_MENU_MASK plus the offsets 1 through 118. Each offset is used
     * exactly once, though they are not declared in numeric order, so a new code needs an offset
     * that is not already taken. With SOURCE retention the annotation type is discarded at compile
     * time, while its int members stay compile-time constants referenced as ConfigSubOptions.NAME.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConfigSubOptions {
        int OSD_CONTENT = SUB_MENU_MASK + 8;
        int OSD_DATE_FORMAT = SUB_MENU_MASK + 6;
        int OSD_LOCATION = SUB_MENU_MASK + 7;
        int OSD_SHOW_TEXT = SUB_MENU_MASK + 4;
        int OSD_SHOW_TIME = SUB_MENU_MASK + 3;
        int OSD_SHOW_WEEK = SUB_MENU_MASK + 5;
        int OSD_WEEK_LANGUAGE = SUB_MENU_MASK + 9;

        int AUDIO_CODING = SUB_MENU_MASK + 21;
        int AUDIO_INPUT = SUB_MENU_MASK + 22;
        int AUDIO_INPUT_VOLUME = SUB_MENU_MASK + 23;
        int AUDIO_OUTPUT = SUB_MENU_MASK + 24;
        int AUDIO_OUTPUT_VOLUME = SUB_MENU_MASK + 25;
        int AUDIO_STATUS = SUB_MENU_MASK + 20;

        int VIDEO_WATER_MARK = SUB_MENU_MASK + 19;
        int VIDEO_I_FRAME = SUB_MENU_MASK + 18;
        int VIDEO_CODE_RATE_VALUE = SUB_MENU_MASK + 15;
        int VIDEO_RATE = SUB_MENU_MASK + 14;
        int VIDEO_RESOLUTION = SUB_MENU_MASK + 13;
        int VIDEO_H2645_PLUS = SUB_MENU_MASK + 12;
        int VIDEO_CODING_TYPE = SUB_MENU_MASK + 11;
        int VIDEO_CODE_STREAM_TYPE = SUB_MENU_MASK + 10;
        int VIDEO_CODE_RATE_LIMIT_VALUE = SUB_MENU_MASK + 16;
        int VIDEO_CODE_RATE_MODE = SUB_MENU_MASK + 17;

        int TIME_VALUE = SUB_MENU_MASK + 2;
        int TIME_ZONE = SUB_MENU_MASK + 1;
        int IMAGE_APERTURE_ENABLE = SUB_MENU_MASK + 27;
        int IMAGE_DAY_NIGHT_ENABLE = SUB_MENU_MASK + 28;
        int IMAGE_WHITE_BALANCE_ENABLE = SUB_MENU_MASK + 29;
        int VIDEO_BETTER_ENABLE = SUB_MENU_MASK + 31;
        int VIDEO_VIDEO_BLC_ENABLE = SUB_MENU_MASK + 32;
        int VIDEO_CONFIG_ENABLE = SUB_MENU_MASK + 30;
        int IMAGE_CONFIG_ENABLE = SUB_MENU_MASK + 26;
        int IMAGE_CONFIG_APERTURE = SUB_MENU_MASK + 38;
        int IMAGE_CONFIG_BRIGHTNESS_VALUE = SUB_MENU_MASK + 48;
        int IMAGE_CONFIG_CONTRAST = SUB_MENU_MASK + 35;
        int IMAGE_CONFIG_DAY = SUB_MENU_MASK + 40;
        int IMAGE_CONFIG_DAY_TIME = SUB_MENU_MASK + 44;
        int IMAGE_CONFIG_START_TIME = SUB_MENU_MASK + 41;
        int IMAGE_CONFIG_END_TIME = SUB_MENU_MASK + 42;
        int IMAGE_CONFIG_SENSITIVITY = SUB_MENU_MASK + 43;
        int IMAGE_CONFIG_MORE_EXPO = SUB_MENU_MASK + 45;
        int IMAGE_CONFIG_ADD_LIGHT = SUB_MENU_MASK + 46;
        int IMAGE_CONFIG_WHITE_BALANCE_BLUE = SUB_MENU_MASK + 51;
        int IMAGE_CONFIG_WHITE_BALANCE_RED = SUB_MENU_MASK + 50;
        int IMAGE_CONFIG_MIRROR = SUB_MENU_MASK + 52;
        int IMAGE_CONFIG_CORRIDOR = SUB_MENU_MASK + 53;
        int IMAGE_CONFIG_BRIGHTNESS_MODE = SUB_MENU_MASK + 47;
        int IMAGE_CONFIG_EXPOSURE = SUB_MENU_MASK + 39;
        int IMAGE_CONFIG_BRIGHTNESS = SUB_MENU_MASK + 34;
        int IMAGE_CONFIG_SHARPNESS = SUB_MENU_MASK + 37;
        int IMAGE_CONFIG_SATURATION = SUB_MENU_MASK + 36;
        int IMAGE_CONFIG_WHITE_BALANCE = SUB_MENU_MASK + 49;
        int IMAGE_CONFIG_RESET = SUB_MENU_MASK + 33;
        int IMAGE_CONFIG_VIDEO_FORMAT = SUB_MENU_MASK + 54;
        int IMAGE_CONFIG_VIDEO_WIDE = SUB_MENU_MASK + 55;
        int IMAGE_CONFIG_VIDEO_NOISE_REDUCTION = SUB_MENU_MASK + 56;
        int IMAGE_CONFIG_VIDEO_DISTORTION = SUB_MENU_MASK + 57;
        int IMAGE_CONFIG_VIDEO_TO_FOG = SUB_MENU_MASK + 58;
        int IMAGE_CONFIG_VIDEO_BLC = SUB_MENU_MASK + 59;
        int IMAGE_CONFIG_VIDEO_STRONG_LIGHT = SUB_MENU_MASK + 60;
        int IMAGE_CONFIG_VIDEO_STRONG_LIGHT_VALUE = SUB_MENU_MASK + 61;
        int IMAGE_CONFIG_VIDEO_UN_STRONG_LIGHT_VALUE = SUB_MENU_MASK + 62;

        int ALARM_MOTION_STATUS = SUB_MENU_MASK + 63;
        int ALARM_PEOPLE_MOTION_STATUS = SUB_MENU_MASK + 64;
        int ALARM_MOTION_AREA = SUB_MENU_MASK + 65;
        int ALARM_MOTION_SENSITIVITY = SUB_MENU_MASK + 66;
        int ALARM_MOTION_TIME = SUB_MENU_MASK + 67;
        int ALARM_CALL_ALARM = SUB_MENU_MASK + 107;
        int ALARM_SOUND_LINK = SUB_MENU_MASK + 105;
        int ALARM_OUT_PUT_LINK = SUB_MENU_MASK + 104;
        int ALARM_FLASH_LINK = SUB_MENU_MASK + 106;
        int ALARM_MOTION_INPUT = SUB_MENU_MASK + 68;
        int ALARM_MOTION_TYPE = SUB_MENU_MASK + 69;
        int ALARM_MOTION_INPUT_TIME = SUB_MENU_MASK + 70;

        int SMART_ALARM_AREA_STATUS = SUB_MENU_MASK + 71;
        int SMART_ALARM_AREA_MOTION_STATUS = SUB_MENU_MASK + 72;
        int SMART_ALARM_AREA_MOTION_AREA = SUB_MENU_MASK + 73;
        int SMART_ALARM_AREA_MOTION_TIME = SUB_MENU_MASK + 74;

        int SMART_ALARM_CAR_STATUS = SUB_MENU_MASK + 87;
        int SMART_ALARM_CAR_MOTION_STATUS = SUB_MENU_MASK + 88;
        int SMART_ALARM_CAR_MOTION_AREA = SUB_MENU_MASK + 89;
        int SMART_ALARM_CAR_MOTION_TIME = SUB_MENU_MASK + 90;

        int SMART_ALARM_GATHER_STATUS = SUB_MENU_MASK + 83;
        int SMART_ALARM_GATHER_MOTION_STATUS = SUB_MENU_MASK + 84;
        int SMART_ALARM_GATHER_MOTION_AREA = SUB_MENU_MASK + 85;
        int SMART_ALARM_GATHER_MOTION_TIME = SUB_MENU_MASK + 86;

        int SMART_ALARM_LOIT_STATUS = SUB_MENU_MASK + 79;
        int SMART_ALARM_LOIT_MOTION_STATUS = SUB_MENU_MASK + 80;
        int SMART_ALARM_LOIT_MOTION_AREA = SUB_MENU_MASK + 81;
        int SMART_ALARM_LOIT_MOTION_TIME = SUB_MENU_MASK + 82;

        int SMART_ALARM_OUT_STATUS = SUB_MENU_MASK + 75;
        int SMART_ALARM_OUT_MOTION_STATUS = SUB_MENU_MASK + 76;
        int SMART_ALARM_OUT_MOTION_AREA = SUB_MENU_MASK + 77;
        int SMART_ALARM_OUT_MOTION_TIME = SUB_MENU_MASK + 78;

        int LOCAL_STORAGE_CARD_TYPE = SUB_MENU_MASK + 91;
        int LOCAL_STORAGE_RECORD_PLAN = SUB_MENU_MASK + 92;
        int LOCAL_STORAGE_CRUISE = SUB_MENU_MASK + 93;
        int LOCAL_STORAGE_ADVANCED = SUB_MENU_MASK + 94;
        int LOCAL_STORAGE_FORMAT = SUB_MENU_MASK + 95;

        int LOCAL_STORAGE_RECORD_PARAMS = SUB_MENU_MASK + 97;
        int LOCAL_STORAGE_OPEN_RECORD_STATUS_PARAMS = SUB_MENU_MASK + 98;
        int LOCAL_STORAGE_LOOP = SUB_MENU_MASK + 96;
        int LOCAL_STORAGE_PRERECORD_TIME_PARAMS = SUB_MENU_MASK + 102;
        int LOCAL_STORAGE_RECORD_DELAYED_PARAMS = SUB_MENU_MASK + 103;
        int LOCAL_STORAGE_RECORD_PLAN_MOTION_TIME_PARAMS = SUB_MENU_MASK + 101;
        int LOCAL_STORAGE_RECORD_PLAN_RECORD_TYPE_PARAMS = SUB_MENU_MASK + 100;
        int LOCAL_STORAGE_RECORD_PLAN_STREAM_TYPE_PARAMS = SUB_MENU_MASK + 99;

        int NVR_CHANNEL_ALARM_LINK_CONFIG = SUB_MENU_MASK + 109;
        int NVR_CHANNEL_NAME = SUB_MENU_MASK + 108;
        int NVR_CHANNEL_ALARM_BASE_CONFIG_STATUS = SUB_MENU_MASK + 110;
        int NVR_CHANNEL_ALARM_BASE_CONFIG_AREA = SUB_MENU_MASK + 111;
        int NVR_CHANNEL_ALARM_BASE_CONFIG_TIME = SUB_MENU_MASK + 112;

        int NVR_TIME_SETTING = SUB_MENU_MASK + 114;
        int NVR_NAME_VALUE = SUB_MENU_MASK + 113;
        int NVR_RESOLUTION_SETTING = SUB_MENU_MASK + 115;
        int NVR_CHANNEL_INFO_LIST = SUB_MENU_MASK + 116;
        int NVR_CHANNEL_EDIT = SUB_MENU_MASK + 117;
        int NVR_CHANNEL_SEARCH = SUB_MENU_MASK + 118;
    }

    /**
     * Main option codes are MAIN_MENU_MASK plus the offsets 1 through 20, one per constant, giving
     * 0x40000001 to 0x40000014. None of them overlaps a sub-option code, because bit 31 is never
     * set here and bit 30 is never set in sub-option codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConfigOptions {
        int DEVICE_INFO = MAIN_MENU_MASK + 1;
        int TIME_CONFIG = MAIN_MENU_MASK + 2;
        int OSD_CONFIG = MAIN_MENU_MASK + 3;
        int VIDEO_CONFIG = MAIN_MENU_MASK + 4;
        int AUDIO_CONFIG = MAIN_MENU_MASK + 5;
        int IMAGE_CONFIG = MAIN_MENU_MASK + 6;
        int ALARM_CONFIG = MAIN_MENU_MASK + 7;
        int SMART_ALARM_CONFIG = MAIN_MENU_MASK + 8;
        int PRIVACY_MASK_CONFIG = MAIN_MENU_MASK + 9;
        int LINKAGE_CONFIG = MAIN_MENU_MASK + 10;
        int ALARM_IMAGE_CONFIG = MAIN_MENU_MASK + 11;
        int ALARM_RATE_CONFIG = MAIN_MENU_MASK + 12;
        int LOCAL_STORAGE_CONFIG = MAIN_MENU_MASK + 13;
        int CLOUD_STORAGE_CONFIG = MAIN_MENU_MASK + 14;
        int RESET_CONFIG = MAIN_MENU_MASK + 15;
        int REBOOT_CONFIG = MAIN_MENU_MASK + 16;
        int UPGRADE_CONFIG = MAIN_MENU_MASK + 17;
        int PTZ_PRESET_CONFIG = MAIN_MENU_MASK + 18;
        int PTZ_CRUISE_CONFIG = MAIN_MENU_MASK + 19;
        int PTZ_CTRL_CONFIG = MAIN_MENU_MASK + 20;
    }

    int isEnable(int stream);

    int isSubMenuEnable(int subMenu);

    String queryAttr(int option, String subOption);

    String querySubAttr(int option, String subOption);

    void parse(String param);

    void refresh();


    boolean refresh(String command);

    /**
     * Ignores both arguments and returns false, so callers get false from any implementation that
     * does not override it.
     */
    default boolean refresh(String param, String param2) {
        return false;
    }

    /**
     * Does nothing by default; param and jsonObject are only used by implementations that override
     * it.
     */
    default void settingAttrDef(String param, JSONObject jsonObject) {
    }

    void setting(int option, String param);

    void clearCache();

    /**
     * Both PTZ getters return null unless overridden, and the List is raw, so callers must
     * null-check the result and cast elements themselves.
     */
    default List getPtzPreset(){return null;}

    default List getPtzCruise(){return null;}


}
