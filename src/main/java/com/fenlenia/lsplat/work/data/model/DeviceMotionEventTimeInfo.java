/*
 * Carries the schedule, link scope, status values and trigger switches of a motion-type event, and
 * converts them to and from the device's JSON. parse fills the scalar fields with optInt defaults
 * of 0 and rebuilds the three-level schedule array. It reads "enable" only when that key is
 * present and passes the "trigger" sub-object to BaseDeviceLocalInfo.parseJsonValue. toJson writes
 * the same keys back and groups the eight enableAlarm* values under "trigger". The delimit type,
 * sensitivity, area and record stream members of IEventLocalInfo hold no state here.
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMotionEventTimeInfo implements IEventLocalInfo {

    private int alarmType;
    private int alarmLinkScope;
    private int personFilterStatus;
    private int ioStatus;
    /**
     * A ragged three-level array. A row at either inner level is null where the matching JSON
     * entry was not an array, and toJson writes such rows as empty arrays.
     */
    private int [][][] schedule;
    /**
     * parse sets this whenever the key is present, whatever the alarm type. A missing key leaves
     * it false.
     */
    private boolean enable;

    /**
     * The eight enableAlarm* values are stored as ints and travel inside the "trigger" sub-object,
     * not at the top level.
     */
    private int enableAlarmSmtp;
    private int enableAlarmFtp;
    private int enableAlarmCloud;
    private int enableAlarmRecord;
    private int enableAlarmIo;
    private int enableAlarmFlash;
    private int enableAlarmSound;
    private int enableAlarmFlashAll;

    @Override
    public int getAlarmType() {
        return alarmType;
    }

    @Override
    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    @Override
    public int getAlarmLinkScope() {
        return alarmLinkScope;
    }

    @Override
    public void setAlarmLinkScope(int alarmLinkScope) {
        this.alarmLinkScope = alarmLinkScope;
    }

    @Override
    public int getPersonFilterStatus() {
        return personFilterStatus;
    }

    @Override
    public void setPersonFilterStatus(int personFilterStatus) {
        this.personFilterStatus = personFilterStatus;
    }

    @Override
    public int getIoStatus() {
        return ioStatus;
    }

    @Override
    public void setIoStatus(int ioStatus) {
        this.ioStatus = ioStatus;
    }

    @Override
    public int[][][] getSchedule() {
        return schedule;
    }

    @Override
    public void setSchedule(int[][][] schedule) {
        this.schedule = schedule;
    }

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public int getEnableAlarmSmtp() {
        return enableAlarmSmtp;
    }

    @Override
    public void setEnableAlarmSmtp(int enableAlarmSmtp) {
        this.enableAlarmSmtp = enableAlarmSmtp;
    }

    @Override
    public int getEnableAlarmFtp() {
        return enableAlarmFtp;
    }

    @Override
    public void setEnableAlarmFtp(int enableAlarmFtp) {
        this.enableAlarmFtp = enableAlarmFtp;
    }

    @Override
    public int getEnableAlarmCloud() {
        return enableAlarmCloud;
    }

    @Override
    public void setEnableAlarmCloud(int enableAlarmCloud) {
        this.enableAlarmCloud = enableAlarmCloud;
    }

    @Override
    public int getEnableAlarmRecord() {
        return enableAlarmRecord;
    }

    @Override
    public void setEnableAlarmRecord(int enableAlarmRecord) {
        this.enableAlarmRecord = enableAlarmRecord;
    }

    @Override
    public int getEnableAlarmIo() {
        return enableAlarmIo;
    }

    @Override
    public void setEnableAlarmIo(int enableAlarmIo) {
        this.enableAlarmIo = enableAlarmIo;
    }

    @Override
    public int getEnableAlarmFlash() {
        return enableAlarmFlash;
    }

    @Override
    public void setEnableAlarmFlash(int enableAlarmFlash) {
        this.enableAlarmFlash = enableAlarmFlash;
    }

    @Override
    public int getEnableAlarmSound() {
        return enableAlarmSound;
    }

    @Override
    public void setEnableAlarmSound(int enableAlarmSound) {
        this.enableAlarmSound = enableAlarmSound;
    }

    @Override
    public int getEnableAlarmFlashAll() {
        return enableAlarmFlashAll;
    }

    @Override
    public void setEnableAlarmFlashAll(int enableAlarmFlashAll) {
        this.enableAlarmFlashAll = enableAlarmFlashAll;
    }

    /**
     * This type keeps no delimit type: the getter returns 0 and the setter discards its argument,
     * so the value never reaches toJson.
     */
    @Override
    public int getDelimitType() {
        return 0;
    }

    @Override
    public void setDelimitType(int delimitType) {

    }

    /**
     * Sensitivity works like the delimit type: it always reads as 0, and writes are dropped.
     */
    @Override
    public int getSensitivity() {
        return 0;
    }

    @Override
    public void setSensitivity(int sensitivity) {

    }

    /**
     * Returns a fresh empty array on each call. setArea stores nothing, so an area set through the
     * interface is not kept.
     */
    @Override
    public long[] getArea() {
        return new long[0];
    }

    @Override
    public void setArea(long[] area) {

    }

    /**
     * The record stream type is not kept either and always reads as 0.
     */
    @Override
    public int getRecStreamType() {
        return 0;
    }

    @Override
    public void setRecStreamType(int recStreamType) {

    }

    @Override
    public JSONObject toJson() {
        // All puts share one try block. A JSONException stops at the failing key, and the keys
        // written so far are returned.
        JSONObject json = new JSONObject();
        try {
            json.put("alarmType",alarmType);
            json.put("alarmLinkScope",alarmLinkScope);
            json.put("personFilterStatus",personFilterStatus);
            json.put("ioStatus",ioStatus);

            // "schedule" is always written, as [] when the field is null. Null inner levels become
            // empty arrays, so each row keeps its position in the output.
            JSONArray array = new JSONArray();
            if (schedule != null) {
                for (int[][] inner : schedule) {
                    JSONArray j0 = new JSONArray();
                    for (int[] i0 : inner != null ? inner : new int[0][]) {
                        JSONArray j1 = new JSONArray();
                        for (int i1 : i0 != null ? i0 : new int[0]) {
                            j1.put(i1);
                        }
                        j0.put(j1);
                    }
                    array.put(j0);
                }
            }
            json.put("schedule",array);
            // The trigger values are nested under "trigger", the same sub-object that parse hands
            // to parseJsonValue.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("enableAlarmSmtp", enableAlarmSmtp);
            jsonObject.put("enableAlarmFtp", enableAlarmFtp);
            jsonObject.put("enableAlarmCloud", enableAlarmCloud);
            jsonObject.put("enableAlarmRecord", enableAlarmRecord);
            jsonObject.put("enableAlarmIo", enableAlarmIo);
            jsonObject.put("enableAlarmFlash", enableAlarmFlash);
            jsonObject.put("enableAlarmSound", enableAlarmSound);
            jsonObject.put("enableAlarmFlashAll", enableAlarmFlashAll);
            json.put("trigger",jsonObject);
            // "enable" is only sent for alarm type 2
            if(alarmType==2){
                json.put("enable", enable);
            }
        } catch (JSONException e) {
        }
        return json;
    }
    /**
     * Returns null for null input. Any missing scalar key leaves its int field at 0.
     */
    public static DeviceMotionEventTimeInfo parse(JSONObject json){
        if(json == null){
            return null;
        }
        DeviceMotionEventTimeInfo deviceTimeMotionInfo = new DeviceMotionEventTimeInfo();
        deviceTimeMotionInfo.alarmType = json.optInt("alarmType");
        deviceTimeMotionInfo.alarmLinkScope = json.optInt("alarmLinkScope");
        deviceTimeMotionInfo.personFilterStatus = json.optInt("personFilterStatus");
        deviceTimeMotionInfo.ioStatus = json.optInt("ioStatus");
        // Example: [[[1,2],[3]]] gives schedule[0][0] = {1,2} and schedule[0][1] = {3}. A
        // non-numeric value becomes 0 through optInt. When the key is missing or not an array, the
        // field stays null.
        JSONArray array = json.optJSONArray("schedule");
        if(array!=null){
            int [][][] item = new int[array.length()][][];
            for(int j = 0;j < array.length();j++){
                JSONArray arr0 = array.optJSONArray(j);
                if(arr0!=null){
                    item[j] = new int[arr0.length()][];
                    for(int i = 0;i < arr0.length();i++){
                        JSONArray arr1 = arr0.optJSONArray(i);
                        if(arr1!=null){
                            item[j][i] = new int[arr1.length()];
                            for(int k = 0;k < arr1.length();k++){
                                item[j][i][k] = arr1.optInt(k);
                            }
                        }
                    }
                }
            }
            deviceTimeMotionInfo.schedule = item;
        }
        if(json.has("enable")) {
            deviceTimeMotionInfo.enable = json.optBoolean("enable");
        }
        // The trigger object is passed with this instance and a null third argument. The
        // enableAlarm* fields are not read anywhere else in parse.
        if (json.has("trigger")) {
            BaseDeviceLocalInfo.parseJsonValue(deviceTimeMotionInfo, json.optJSONObject("trigger"), null);
        }
        return deviceTimeMotionInfo;
    }

    @Override
    public String toString() {
        // The schedule goes through Arrays.deepToString, so nested rows print their values rather
        // than array identities.
        return "DeviceMotionEventTimeInfo{" +
                "alarmType=" + alarmType +
                ", alarmLinkScope=" + alarmLinkScope +
                ", personFilterStatus=" + personFilterStatus +
                ", ioStatus=" + ioStatus +
                ", schedule=" + Arrays.deepToString(schedule) +
                ", enable=" + enable +
                ", enableAlarmSmtp=" + enableAlarmSmtp +
                ", enableAlarmFtp=" + enableAlarmFtp +
                ", enableAlarmCloud=" + enableAlarmCloud +
                ", enableAlarmRecord=" + enableAlarmRecord +
                ", enableAlarmIo=" + enableAlarmIo +
                ", enableAlarmFlash=" + enableAlarmFlash +
                ", enableAlarmSound=" + enableAlarmSound +
                ", enableAlarmFlashAll=" + enableAlarmFlashAll +
                '}';
    }
}
