/*
 * Holds the scheduled-recording settings of one NVR channel and converts them to and from JSON.
 * parse builds the schedule list from the "schedTime" array, sorted by weekday, and removes that
 * key from the input. It then passes the rest of the object to BaseDeviceLocalInfo.parseJsonValue.
 * toJson writes the channel, the enable flag, the expected and delay times and the schedule back
 * out. The enable flag that the superclass exposes through isEnable and setEnable is stored in
 * enableSchedTime.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.DeviceLocalStorageInfo;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NvrDeviceLocalStorageInfo extends DeviceLocalStorageInfo {
    /**
     * 通道号
     */
    private int channel;
    /**
     * 是否启用定时录像
     */
    private boolean enableSchedTime;
    /**
     * 预录时间
     */
    private int expectedTime;
    /**
     * 预录时间可选列表
     */
    private int[] expectedTimeList;

    /**
     * 录像推迟时间
     */
    private int delayTime;
    /**
     * 录像推迟时间可选列表
     */
    private int[] delayTimeList;
    /**
     * 当前定时录像设置
     */
    private List<ScopeItem> dayScopeNvr;

    @Override
    public boolean isEnable() {
        return enableSchedTime;
    }

    @Override
    public void setEnable(boolean enable) {
        enableSchedTime = enable;
    }

    @Override
    public List<ScopeItem> getDayScope() {
        return dayScopeNvr;
    }

    /**
     * Returns null for null input. The caller's JSONObject is changed, because "schedTime" is
     * removed from it.
     */
    public static NvrDeviceLocalStorageInfo parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        NvrDeviceLocalStorageInfo v = new NvrDeviceLocalStorageInfo();

        if (jsonObject.has("schedTime")) {
            JSONArray array = jsonObject.optJSONArray("schedTime");
            if (array != null) {
                v.dayScopeNvr = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Every entry comes from NvrDiskScopeItem.parse, which is what lets the
                    // comparator and toJson cast items to NvrDiskScopeItem.
                    v.dayScopeNvr.add(NvrDiskScopeItem.parse(array.optJSONObject(i)));
                }
                Collections.sort(v.dayScopeNvr, new Comparator<ScopeItem>() {
                    @Override
                    public int compare(ScopeItem o1, ScopeItem o2) {
                        // Null entries are reported as equal to any item rather than dereferenced.
                        // Other items sort ascending by weekday, so weekdays 3, 1, 2 become 1, 2,
                        // 3.
                        if (o1 == null || o2 == null) {
                            return 0;
                        }
                        return Integer.compare(((NvrDiskScopeItem)o1).getWeekDay(), ((NvrDiskScopeItem)o2).getWeekDay());
                    }
                });
            }
            // The key is removed even when its value was not an array, so parseJsonValue never
            // sees it.
            jsonObject.remove("schedTime");
        }

        BaseDeviceLocalInfo.parseJsonValue(v, jsonObject, null);

        KLog.d("debug NvrDeviceLocalStorageInfo value = %s", v);
        return v;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // expectedTimeList and delayTimeList are read in but never written here.
            jsonObject.put("channel", channel);
            jsonObject.put("enableSchedTime", enableSchedTime);
            jsonObject.put("expectedTime", expectedTime);
            jsonObject.put("delayTime", delayTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no schedule parsed, the "schedTime" key is left out rather than written as an empty
        // array.
        if (dayScopeNvr != null) {
            JSONArray array = new JSONArray();
            for (ScopeItem item : dayScopeNvr) {
                array.put(((NvrDiskScopeItem)item).toJson());
            }
            try {
                jsonObject.put("schedTime", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "NvrDeviceLocalStorageInfo{" +
                "channel=" + channel +
                ", enableSchedTime=" + enableSchedTime +
                ", expectedTime=" + expectedTime +
                ", expectedTimeList=" + Arrays.toString(expectedTimeList) +
                ", delayTime=" + delayTime +
                ", delayTimeList=" + Arrays.toString(delayTimeList) +
                ", dayScope=" + dayScopeNvr +
                '}';
    }
}
