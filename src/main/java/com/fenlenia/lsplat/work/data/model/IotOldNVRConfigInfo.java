/*
 * Keeps an older network video recorder's settings in step with the app. refresh sends a property
 * request for this iotId through AppWorkCore. parse takes the JSON reply and copies each known
 * property under "data" into SharePreferenceManager, either as a stored setting or through a
 * per-device callback. setting turns a numeric type and a string value into a command for this
 * iotId, sent through AppWorkCore. queryAttr reads back what parse stored, so its alarm-interval
 * and disk answers reflect the last parsed reply. isEnable and isSubMenuEnable return fixed codes
 * per type and do not look at stored state.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.SharePreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each outgoing request body carries the iotId given at construction, so one instance serves
 * exactly one device.
 */
public class IotOldNVRConfigInfo implements IDeviceConfig {

    private String iotId;
    private boolean isSupportCloudService;
    private int lastParseString = 0;
    /**
     * Holds the firmware version from the last parse. When a reply carries both IpcVersion and
     * DeviceVersion, the DeviceVersion value is kept because it is read second.
     */
    private String version = "";

    public IotOldNVRConfigInfo(String iotId, boolean isSupportCloudService) {
        this.iotId = iotId;
        this.isSupportCloudService = isSupportCloudService;
    }

    @Override
    public void refresh() {
        lastParseString = 0;
        // The request body is {"iotId": <id>, "properties": 1}, handed to AppWorkCore as a string
        // under code 100005. A JSONException while building it is swallowed, and whatever was
        // built is still sent.
        JSONObject data = new JSONObject();
        try {
            data.put("iotId", iotId);
            data.put("properties", 1);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100005, data.toString());
    }

    @Override
    public boolean refresh(String response) {
        return false;
    }

    @Override
    public void parse(String response) {
        // A null or empty response does nothing. A reply without a top-level "data" key also
        // returns before any store or callback, so downLoadOverCallback is not reached in either
        // case.
        if (!TextUtils.isEmpty(response)) {
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response);
            if (!jsonObject.containsKey("data")) {
                return;
            }
            // Every block below follows the same shape: it acts only if the key exists under data
            // and its object has a "value". Any exception jumps to the catch, such as content that
            // is not an object or a missing or non-numeric integer. Later keys are then skipped
            // and downLoadOverCallback is not called.
            try {
                com.alibaba.fastjson.JSONObject str = jsonObject.getJSONObject("data");
                if (str.containsKey("IpcVersion")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("IpcVersion");
                    if (property.containsKey("value")) {
                        version = (property.getString("value"));
                    }
                }
                if (str.containsKey("DeviceVersion")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("DeviceVersion");
                    if (property.containsKey("value")) {
                        version = (property.getString("value"));
                    }
                }
                // The record-type list is not stored here; it is passed on as an Object array,
                // together with its key and iotId.
                if (str.containsKey("DeviceRecordTypes")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("DeviceRecordTypes");
                    if (property.containsKey("value")) {
                        JSONArray value = property.getJSONArray("value");
                        SharePreferenceManager.getInstance().deviceAlarmAreaCallback("DeviceRecordTypes", iotId,
                                                                                     value.toArray());
                    }
                }
                // The version keys handled above are read again, this time forwarding each value
                // to deviceSupportCallback with its key name and iotId.
                if (str.containsKey("IpcVersion")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("IpcVersion");
                    if (property.containsKey("value")) {
                        String value = property.getString("value");
                        SharePreferenceManager.getInstance().deviceSupportCallback("IpcVersion", iotId, value);
                    }
                }
                if (str.containsKey("DeviceVersion")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("DeviceVersion");
                    if (property.containsKey("value")) {
                        String value = property.getString("value");
                        SharePreferenceManager.getInstance().deviceSupportCallback("DeviceVersion", iotId, value);
                    }
                }
                if (str.containsKey("MainStreamProperty")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("MainStreamProperty");
                    if (property.containsKey("value")) {
                        String value = property.getString("value");
                        SharePreferenceManager.getInstance().deviceSupportCallback("MainStreamProperty", iotId,
                                                                                   value);
                    }
                }
                if (str.containsKey("SubStreamProperty")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("SubStreamProperty");
                    if (property.containsKey("value")) {
                        String value = property.getString("value");
                        SharePreferenceManager.getInstance().deviceSupportCallback("SubStreamProperty", iotId, value);
                    }
                }
                if (str.containsKey("ThirdStreamProperty")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("ThirdStreamProperty");
                    if (property.containsKey("value")) {
                        String value = property.getString("value");
                        SharePreferenceManager.getInstance().deviceSupportCallback("ThirdStreamProperty", iotId,
                                                                                   value);
                    }
                }
                if (str.containsKey("AudioProperty")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("AudioProperty");
                    if (property.containsKey("value")) {
                        String value = property.getString("value");
                        SharePreferenceManager.getInstance().deviceSupportCallback("AudioProperty", iotId, value);
                    }
                }
                // For this and the following numeric settings, the store is written only when the
                // new value differs from the stored one, so an unchanged reply causes no writes.
                if (str.containsKey("DayNightMode")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("DayNightMode");
                    if (property.containsKey("value")) {
                        int value = property.getInteger("value");
                        if (value != SharePreferenceManager.getInstance().getDayNightMode()) {
                            SharePreferenceManager.getInstance().setDayNightMode(value);
                        }
                    }
                }
                // The alarm plan array is stored as its JSON text, not as separate entries.
                if (str.containsKey("AlarmNotifyPlan")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("AlarmNotifyPlan");
                    if (property.containsKey("value")) {
                        JSONArray value = property.getJSONArray("value");
                        SharePreferenceManager.getInstance().setAlarmTime(value.toJSONString());
                    }
                }
                if (str.containsKey("StreamVideoQuality")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("StreamVideoQuality");
                    if (property.containsKey("value")) {
                        int mainStreamQuality = property.getInteger("value");
                        SharePreferenceManager.getInstance().setStreamVideoQuality("StreamVideoQuality", iotId,
                                                                                  mainStreamQuality);
                    }
                }
                if (str.containsKey("ImageFlipState")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("ImageFlipState");
                    if (property.containsKey("value")) {
                        int value = property.getInteger("value");
                        if (value != SharePreferenceManager.getInstance().getImageFlip()) {
                            SharePreferenceManager.getInstance().setImageFlip(value);
                        }
                    }
                }
                if (str.containsKey("AlarmSwitch")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("AlarmSwitch");
                    if (property.containsKey("value")) {
                        // Only 1 counts as on; 0, 2 or any other number gives false. The stored
                        // switch is changed only when it disagrees with the reply.
                        boolean alarmSwitch = property.getInteger("value") == 1;
                        if (alarmSwitch && !SharePreferenceManager.getInstance().getAlarmSwitch()) {
                            SharePreferenceManager.getInstance().setAlarmSwitch(true);
                        } else {
                            if (!alarmSwitch && SharePreferenceManager.getInstance().getAlarmSwitch()) {
                                SharePreferenceManager.getInstance().setAlarmSwitch(false);
                            }
                        }
                    }
                }
                if (str.containsKey("MotionDetectSensitivity")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("MotionDetectSensitivity");
                    if (property.containsKey("value")) {
                        int value = property.getInteger("value");
                        if (value != SharePreferenceManager.getInstance().getMotionDetectSensitivity()) {
                            SharePreferenceManager.getInstance().setMotionDetectSensitivity(value);
                        }
                    }
                }
                if (str.containsKey("VoiceDetectionSensitivity")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("VoiceDetectionSensitivity");
                    if (property.containsKey("value")) {
                        int value = property.getInteger("value");
                        if (value != SharePreferenceManager.getInstance().getVoiceDetectSensitivity()) {
                            SharePreferenceManager.getInstance().setVoiceDetectSensitivity(value);
                        }
                    }
                }
                if (str.containsKey("AlarmFrequencyLevel")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("AlarmFrequencyLevel");
                    if (property.containsKey("value")) {
                        int value = property.getInteger("value");
                        if (value != SharePreferenceManager.getInstance().getAlarmFrequencyLevel()) {
                            SharePreferenceManager.getInstance().setAlarmFrequencyLevel(value);
                        }
                    }
                }
                // AlarmPushInterval is stored as the NVR alarm frequency level, which queryAttr
                // later uses as an index into {0, 2, 5, 10}.
                if (str.containsKey("AlarmPushInterval")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("AlarmPushInterval");
                    if (property.containsKey("value")) {
                        int value = property.getInteger("value");
                        if (value != SharePreferenceManager.getInstance().getNVRAlarmFrequencyLevel()) {
                            SharePreferenceManager.getInstance().setNVRAlarmFrequencyLevel(value);
                        }
                    }
                }
                if (str.containsKey("StorageStatus")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("StorageStatus");
                    if (property.containsKey("value")) {
                        int value = property.getInteger("value");
                        if (value != SharePreferenceManager.getInstance().getStorageStatus()) {
                            SharePreferenceManager.getInstance().setStorageStatus(value);
                        }
                    }
                }
                if (str.containsKey("StorageTotalCapacity")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("StorageTotalCapacity");
                    if (property.containsKey("value")) {
                        // Capacities are read as float, and the comparison against the stored
                        // float is exact equality.
                        float value = property.getFloatValue("value");
                        if (value != SharePreferenceManager.getInstance().getStorageTotalCapacity()) {
                            SharePreferenceManager.getInstance().setStorageTotalCapacity(value);
                        }
                    }
                }
                if (str.containsKey("StorageRemainCapacity")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("StorageRemainCapacity");
                    if (property.containsKey("value")) {
                        float value = property.getFloatValue("value");
                        if (value != SharePreferenceManager.getInstance().getStorageRemainingCapacity()) {
                            SharePreferenceManager.getInstance().setStorageRemainingCapacity(value);
                        }
                    }
                }
                if (str.containsKey("StorageRecordMode")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("StorageRecordMode");
                    if (property.containsKey("value")) {
                        int value = property.getInteger("value");
                        if (value != SharePreferenceManager.getInstance().getStorageRecordMode()) {
                            SharePreferenceManager.getInstance().setStorageRecordMode(value);
                        }
                    }
                }
                // DiskInfo is stored as raw text; queryAttr later turns it into per-disk entries
                // with NvrItem.parse.
                if (str.containsKey("DiskInfo")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("DiskInfo");
                    if (property.containsKey("value")) {
                        String value = property.getString("value");
                        SharePreferenceManager.getInstance().setNvrStorage(value);
                    }
                }
                if (str.containsKey("DevTimeZone")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("DevTimeZone");
                    if (property.containsKey("value")) {
                        int value = property.getInteger("value");
                        SharePreferenceManager.getInstance().deviceTimeZoonCallback("DevTimeZone", iotId, value);
                    }
                }
                if (str.containsKey("PropertySupport")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("PropertySupport");
                    if (property.containsKey("value")) {
                        String value = property.getString("value");
                        SharePreferenceManager.getInstance().deviceSupportCallback("PropertySupport", iotId, value);
                    }
                }
                // When MicSwitch is absent from the reply, "-1" is reported for it through
                // deviceSupportCallback. When it is present, 1 turns the stored mic switch on and
                // any other value turns it off.
                if (str.containsKey("MicSwitch")) {
                    com.alibaba.fastjson.JSONObject property = str.getJSONObject("MicSwitch");
                    if (property.containsKey("value")) {
                        int value = property.getInteger("value");
                        SharePreferenceManager.getInstance().setMicSwitch(value == 1);
                    }
                } else {
                    SharePreferenceManager.getInstance().deviceSupportCallback("MicSwitch", iotId, "-1");
                }
                // Reached only after every key above has been handled without an exception.
                SharePreferenceManager.getInstance().downLoadOverCallback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clearCache() {

    }

    @Override
    public int isSubMenuEnable(int type) {
        // Returns 0 for every type.
        return 0;
    }

    @Override
    public int isEnable(int type) {
        // The four listed types give 6 and every other type gives 1, fixed regardless of stored
        // state.
        switch (type) {
            case 1073741841:
            case 1073741836:
            case 1073741837:
            case 1073741840:
                return 6;
            default:
                return 1;
        }
    }

    @Override
    public void setting(int type, String value) {
        // Wraps settingIml so that any exception is printed and dropped, such as a non-numeric
        // value for the interval setting; in that case nothing is sent.
        try {
            settingIml(type, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void settingIml(int type, String value) {
        // Each case builds a JSON body with this iotId and sends it under code 100004. Types not
        // listed do nothing.
        switch (type) {
            case 1073741836://告警频率
                try {
                    JSONObject data = new JSONObject();
                    data.put("iotId", iotId);
                    data.put("properties", 1);
                    // Integer.parseInt throws NumberFormatException for non-numeric text. The
                    // local catch only handles JSONException, so that exception reaches setting's
                    // catch and no command is sent.
                    data.put("AlarmPushInterval", Integer.parseInt(value));
                    AppWorkCore.getInstance().exec(100004, data.toString());
                } catch (JSONException e) {
                }
                break;
            case 1073741840://重启
                try {
                    JSONObject data = new JSONObject();
                    data.put("iotId", iotId);
                    // Uses an "identifier" body with no parameters, unlike the property bodies of
                    // the other cases.
                    data.put("identifier", "Reboot");
                    AppWorkCore.getInstance().exec(100004, data.toString());
                } catch (JSONException e) {
                }
                break;
            case -2147483553://存储格式化
                try {
                    // value must be a JSON array of disk numbers, and one command is sent per
                    // entry; e.g. "[1,2]" sends two bodies with DiskNo 1 and 2. An entry that is
                    // not a number becomes 0 through optInt. Unparsable text throws before
                    // anything is sent, and the catch drops it.
                    org.json.JSONArray array = new org.json.JSONArray(value);
                    for (int i = 0; i < array.length(); i++) {
                        int action = array.optInt(i);
                        JSONObject data = new JSONObject();
                        data.put("iotId", iotId);
                        data.put("identifier", "DiskFormat");
                        data.put("DiskNo", action);
                        AppWorkCore.getInstance().exec(100004, data.toString());
                    }
                } catch (Exception e) {
                }
                break;
            case 1073741839://设备恢复出厂
                try {
                    JSONObject data = new JSONObject();
                    data.put("iotId", iotId);
                    data.put("properties", 1);
                    // Sent as a property body with RestoreFactory set to 1.
                    data.put("RestoreFactory", 1);
                    AppWorkCore.getInstance().exec(100004, data.toString());
                } catch (JSONException e) {
                }
                break;
        }
    }

    @Override
    public String queryAttr(int type, String value) {
        try {
            // Any exception inside queryAttrIml yields an empty string instead.
            return queryAttrIml(type, value);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String queryAttrIml(int type, String value) {
        switch (type) {
            case 1073741836:
                // Value "1" asks for the list of choices; anything else asks for the current
                // choice.
                if (TextUtils.equals(value, "1")) {
                    org.json.JSONArray array = new org.json.JSONArray();
                    array.put(0);
                    array.put(2);
                    array.put(5);
                    array.put(10);
                    return array.toString();
                } else {
                    // The stored level is used as an index into the choices, so level 2 returns
                    // "5". A level outside 0 to 3 makes the array access throw, and the raw level
                    // is returned instead; e.g. 7 returns "7".
                    int defaultLevel = SharePreferenceManager.getInstance().getNVRAlarmFrequencyLevel();
                    try {
                        int[] values = new int[]{0, 2, 5, 10};
                        return String.valueOf(values[defaultLevel]);
                    } catch (Exception e) {
                        return String.valueOf(defaultLevel);
                    }
                }
            case 1073741837:
                // Disk answers come only from the DiskInfo text that parse stored. If it is null
                // or empty, the case breaks and the method returns an empty string.
                String diskInfo = SharePreferenceManager.getInstance().getNvrStorage();
                if (!TextUtils.isEmpty(diskInfo)) {
                    List<NvrItem> items = new NvrItem().parse(diskInfo);
                    if (items != null) {
                        // Any value other than "1" gives one object per disk; "1" gives totals
                        // across all disks.
                        if (!TextUtils.equals("1", value)) {
                            org.json.JSONArray array = new org.json.JSONArray();
                            for (NvrItem item : items) {
                                if (item == null)
                                    continue;
                                JSONObject obj = new JSONObject();
                                try {
                                obj.put("id", item.getDiskNo());
                                // stat is always the string "4" in this branch.
                                obj.put("stat", "4");
                                // The getters scale the stored figures up by 1024 * 1024 and this
                                // divides by the same amount, so the output equals the raw stored
                                // number as a float. For example, ResidualCapacity 200 gives avl
                                // 200.0.
                                obj.put("avl", item.getResidualCapacity() / 1024f / 1024f);
                                obj.put("total", item.getDiskCapacity() / 1024f / 1024f);
                                } catch (JSONException ignored) {}
                                array.put(obj);
                            }
                            return array.toString();
                        } else {
                            // Sums over all disks: two disks with residual 100 and 200 and
                            // capacity 500 and 1000 give tfCardAvlCap 300.0 and tfCardTotalCap
                            // 1500.0.
                            double avl = 0;
                            double total = 0;
                            for (NvrItem item : items) {
                                if (item == null) {
                                    continue;
                                }
                                avl += item.getResidualCapacity() / 1024f / 1024f;
                                total += item.getDiskCapacity() / 1024f / 1024f;
                            }
                            JSONObject obj = new JSONObject();
                            try {
                            obj.put("tfCardAvlCap", avl);
                            obj.put("tfCardTotalCap", total);
                            } catch (JSONException ignored) {}
                            return obj.toString();
                        }
                    }
                }
                break;
        }
        return "";
    }

    @Override
    public String querySubAttr(int type, String value) {
        // Returns null for every type.
        return null;
    }

    /**
     * Builds {"current": select, "array": [values...]}, keeping values in order. select is not
     * checked against values.
     */
    protected String valueArray(String[] values, String select) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("current", select);
            org.json.JSONArray sv = new org.json.JSONArray();
            for (String item : values) {
                sv.put(item);
            }
            jo.put("array", sv);
        } catch (JSONException e) {
        }
        return jo.toString();
    }

    /**
     * Same shape as the String overload, holding ints.
     */
    protected String valueArray(int[] values, int select) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("current", select);
            org.json.JSONArray sv = new org.json.JSONArray();
            for (int item : values) {
                sv.put(item);
            }
            jo.put("array", sv);
        } catch (JSONException e) {
        }
        return jo.toString();
    }

    /**
     * Builds {"min": min, "max": max, "current": select}; nothing checks that select lies between
     * min and max.
     */
    protected String valueLimit(int min, int max, int select) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("min", min);
            jo.put("max", max);
            jo.put("current", select);
        } catch (JSONException e) {
        }
        return jo.toString();
    }


    /**
     * Holds one disk from the stored DiskInfo text. The fields keep the numbers as they appear in
     * the JSON, and the two capacity getters return them multiplied by 1024 * 1024.
     */
    class NvrItem {
        private long DiskCapacity;
        private long ResidualCapacity;
        private int DiskNo;

        public long getDiskCapacity() {
            // The multiplication is done in long arithmetic because the field is long, so 500
            // becomes 524288000.
            return DiskCapacity * 1024 * 1024;
        }

        public void setDiskCapacity(long diskCapacity) {
            DiskCapacity = diskCapacity;
        }

        public long getResidualCapacity() {
            return ResidualCapacity * 1024 * 1024;
        }

        public void setResidualCapacity(long residualCapacity) {
            ResidualCapacity = residualCapacity;
        }

        public int getDiskNo() {
            return DiskNo;
        }

        public void setDiskNo(int diskNo) {
            DiskNo = diskNo;
        }

        /**
         * The instance it is called on stays unchanged; a new NvrItem is built for each array
         * element, and missing keys read as 0. The result is never null. Text that is not a JSON
         * array gives an empty list. An element that is not an object fails on the null from
         * optJSONObject, which ends the loop and returns the items read so far.
         */
        public List<NvrItem> parse(String object) {
            List<NvrItem> items = new ArrayList<>();
            try {
                org.json.JSONArray array = new org.json.JSONArray(object);
                for (int i = 0; i < array.length(); i++) {
                    NvrItem item = new NvrItem();
                    JSONObject jo = array.optJSONObject(i);
                    item.DiskCapacity = jo.optLong("DiskCapacity");
                    item.ResidualCapacity = jo.optLong("ResidualCapacity");
                    item.DiskNo = jo.optInt("DiskNo");
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return items;
        }

        @Override
        public String toString() {
            return "NvrItem{" + "DiskCapacity=" + DiskCapacity + ", ResidualCapacity=" + ResidualCapacity + ", " +
                       "DiskNo=" + DiskNo + '}';
        }
    }
}
