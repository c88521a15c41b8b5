/*
 * Holds a device's event-detection setting and converts it between JSON and fields. parse(String)
 * turns the text into a JSONObject and hands it to parse(JSONObject), which fills a new instance
 * through the inherited parseJsonValue and logs it. Both return null on null, empty or malformed
 * input. toJson builds the outgoing shape: enable, sensitivity and recStreamType sit at the top,
 * and delimitType and area are nested under a region object.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * debug 移动侦测
 */
public class DeviceLocalEventInfo extends BaseDeviceLocalInfo implements IEventLocalInfo {
    private boolean enable;
    /**
     * Starts at -1 rather than 0, and keeps that value until setSensitivity or the parser assigns
     * one; toJson writes whatever is held.
     */
    private int sensitivity = -1;
    private int recStreamType;
    /**
     * Also starts at -1, and is written inside region rather than beside enable.
     */
    private int delimitType = -1;
    /**
     * setArea keeps the caller's array itself, not a copy, so later edits to that array show up in
     * toJson; a null array is written as an empty list.
     */
    private long[] area;

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public int getSensitivity() {
        return sensitivity;
    }

    @Override
    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    public int getRecStreamType() {
        return recStreamType;
    }

    @Override
    public void setRecStreamType(int recStreamType) {
        this.recStreamType = recStreamType;
    }

    @Override
    public int getDelimitType() {
        return delimitType;
    }

    @Override
    public void setDelimitType(int delimitType) {
        this.delimitType = delimitType;
    }

    @Override
    public long[] getArea() {
        return area;
    }

    @Override
    public void setArea(long[] area) {
        this.area = area;
    }

    public static DeviceLocalEventInfo parse(String data) {
        // Null and empty text both end here with null, before a JSONObject is built.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            // Text that is not a JSON object makes the constructor throw JSONException, and
            // control falls through to the null return below.
            return parse(new JSONObject(data));
        } catch (JSONException ignored) {
        }
        return null;
    }

    public static DeviceLocalEventInfo parse(JSONObject data) {
        if (null == data) {
            return null;
        }

        DeviceLocalEventInfo info = new DeviceLocalEventInfo();
        // The base-class parser gets the new instance, the object and the single name region,
        // which is the key that toJson nests delimitType and area under.
        parseJsonValue(info, data, new String[]{"region"});
        KLog.d("debug DeviceLocalEventInfo value = %s", info);
        return info;
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("enable", enable);
            data.put("sensitivity", sensitivity);
            data.put("recStreamType", recStreamType);

            // Example: delimitType 1 with area {3, 7} gives region {"delimitType":1,"area":[3,7]}.
            JSONObject region = new JSONObject();
            region.put("delimitType", delimitType);
            JSONArray areaArray = new JSONArray();
            if (null != area) {
                for (int i = 0; i < area.length; i++) {
                    areaArray.put(area[i]);
                }
            }
            region.put("area", areaArray);
            data.put("region", region);
        } catch (JSONException ignored) {
        }
        // If put throws, data holds only the keys added before that point, and that partial object
        // is returned.
        return data;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the area values, or null when no array is set.
        return "DeviceLocalEventInfo{" +
                "enable=" + enable +
                ", sensitivity=" + sensitivity +
                ", recStreamType=" + recStreamType +
                ", delimitType=" + delimitType +
                ", area=" + Arrays.toString(area) +
                '}';
    }

    @Override
    public int getIoStatus() {
        return 0;
    }

    @Override
    public void setIoStatus(int ioStatus) {

    }

    @Override
    public int getPersonFilterStatus() {
        return 0;
    }

    @Override
    public void setPersonFilterStatus(int personFilterStatus) {

    }

    @Override
    public int[][][] getSchedule() {
        return new int[0][][];
    }

    @Override
    public void setSchedule(int[][][] schedule) {

    }

    @Override
    public int getAlarmType() {
        return 0;
    }

    @Override
    public void setAlarmType(int alarmType) {

    }

    @Override
    public int getAlarmLinkScope() {
        return 0;
    }

    @Override
    public void setAlarmLinkScope(int alarmLinkScope) {

    }

    @Override
    public int getEnableAlarmRecord() {
        return 0;
    }

    @Override
    public void setEnableAlarmRecord(int enableAlarmRecord) {

    }

    @Override
    public int getEnableAlarmFtp() {
        return 0;
    }

    @Override
    public void setEnableAlarmFtp(int enableAlarmFtp) {

    }

    @Override
    public int getEnableAlarmSmtp() {
        return 0;
    }

    @Override
    public void setEnableAlarmSmtp(int enableAlarmSmtp) {

    }

    @Override
    public int getEnableAlarmIo() {
        return 0;
    }

    @Override
    public void setEnableAlarmIo(int enableAlarmIo) {

    }

    @Override
    public int getEnableAlarmFlash() {
        return 0;
    }

    @Override
    public void setEnableAlarmFlash(int enableAlarmFlash) {

    }

    @Override
    public int getEnableAlarmSound() {
        return 0;
    }

    @Override
    public void setEnableAlarmSound(int enableAlarmSound) {

    }

    @Override
    public int getEnableAlarmFlashAll() {
        return 0;
    }

    @Override
    public void setEnableAlarmFlashAll(int enableAlarmFlashAll) {

    }

    @Override
    public int getEnableAlarmCloud() {
        return 0;
    }

    @Override
    public void setEnableAlarmCloud(int enableAlarmCloud) {

    }
}
