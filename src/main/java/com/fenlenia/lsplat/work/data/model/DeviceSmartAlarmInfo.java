/*
 * Holds a smart alarm setting and converts it to and from the device's JSON. parse sets each list
 * field only when its key is present. The four int lists (sensitivity, time, direction,
 * persionNum) arrive as arrays of one-key objects and are flattened to plain int arrays. Area
 * entries go through DeviceEventAreaItem.parse, the schedule is rebuilt as a three-level array,
 * and the "trigger" sub-object is passed to BaseDeviceLocalInfo.parseJsonValue. toJson reverses
 * the wrapping, omits any list field that is null and always writes the eight enableAlarm* values
 * under "trigger".
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSmartAlarmInfo implements IJsonParam {

    private boolean enable;
    private int alarmLinkScope;
    /**
     * The four int arrays stay null until parse finds their key. toJson leaves out the key of any
     * null array, so absent keys stay absent after a round trip.
     */
    private int[] sensitivity = null;
    private int[] time = null;
    private int[] direction = null;
    private int[] persionNum = null;
    /**
     * Null until parse finds an "area" array. Each slot holds whatever DeviceEventAreaItem.parse
     * returned for that index.
     */
    private DeviceEventAreaItem[] areaItem;
    /**
     * A ragged three-level array. A row is null where the JSON entry at that position was not an
     * array.
     */
    private int [][][] schedule;
    /**
     * Stored as ints and carried in the "trigger" sub-object, not at the top level.
     */
    private int enableAlarmSmtp;
    private int enableAlarmFtp;
    private int enableAlarmCloud;
    private int enableAlarmRecord;
    private int enableAlarmIo;
    private int enableAlarmFlash;
    private int enableAlarmSound;
    private int enableAlarmFlashAll;
    // -1: not reported by the device, 0: off, 1: on
    private int enableDrawTrackBox = -1;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getAlarmLinkScope() {
        return alarmLinkScope;
    }

    public void setAlarmLinkScope(int alarmLinkScope) {
        this.alarmLinkScope = alarmLinkScope;
    }

    public int[] getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int[] sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int[] getTime() {
        return time;
    }

    public void setTime(int[] time) {
        this.time = time;
    }

    public int[] getDirection() {
        return direction;
    }

    public void setDirection(int[] direction) {
        this.direction = direction;
    }

    public int[] getPersionNum() {
        return persionNum;
    }

    public void setPersionNum(int[] persionNum) {
        this.persionNum = persionNum;
    }

    public DeviceEventAreaItem[] getAreaItem() {
        return areaItem;
    }

    public void setAreaItem(DeviceEventAreaItem[] areaItem) {
        this.areaItem = areaItem;
    }

    public int[][][] getSchedule() {
        return schedule;
    }

    public void setSchedule(int[][][] schedule) {
        this.schedule = schedule;
    }

    public int getEnableAlarmSmtp() {
        return enableAlarmSmtp;
    }

    public void setEnableAlarmSmtp(int enableAlarmSmtp) {
        this.enableAlarmSmtp = enableAlarmSmtp;
    }

    public int getEnableAlarmFtp() {
        return enableAlarmFtp;
    }

    public void setEnableAlarmFtp(int enableAlarmFtp) {
        this.enableAlarmFtp = enableAlarmFtp;
    }

    public int getEnableAlarmCloud() {
        return enableAlarmCloud;
    }

    public void setEnableAlarmCloud(int enableAlarmCloud) {
        this.enableAlarmCloud = enableAlarmCloud;
    }

    public int getEnableAlarmRecord() {
        return enableAlarmRecord;
    }

    public void setEnableAlarmRecord(int enableAlarmRecord) {
        this.enableAlarmRecord = enableAlarmRecord;
    }

    public int getEnableAlarmIo() {
        return enableAlarmIo;
    }

    public void setEnableAlarmIo(int enableAlarmIo) {
        this.enableAlarmIo = enableAlarmIo;
    }

    public int getEnableAlarmFlash() {
        return enableAlarmFlash;
    }

    public void setEnableAlarmFlash(int enableAlarmFlash) {
        this.enableAlarmFlash = enableAlarmFlash;
    }

    public int getEnableAlarmSound() {
        return enableAlarmSound;
    }

    public void setEnableAlarmSound(int enableAlarmSound) {
        this.enableAlarmSound = enableAlarmSound;
    }

    public int getEnableAlarmFlashAll() {
        return enableAlarmFlashAll;
    }

    public void setEnableAlarmFlashAll(int enableAlarmFlashAll) {
        this.enableAlarmFlashAll = enableAlarmFlashAll;
    }

    public int getEnableDrawTrackBox() {
        return enableDrawTrackBox;
    }

    /**
     * Any int is accepted. toJson omits the key for -1, writes false for 0 and true for every
     * other value, so 2 is sent as true.
     */
    public void setEnableDrawTrackBox(int enableDrawTrackBox) {
        this.enableDrawTrackBox = enableDrawTrackBox;
    }

    public static DeviceSmartAlarmInfo parse(JSONObject json){
        if(json == null){
            return null;
        }
        DeviceSmartAlarmInfo deviceSmartAlarmIntrusion = new DeviceSmartAlarmInfo();
        // A missing "enable" or "alarmLinkScope" gives false or 0 through the opt defaults.
        deviceSmartAlarmIntrusion.enable = json.optBoolean("enable");
        deviceSmartAlarmIntrusion.alarmLinkScope = json.optInt("alarmLinkScope");
        // Example: "sensitivity": [{"subSensitivity": 3}, {"subSensitivity": 5}] becomes {3, 5}.
        // An entry that is not an object leaves 0 at its index, so the array length equals the
        // JSON array length.
        if(json.has("sensitivity")){
            JSONArray item = json.optJSONArray("sensitivity");
            if(item!=null){
                deviceSmartAlarmIntrusion.sensitivity = new int[item.length()];
                for(int i = 0;i< item.length();i++){
                    JSONObject jsonItem = item.optJSONObject(i);
                    if(jsonItem!=null){
                        deviceSmartAlarmIntrusion.sensitivity[i] = jsonItem.optInt("subSensitivity");
                    }
                }
            }
        }
        // Uses the same unwrapping as sensitivity, reading the "subTime" key of each entry.
        if(json.has("time")){
            JSONArray item = json.optJSONArray("time");
            if(item!=null){
                deviceSmartAlarmIntrusion.time = new int[item.length()];
                for(int i = 0;i< item.length();i++){
                    JSONObject jsonItem = item.optJSONObject(i);
                    if(jsonItem!=null){
                        deviceSmartAlarmIntrusion.time[i] = jsonItem.optInt("subTime");
                    }
                }
            }
        }
        // Uses the same unwrapping, reading the "subDirection" key.
        if(json.has("direction")){
            JSONArray item = json.optJSONArray("direction");
            if(item!=null){
                deviceSmartAlarmIntrusion.direction = new int[item.length()];
                for(int i = 0;i< item.length();i++){
                    JSONObject jsonItem = item.optJSONObject(i);
                    if(jsonItem!=null){
                        deviceSmartAlarmIntrusion.direction[i] = jsonItem.optInt("subDirection");
                    }
                }
            }
        }
        // Uses the same unwrapping, reading "subPersionNum". The spelling persionNum is used for
        // both read and write, so renaming it in only one place breaks the round trip.
        if(json.has("persionNum")){
            JSONArray item = json.optJSONArray("persionNum");
            if(item!=null){
                deviceSmartAlarmIntrusion.persionNum = new int[item.length()];
                for(int i = 0;i< item.length();i++){
                    JSONObject jsonItem = item.optJSONObject(i);
                    if(jsonItem!=null){
                        deviceSmartAlarmIntrusion.persionNum[i] = jsonItem.optInt("subPersionNum");
                    }
                }
            }
        }
        if(json.has("area")){
            JSONArray item = json.optJSONArray("area");
            if(item!=null){
                // The array is sized to the JSON length. Each index gets the parse result for
                // optJSONObject(i), which is null for entries that are not objects.
                deviceSmartAlarmIntrusion.areaItem = new DeviceEventAreaItem[item.length()];
                for(int i = 0;i< item.length();i++){
                    deviceSmartAlarmIntrusion.areaItem[i] =
                            DeviceEventAreaItem.parse(item.optJSONObject(i));
                }
            }
        }
        if(json.has("schedule")) {
            JSONArray array = json.optJSONArray("schedule");
            if (array != null) {
                // Example: [[[0,1],[2]]] gives schedule[0][0] = {0,1} and schedule[0][1] = {2}.
                // Non-numeric values read as 0 through optInt.
                int[][][] item = new int[array.length()][][];
                for (int j = 0; j < array.length(); j++) {
                    JSONArray arr0 = array.optJSONArray(j);
                    if (arr0 != null) {
                        item[j] = new int[arr0.length()][];
                        for (int i = 0; i < arr0.length(); i++) {
                            JSONArray arr1 = arr0.optJSONArray(i);
                            if (arr1 != null) {
                                item[j][i] = new int[arr1.length()];
                                for (int k = 0; k < arr1.length(); k++) {
                                    item[j][i][k] = arr1.optInt(k);
                                }
                            }
                        }
                    }
                }
                deviceSmartAlarmIntrusion.schedule = item;
            }
        }
        // Only the trigger sub-object is passed, with this instance as the target. parse reads the
        // enableAlarm* fields nowhere else.
        if (json.has("trigger")) {
            BaseDeviceLocalInfo.parseJsonValue(deviceSmartAlarmIntrusion, json.optJSONObject("trigger"), null);
        }
        // A JSON boolean becomes 1 or 0, and a missing key sets -1 so that toJson omits it again.
        // A value that optBoolean cannot read as a boolean gives 0.
        if(json.has("enableDrawTrackBox")) {
            deviceSmartAlarmIntrusion.enableDrawTrackBox =  json.optBoolean("enableDrawTrackBox") ? 1 : 0;
        } else {
            deviceSmartAlarmIntrusion.enableDrawTrackBox = -1;
        }
        return deviceSmartAlarmIntrusion;
    }

    @Override
    public Object toJson() {
        JSONObject jsonObject = new JSONObject();
        // All puts share one try block. A JSONException stops at the failing key, and the partly
        // filled object is returned.
        try {
            jsonObject.put("enable",enable);
            jsonObject.put("alarmLinkScope",alarmLinkScope);
            // Each int is wrapped back into a one-key object, the reverse of parse: {3, 5} becomes
            // [{"subSensitivity":3},{"subSensitivity":5}].
            if(sensitivity!=null){
                JSONArray item = new JSONArray();
                for(int i : sensitivity){
                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put("subSensitivity",i);
                    item.put(jsonItem);
                }
                jsonObject.put("sensitivity",item);
            }
            if(this.time!=null){
                JSONArray item = new JSONArray();
                for(int i : time){
                    JSONObject timeItem = new JSONObject();
                    timeItem.put("subTime",i);
                    item.put(timeItem);
                }
                jsonObject.put("time",item);
            }
            if(this.direction!=null){
                JSONArray item = new JSONArray();
                for(int i : direction){
                    JSONObject directionItem = new JSONObject();
                    directionItem.put("subDirection",i);
                    item.put(directionItem);
                }
                jsonObject.put("direction",item);
            }
            if(this.persionNum!=null){
                JSONArray item = new JSONArray();
                for(int i : persionNum){
                    JSONObject persionNumItem = new JSONObject();
                    persionNumItem.put("subPersionNum",i);
                    item.put(persionNumItem);
                }
                jsonObject.put("persionNum",item);
            }
            // Area entries are written through each item's toJson, in array order.
            if(this.areaItem!=null){
                JSONArray item = new JSONArray();
                if(this.areaItem!=null){
                    for(DeviceEventAreaItem itemArea : areaItem){
                        item.put(itemArea.toJson());
                    }
                }
                jsonObject.put("area",item);
            }
            // Within a non-null schedule, null inner rows are written as empty arrays rather than
            // skipped, so each row keeps its position.
            if(this.schedule!=null){
                JSONArray array = new JSONArray();
                if(schedule!=null){
                    for(int [][] inner : schedule){
                        JSONArray j0 = new JSONArray();
                        for(int [] i0 : inner != null ? inner : new int[0][]){
                            JSONArray j1 = new JSONArray();
                            for(int i1 : i0 != null ? i0 : new int[0]){
                                j1.put(i1);
                            }
                            j0.put(j1);
                        }
                        array.put(j0);
                    }
                }
                jsonObject.put("schedule",array);
            }
            // The trigger object is always written, with 0 for any enableAlarm* value that was
            // never set.
            JSONObject triggerItem = new JSONObject();
            triggerItem.put("enableAlarmSmtp",enableAlarmSmtp);
            triggerItem.put("enableAlarmFtp",enableAlarmFtp);
            triggerItem.put("enableAlarmCloud",enableAlarmCloud);
            triggerItem.put("enableAlarmRecord",enableAlarmRecord);
            triggerItem.put("enableAlarmIo",enableAlarmIo);
            triggerItem.put("enableAlarmFlash",enableAlarmFlash);
            triggerItem.put("enableAlarmSound",enableAlarmSound);
            triggerItem.put("enableAlarmFlashAll", enableAlarmFlashAll);
            jsonObject.put("trigger",triggerItem);
            // A setting parsed without the key goes back without it. Any other stored value is
            // sent as a JSON boolean.
            if(enableDrawTrackBox !=-1){
                jsonObject.put("enableDrawTrackBox", enableDrawTrackBox == 0?false:true);
            }
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "DeviceSmartAlarmIntrusion{" +
                "enable=" + enable +
                ", alarmLinkScope=" + alarmLinkScope +
                ", sensitivity=" + Arrays.toString(sensitivity) +
                ", time=" + Arrays.toString(time) +
                ", direction=" + Arrays.toString(direction) +
                ", persionNum=" + Arrays.toString(persionNum) +
                ", areaItem=" + areaItem +
                ", schedule=" + Arrays.deepToString(schedule) +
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
