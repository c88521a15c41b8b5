/*
 * Models a device's recording setup and its weekly schedule, reading and writing the JSON by hand
 * instead of through the base-class parser. parse(JSONObject) copies six values from the
 * videoRecord object into fields and turns each weekScop.dayScope entry into a ScopeItem. toJson
 * rebuilds both objects under the same keys, so a parsed instance goes back out in the layout it
 * came in. ScopeItem holds one day's mode and its hourScope rows as a jagged int array.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * debug 本地存储
 */
public class DeviceLocalStorageInfo implements IJsonParam {
    /**
     * Read from videoRecord.enable; if the key is absent, optBoolean gives false.
     */
    private boolean enable;
    private int storageType;
    private int videoStreamType;
    private int audioStreamType;
    private int validWeek;
    private int duration;

    /**
     * scopeModel and dayScope come from weekScop. dayScope stays null unless parse saw weekScop as
     * an object.
     */
    private int scopeModel;
    private List<ScopeItem> dayScope;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public int getVideoStreamType() {
        return videoStreamType;
    }

    public void setVideoStreamType(int videoStreamType) {
        this.videoStreamType = videoStreamType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns the field itself, not a copy, so removals through it reach toJson; it is null when
     * no weekScop object was parsed.
     */
    public List<? extends ScopeItem> getDayScope() {
        return dayScope;
    }

    public static DeviceLocalStorageInfo parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return parse(new JSONObject(data));
        } catch (JSONException ignored) {
        }
        return null;
    }

    public static DeviceLocalStorageInfo parse(JSONObject data) {
        if (null == data) {
            return null;
        }

        DeviceLocalStorageInfo info = new DeviceLocalStorageInfo();
        // When the key exists but is not an object, optJSONObject gives null and the six fields
        // keep their defaults.
        if (data.has("videoRecord")) {
            JSONObject videoRecord = data.optJSONObject("videoRecord");
            if (null != videoRecord) {
                // The opt readers give false or 0 for absent keys instead of throwing.
                info.enable = videoRecord.optBoolean("enable");
                info.storageType = videoRecord.optInt("storageType");
                info.videoStreamType = videoRecord.optInt("videoStreamType");
                info.audioStreamType = videoRecord.optInt("audioStreamType");
                info.validWeek = videoRecord.optInt("validWeek");
                info.duration = videoRecord.optInt("duration");
            }
        }

        if (data.has("weekScop")) {
            JSONObject weekScop = data.optJSONObject("weekScop");
            if (null != weekScop) {
                info.scopeModel = weekScop.optInt("scopeModel");
                JSONArray dayScope = weekScop.optJSONArray("dayScope");
                // The list is created whenever weekScop is an object, so an object without a
                // dayScope array still gets an empty list rather than null.
                info.dayScope = new ArrayList<>();
                if (null != dayScope) {
                    for (int i = 0; i < dayScope.length(); i++) {
                        // Each element becomes one ScopeItem, in array order. Example:
                        // [{"socpeMode":1,"hourScope":[[0,8]]}] gives one item with mode 1 and
                        // hourScope {{0,8}}.
                        info.dayScope.add(ScopeItem.parse(dayScope.optJSONObject(i)));
                    }
                }
            }
        }

        KLog.d("debug DeviceLocalStorageSDInfo value = %s", info);
        return info;
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            JSONObject videoRecord = new JSONObject();
            videoRecord.put("enable", enable);
            videoRecord.put("storageType", storageType);
            videoRecord.put("videoStreamType", videoStreamType);
            videoRecord.put("audioStreamType", audioStreamType);
            videoRecord.put("validWeek", validWeek);
            videoRecord.put("duration", duration);

            // weekScop and its dayScope array are always written, so a null list goes out as an
            // empty array.
            JSONObject weekScop = new JSONObject();
            weekScop.put("scopeModel", scopeModel);
            JSONArray dayScopeArray = new JSONArray();
            if (null != dayScope) {
                for (ScopeItem item : dayScope) {
                    // Each day goes out as its mode and hourScope rows, the form parse reads back.
                    dayScopeArray.put(item.toJSON());
                }
            }
            weekScop.put("dayScope", dayScopeArray);

            // videoRecord is written even when parse found none, carrying the default false and 0
            // values.
            data.put("videoRecord", videoRecord);
            data.put("weekScop", weekScop);
        } catch (JSONException ignored) {
        }
        // A JSONException leaves data with only the keys added before it, and that object is
        // returned.
        return data;
    }

    @Override
    public String toString() {
        return "DeviceLocalStorageInfo{" +
                "enable=" + enable +
                ", storageType=" + storageType +
                ", videoStreamType=" + videoStreamType +
                ", audioStreamType=" + audioStreamType +
                ", validWeek=" + validWeek +
                ", duration=" + duration +
                ", scopeModel=" + scopeModel +
                ", dayScope=" + dayScope +
                '}';
    }

    /**
     * Holds one day of the weekly schedule: its mode and rows of ints, which can differ in length.
     */
    public static class ScopeItem {
        /**
         * The JSON key is socpeMode, the same as this field's name, in both parse and toJSON.
         */
        private int socpeMode;
        /**
         * A row stays null where the source element was not an array.
         */
        private int[][] hourScope;

        public int getSocpeMode() {
            return socpeMode;
        }

        public void setSocpeMode(int socpeMode) {
            this.socpeMode = socpeMode;
        }

        public int[][] getHourScope() {
            return hourScope;
        }

        public void setHourScope(int[][] hourScope) {
            this.hourScope = hourScope;
        }

        /**
         * data must not be null, because optInt is called on it straight away.
         */
        public static ScopeItem parse(JSONObject data) {
            ScopeItem item = new ScopeItem();
            item.socpeMode = data.optInt("socpeMode");

            JSONArray array = data.optJSONArray("hourScope");
            // With no hourScope array, the item keeps hourScope null, which toJSON writes as an
            // empty array.
            if (null == array) {
                return item;
            }
            // The outer length is fixed from the JSON array, and the rows are filled one at a time
            // below.
            item.hourScope = new int[array.length()][];
            for (int i = 0; i < array.length(); i++) {
                JSONArray arrayItem = array.optJSONArray(i);
                if (null != arrayItem) {
                    item.hourScope[i] = new int[arrayItem.length()];
                    for (int j = 0; j < arrayItem.length(); j++) {
                        // optInt gives 0 for a value that is not a number.
                        item.hourScope[i][j] = arrayItem.optInt(j);
                    }
                }
            }
            return item;
        }

        public JSONObject toJSON() {
            JSONObject data = new JSONObject();
            try {
                data.put("socpeMode", socpeMode);
                JSONArray array = new JSONArray();
                if (null != hourScope) {
                    for (int[] item : hourScope) {
                        JSONArray itemArray = new JSONArray();
                        // A null row is written as an empty array, so {{1,2},null} becomes
                        // [[1,2],[]].
                        for (int i : item != null ? item : new int[0]) {
                            itemArray.put(i);
                        }
                        array.put(itemArray);
                    }
                }
                data.put("hourScope", array);
            } catch (JSONException ignored) {
            }
            return data;
        }

        /**
         * Gives the same rows as the hourScope that toJSON writes, without socpeMode.
         */
        public JSONArray toJSONArray() {
            JSONArray array = new JSONArray();
            if (null != hourScope) {
                for (int[] item : hourScope) {
                    JSONArray itemArray = new JSONArray();
                    for (int i : item != null ? item : new int[0]) {
                        itemArray.put(i);
                    }
                    array.put(itemArray);
                }
            }
            return array;
        }

        @Override
        public String toString() {
            // deepToString prints each inner row's values instead of array references.
            return "ScopeItem{" +
                    "socpeMode=" + socpeMode +
                    ", hourScope=" + Arrays.deepToString(hourScope) +
                    '}';
        }
    }
}
