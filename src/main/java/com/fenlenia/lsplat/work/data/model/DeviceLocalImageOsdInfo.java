/*
 * Carries a device's image settings (mirror, wide dynamic, IR light, day/night switching,
 * rotation) and its on-screen display options (channel name, date, weekday, device name text) as
 * int and String fields. parse(String) wraps the text in a JSONObject and passes it on.
 * parse(JSONObject) fills a new instance through the inherited parseJsonValue with no extra names,
 * then logs it. Null, empty or malformed input yields null.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * debug  画像、Name Visiable、Date Visiable
 */
public class DeviceLocalImageOsdInfo extends BaseDeviceLocalInfo {
    // 画像
    /**
     * 镜像模式 0=关闭, 1=上下翻转, 2=左右镜像, 3=上下左右翻转
     */
    private int mirrorMode;
    /**
     * 宽动态
     */
    private int electronicShutter;
    /**
     * 红外灯
     */
    private int enableIrLed;
    /**
     * 日夜模式 0=自动，1=强制全彩模式，2=强制黑白模式
     */
    private int ircutMode;
    /**
     * 日夜切换时间
     */
    private int ircutSwitchTime;
    /**
     * 灵敏度: 1=低，3=中 5=高等
     */
    private int ircutSensitivity;

    /**
     * 监控视频osd名称 0=隐藏 ,1=显示;
     */
    private int visiable;
    /**
     * 监控视频名称位置
     */
    private int postion;

    /**
     * OSD日期显示 =0 隐藏 =1 显示
     */
    private int dateVisiable;

    /**
     * 为0 显示到天，=1，显示到小时
     */
    private int dateFormat;

    /**
     * OSD星期显示 =0 隐藏 =1 显示
     */
    private int weekVisiable;

    /**
     * 语言类型  =0 中文 =1 英文
     */
    private int weekLanguageFormat;
    /**
     * OSD设备名称表示 =0 隐藏 =1 显示
     */
    private int nameVisiable;
    /**
     * OSD显示的设备名称
     */
    private String text;

    /**
     * 图片旋转角度
     */
    private int rotateAngle;

    /**
     * This no-argument constructor is the one parse uses, so every int field starts at 0 and text
     * starts at null until a value is assigned.
     */
    public DeviceLocalImageOsdInfo() {
    }

    public int getMirrorMode() {
        return mirrorMode;
    }

    /**
     * Stores the value as given; nothing holds it to the four modes 0 to 3 listed on the field.
     */
    public void setMirrorMode(int mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public int getElectronicShutter() {
        return electronicShutter;
    }

    public void setElectronicShutter(int electronicShutter) {
        this.electronicShutter = electronicShutter;
    }

    public int getEnableIrLed() {
        return enableIrLed;
    }

    public void setEnableIrLed(int enableIrLed) {
        this.enableIrLed = enableIrLed;
    }

    public int getIrcutMode() {
        return ircutMode;
    }

    /**
     * No check limits the value to the 0, 1 or 2 listed on the field.
     */
    public void setIrcutMode(int ircutMode) {
        this.ircutMode = ircutMode;
    }

    public int getIrcutSwitchTime() {
        return ircutSwitchTime;
    }

    public void setIrcutSwitchTime(int ircutSwitchTime) {
        this.ircutSwitchTime = ircutSwitchTime;
    }

    public int getIrcutSensitivity() {
        return ircutSensitivity;
    }

    /**
     * Any int is accepted, not only the 1, 3 and 5 levels.
     */
    public void setIrcutSensitivity(int ircutSensitivity) {
        this.ircutSensitivity = ircutSensitivity;
    }

    public int getVisiable() {
        return visiable;
    }

    public void setVisiable(int visiable) {
        this.visiable = visiable;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public int getDateVisiable() {
        return dateVisiable;
    }

    public void setDateVisiable(int dateVisiable) {
        this.dateVisiable = dateVisiable;
    }

    public int getDateFormat() {
        return dateFormat;
    }

    /**
     * Stored as given; only 0 and 1 are described on the field.
     */
    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getNameVisiable() {
        return nameVisiable;
    }

    public void setNameVisiable(int nameVisiable) {
        this.nameVisiable = nameVisiable;
    }

    public int getWeekVisiable() {
        return weekVisiable;
    }

    public void setWeekVisiable(int weekVisiable) {
        this.weekVisiable = weekVisiable;
    }

    public int getWeekLanguageFormat() {
        return weekLanguageFormat;
    }

    /**
     * Stored as given; only 0 and 1 are described on the field.
     */
    public void setWeekLanguageFormat(int weekLanguageFormat) {
        this.weekLanguageFormat = weekLanguageFormat;
    }

    public String getText() {
        return text;
    }

    /**
     * May be null; toString then prints text='null'.
     */
    public void setText(String text) {
        this.text = text;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    /**
     * Stored as given, with no normalizing into a range of angles.
     */
    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public static DeviceLocalImageOsdInfo parse(String data) {
        // Null and empty text return null here, before any JSON is built.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // Malformed text throws JSONException, which is swallowed, and parsing falls through
            // to a null return.
            return parse(new JSONObject(data));
        } catch (JSONException ignored) {
        }
        return null;
    }

    public static DeviceLocalImageOsdInfo parse(JSONObject data) {
        if (null == data) {
            return null;
        }

        DeviceLocalImageOsdInfo info = new DeviceLocalImageOsdInfo();
        // The third argument is null, where the event model passes a name list containing region;
        // no key is singled out here.
        parseJsonValue(info, data, null);
        KLog.d("debug DeviceLocalImageOsdInfo value = %s", info);
        return info;
    }

    @Override
    public String toString() {
        // text is wrapped in quotes so that an empty string and null can be told apart in logs.
        return "DeviceLocalImageOsdInfo{" +
                "mirrorMode=" + mirrorMode +
                ", electronicShutter=" + electronicShutter +
                ", enableIrLed=" + enableIrLed +
                ", ircutMode=" + ircutMode +
                ", ircutSwitchTime=" + ircutSwitchTime +
                ", ircutSensitivity=" + ircutSensitivity +
                ", visiable=" + visiable +
                ", postion=" + postion +
                ", dateVisiable=" + dateVisiable +
                ", dateFormat=" + dateFormat +
                ", weekVisiable=" + weekVisiable +
                ", weekLanguageFormat=" + weekLanguageFormat +
                ", nameVisiable=" + nameVisiable +
                ", text='" + text + '\'' +
                ", rotateAngle=" + rotateAngle +
                '}';
    }
}
