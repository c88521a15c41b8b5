/*
 * Keeps a device's parameters from its JSON answer and merges later answers into the same object.
 * parse builds a new instance from text and gives null when the text is empty or not a JSON
 * object. The String refreshData merges into an existing instance and drops malformed text. Both
 * go through the JSONObject refreshData, which copies only the keys present: stream, motion and
 * disk lists are turned into beans with fastjson, and the other keys are read with org.json's opt
 * getters. The three support flags have no key of their own; they turn true when their companion
 * key appears, and refreshData never sets them back to false.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.fenlenia.lsplat.btv.player.bean.Motdata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's settings as its cmd_get_param answer gives them: streams, encoding (enable), motion
 * detection switch, periods and area, push image and push interval, firmware and upgrade state, SD
 * card and disks. A key that is absent leaves its value as it was.
 */
public class BVDeviceInfo {

    /**
     * Replaced whole by each answer that has "stream"; the elements are never merged one by one.
     */
    private List<DeviceStream> stream;
    private Enable enable;
    private List<Motdata> motdata;
    private List<Diskinfo> diskinfo;
    /**
     * Built from "alarm_area" with optString, so a number entry is kept as its text.
     */
    private List<String> areaAlarm;
    /**
     * Built from "push_times" with optInt, so an entry that is not a number becomes 0.
     */
    private List<Integer> pushTimes;
    /**
     * Position in pushTimes as sent under push_time_subscript; it is not checked against the
     * list's size.
     */
    private int currentPushTime;
    private int checkStatus;
    private String currentVersion;
    private String firmVer;
    private boolean hasDeviceUpdate;
    private boolean motDetOn;
    private boolean supportMotDetOn;
    private boolean pushImage;
    private boolean supportPushImageSwitch;
    /**
     * True once any answer carried push_times, even an empty array.
     */
    private boolean supportPushTime;
    private int tfCardStat;
    private double tfCardAvlCap;
    private double tfCardTotalCap;

    /**
     * The encodings a stream offers (exist_code_type), the one in use (now_code_type), whether the
     * "plus" encoding is supported and on.
     */
    public static class Enable {
        /**
         * fastjson fills Enable through its setters, so these property names must stay equal to
         * the keys under "enable".
         */
        private List<String> exist_code_type;
        private int now_code_type;
        private boolean issupport;
        private boolean isopen;

        public List<String> getExist_code_type() {
            return exist_code_type;
        }

        public void setExist_code_type(List<String> exist_code_type) {
            this.exist_code_type = exist_code_type;
        }

        public int getNow_code_type() {
            return now_code_type;
        }

        public void setNow_code_type(int now_code_type) {
            this.now_code_type = now_code_type;
        }

        public boolean isIssupport() {
            return issupport;
        }

        public void setIssupport(boolean issupport) {
            this.issupport = issupport;
        }

        public boolean isIsopen() {
            return isopen;
        }

        public void setIsopen(boolean isopen) {
            this.isopen = isopen;
        }
    }

    public List<DeviceStream> getStream() {
        return stream;
    }

    public Enable getEnable() {
        return enable;
    }

    public List<Motdata> getMotdata() {
        return motdata;
    }

    public List<Diskinfo> getDiskinfo() {
        return diskinfo;
    }

    public List<String> getAreaAlarm() {
        return areaAlarm;
    }

    public List<Integer> getPushTimes() {
        return pushTimes;
    }

    public int getCurrentPushTime() {
        return currentPushTime;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getFirmVer() {
        return firmVer;
    }

    public boolean isHasDeviceUpdate() {
        return hasDeviceUpdate;
    }

    public boolean isMotDetOn() {
        return motDetOn;
    }

    public void setMotDetOn(boolean motDetOn) {
        this.motDetOn = motDetOn;
    }

    public boolean isSupportMotDetOn() {
        return supportMotDetOn;
    }

    public void setSupportMotDetOn(boolean supportMotDetOn) {
        this.supportMotDetOn = supportMotDetOn;
    }

    public boolean isPushImage() {
        return pushImage;
    }

    public boolean isSupportPushImageSwitch() {
        return supportPushImageSwitch;
    }

    public boolean isSupportPushTime() {
        return supportPushTime;
    }

    public int getTfCardStat() {
        return tfCardStat;
    }

    public double getTfCardAvlCap() {
        return tfCardAvlCap;
    }

    public double getTfCardTotalCap() {
        return tfCardTotalCap;
    }

    /**
     * Returns null for empty or unparsable input.
     */
    public static BVDeviceInfo parse(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        try {
            BVDeviceInfo info = new BVDeviceInfo();
            // A fresh object starts from Java defaults (null lists, 0, false), so keys missing
            // from the text stay at those defaults.
            refreshData(info, new JSONObject(src), false);
            return info;
        } catch (JSONException e) {
            // Reached when the text is not a JSON object, for example a bare array.
            return null;
        }
    }

    /**
     * Empty or malformed src leaves target unchanged.
     */
    public static void refreshData(BVDeviceInfo target, String src) {
        if (target == null || TextUtils.isEmpty(src)) {
            return;
        }
        try {
            refreshData(target, new JSONObject(src), true);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Only the keys present in src change target; isPartUpdate tells a partial answer (a set's
     * echo) from a whole one, which is read the same way.
     */
    public static void refreshData(BVDeviceInfo target, JSONObject src, boolean isPartUpdate) {
        if (target == null || src == null) {
            return;
        }
        // The same variable is reused for each list key; a list key that is missing, or not an
        // array, leaves the old list in place.
        JSONArray array = src.optJSONArray("stream");
        if (array != null) {
            target.stream = JSON.parseArray(array.toString(), DeviceStream.class);
        }
        JSONObject enable = src.optJSONObject("enable");
        if (enable != null) {
            target.enable = JSON.parseObject(enable.toString(), Enable.class);
        }
        array = src.optJSONArray("motdata");
        if (array != null) {
            target.motdata = JSON.parseArray(array.toString(), Motdata.class);
        }
        array = src.optJSONArray("diskinfo");
        if (array != null) {
            target.diskinfo = JSON.parseArray(array.toString(), Diskinfo.class);
        }
        array = src.optJSONArray("alarm_area");
        if (array != null) {
            List<String> area = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                area.add(array.optString(i));
            }
            target.areaAlarm = area;
        }
        array = src.optJSONArray("push_times");
        if (array != null) {
            List<Integer> times = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                times.add(array.optInt(i));
            }
            target.pushTimes = times;
            // Support is inferred only from push_times being present.
            target.supportPushTime = true;
        }
        // has() is also true for a JSON null, and then optInt gives 0.
        if (src.has("push_time_subscript")) {
            target.currentPushTime = src.optInt("push_time_subscript");
        }
        if (src.has("check_status")) {
            target.checkStatus = src.optInt("check_status");
        }
        if (src.has("current_version")) {
            target.currentVersion = src.optString("current_version");
        }
        if (src.has("firm_ver")) {
            target.firmVer = src.optString("firm_ver");
        }
        if (src.has("has_update")) {
            target.hasDeviceUpdate = src.optBoolean("has_update");
        }
        if (src.has("motDetOn")) {
            // The motDetOn key both marks support and carries the switch, so a device that never
            // sends it keeps supportMotDetOn false.
            target.supportMotDetOn = true;
            target.motDetOn = src.optBoolean("motDetOn");
        }
        if (src.has("push_image")) {
            target.supportPushImageSwitch = true;
            target.pushImage = src.optBoolean("push_image");
        }
        if (src.has("tfCardStat")) {
            target.tfCardStat = src.optInt("tfCardStat");
        }
        if (src.has("tfCardAvlCap")) {
            // has() guards a missing key, but a value that is not a number still gives NaN from
            // optDouble.
            target.tfCardAvlCap = src.optDouble("tfCardAvlCap");
        }
        if (src.has("tfCardTotalCap")) {
            target.tfCardTotalCap = src.optDouble("tfCardTotalCap");
        }
    }
}
