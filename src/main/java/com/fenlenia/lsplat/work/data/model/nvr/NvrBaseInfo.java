/*
 * Holds a device's general settings as a mutable bean: name, record days and mode, language,
 * auto-logout time, mouse speed and its bounds, full-screen time and video standard. Each setting
 * with a choice has a paired int array kept beside its current value. The static parse builds an
 * instance from a JSONObject by handing it to the inherited parseJsonValue, and toString prints
 * every field.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import java.util.Arrays;

import org.json.JSONObject;

public class NvrBaseInfo extends BaseDeviceLocalInfo {
    private String devName;
    private int recordDays;
    /**
     * Option arrays like this one sit next to their scalar field; nothing in this class checks
     * that the scalar is one of the listed entries.
     */
    private int[] recordDayList;
    private int recordMode;
    private int language;
    private int[] languageList;
    private int autoLogoutTime;
    private int[] autoLogoutTimeList;

    /**
     * Min and max are stored apart from mouseSpeed and never used to clamp it here, so a setter
     * can put mouseSpeed outside them.
     */
    private int mouseSpeed;
    private int mouseSpeedMin;
    private int mouseSpeedMax;

    private boolean enableAutoLogin;
    private boolean enableAutoLogout;
    private int fullScreenTime;
    private int[] fullScreenTimeList;

    private int videoStandard;

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getRecordDays() {
        return recordDays;
    }

    public void setRecordDays(int recordDays) {
        this.recordDays = recordDays;
    }

    /**
     * Returns the stored array reference itself, not a copy, so changes a caller makes to it show
     * up in this object.
     */
    public int[] getRecordDayList() {
        return recordDayList;
    }

    /**
     * Stores the caller's array by reference; a later change to that array changes this object's
     * state too.
     */
    public void setRecordDayList(int[] recordDayList) {
        this.recordDayList = recordDayList;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int[] getLanguageList() {
        return languageList;
    }

    public void setLanguageList(int[] languageList) {
        this.languageList = languageList;
    }

    public int getAutoLogoutTime() {
        return autoLogoutTime;
    }

    public void setAutoLogoutTime(int autoLogoutTime) {
        this.autoLogoutTime = autoLogoutTime;
    }

    public int[] getAutoLogoutTimeList() {
        return autoLogoutTimeList;
    }

    public void setAutoLogoutTimeList(int[] autoLogoutTimeList) {
        this.autoLogoutTimeList = autoLogoutTimeList;
    }

    public int getMouseSpeed() {
        return mouseSpeed;
    }

    public void setMouseSpeed(int mouseSpeed) {
        this.mouseSpeed = mouseSpeed;
    }

    public int getMouseSpeedMin() {
        return mouseSpeedMin;
    }

    public void setMouseSpeedMin(int mouseSpeedMin) {
        this.mouseSpeedMin = mouseSpeedMin;
    }

    public int getMouseSpeedMax() {
        return mouseSpeedMax;
    }

    public void setMouseSpeedMax(int mouseSpeedMax) {
        this.mouseSpeedMax = mouseSpeedMax;
    }

    public boolean isEnableAutoLogin() {
        return enableAutoLogin;
    }

    public void setEnableAutoLogin(boolean enableAutoLogin) {
        this.enableAutoLogin = enableAutoLogin;
    }

    public boolean isEnableAutoLogout() {
        return enableAutoLogout;
    }

    public void setEnableAutoLogout(boolean enableAutoLogout) {
        this.enableAutoLogout = enableAutoLogout;
    }

    public int getFullScreenTime() {
        return fullScreenTime;
    }

    public void setFullScreenTime(int fullScreenTime) {
        this.fullScreenTime = fullScreenTime;
    }

    public int[] getFullScreenTimeList() {
        return fullScreenTimeList;
    }

    public void setFullScreenTimeList(int[] fullScreenTimeList) {
        this.fullScreenTimeList = fullScreenTimeList;
    }

    public int getVideoStandard() {
        return videoStandard;
    }

    public void setVideoStandard(int videoStandard) {
        this.videoStandard = videoStandard;
    }

    /**
     * Returns null for null input, so callers must check the result; otherwise the fresh instance
     * is filled by the inherited parseJsonValue, here with null as its third argument, where the
     * event class passes a key list.
     */
    static public NvrBaseInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        NvrBaseInfo info = new NvrBaseInfo();
        parseJsonValue(info, json, null);
        return info;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array contents, and prints "null" for an array that was never
        // set.
        return "NvrBaseInfo{" +
                "devName='" + devName + '\'' +
                ", recordDays=" + recordDays +
                ", recordDayList=" + Arrays.toString(recordDayList) +
                ", recordMode=" + recordMode +
                ", language=" + language +
                ", languageList=" + Arrays.toString(languageList) +
                ", autoLogoutTime=" + autoLogoutTime +
                ", autoLogoutTimeList=" + Arrays.toString(autoLogoutTimeList) +
                ", mouseSpeed=" + mouseSpeed +
                ", mouseSpeedMin=" + mouseSpeedMin +
                ", mouseSpeedMax=" + mouseSpeedMax +
                ", enableAutoLogin=" + enableAutoLogin +
                ", enableAutoLogout=" + enableAutoLogout +
                ", fullScreenTime=" + fullScreenTime +
                ", fullScreenTimeList=" + Arrays.toString(fullScreenTimeList) +
                ", videoStandard=" + videoStandard +
                '}';
    }
}
