package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device-wide capability flags plus one DeviceChannelCapability per entry of the JSON "chs" array.
 */
public class DeviceCapability {
    private int itc;
    @Deprecated
    private int mpb;
    @Deprecated
    private int rt;
    /**
     * Final and returned live by the getter, so callers see and can change the same list; parse
     * only ever replaces its contents.
     */
    private final List<DeviceChannelCapability> channelCapabilityList = new ArrayList<>();

    public int getItc() {
        return itc;
    }

    public int getMpb() {
        return mpb;
    }

    public int getRt() {
        return rt;
    }

    public List<DeviceChannelCapability> getChannelCapabilityList() {
        return channelCapabilityList;
    }

    /**
     * Returns null both for a null or empty string and for text that is not a valid JSON object,
     * so callers cannot tell those cases apart.
     */
    public static DeviceCapability parse(String deviceCapabilityJson) {
        if (TextUtils.isEmpty(deviceCapabilityJson)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(deviceCapabilityJson);
            return parse(jsonObject);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * optInt yields 0 when a key is missing or its value is not numeric, so an absent flag reads
     * the same as a flag set to 0.
     */
    public static DeviceCapability parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DeviceCapability deviceCapability = new DeviceCapability();
        deviceCapability.itc = jsonObject.optInt("itc");
        deviceCapability.mpb = jsonObject.optInt("mpb");
        deviceCapability.rt = jsonObject.optInt("rt");
        // The list is touched only when "chs" exists and holds an array; otherwise it stays empty.
        if (jsonObject.has("chs")) {
            JSONArray jsonArray = jsonObject.optJSONArray("chs");
            if (jsonArray != null) {
                List<DeviceChannelCapability> channelCapabilities = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // A non-object entry gives null here, and DeviceChannelCapability.parse
                    // returns null for null, so that entry is dropped; for "chs": [{"ch":1}, 5]
                    // the list ends with one element.
                    JSONObject channelObject = jsonArray.optJSONObject(i);
                    DeviceChannelCapability channelCapability = DeviceChannelCapability.parse(channelObject);
                    if (channelCapability != null) {
                        channelCapabilities.add(channelCapability);
                    }
                }
                deviceCapability.channelCapabilityList.clear();
                deviceCapability.channelCapabilityList.addAll(channelCapabilities);
            }
        }

        return deviceCapability;
    }

    @Override
    public String toString() {
        return "DeviceCapability{" +
                "itc=" + itc +
                ", mpb=" + mpb +
                ", rt=" + rt +
                ", channelCapabilityList=" + channelCapabilityList +
                '}';
    }
}
