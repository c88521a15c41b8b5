package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Capability flags of a single channel, read from a JSON object; there are no setters, so the
 * values come only from parse.
 */
public class DeviceChannelCapability {
    private int chitc;
    private int ma;
    private int imgcfg;
    private int ptz;
    private int ch;

    public int getChitc() {
        return chitc;
    }

    public int getMa() {
        return ma;
    }

    public int getImgcfg() {
        return imgcfg;
    }

    public int getPtz() {
        return ptz;
    }

    public int getCh() {
        return ch;
    }

    /**
     * A null or empty string, or text that fails to parse as a JSON object, gives null instead of
     * an exception.
     */
    public static DeviceChannelCapability parse(String channelCapabilityJson) {
        if (TextUtils.isEmpty(channelCapabilityJson)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(channelCapabilityJson);
            return parse(jsonObject);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Each field falls back to 0 through optInt when its key is missing or not numeric, so
     * {"ch":2} gives ch 2 and every other field 0.
     */
    public static DeviceChannelCapability parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DeviceChannelCapability deviceChannelCapability = new DeviceChannelCapability();
        deviceChannelCapability.chitc = jsonObject.optInt("chitc");
        deviceChannelCapability.ma = jsonObject.optInt("ma");
        deviceChannelCapability.imgcfg = jsonObject.optInt("imgcfg");
        deviceChannelCapability.ptz = jsonObject.optInt("ptz");
        deviceChannelCapability.ch = jsonObject.optInt("ch");

        return deviceChannelCapability;
    }

    @Override
    public String toString() {
        return "DeviceChannelCapability{" +
                "chitc=" + chitc +
                ", ma=" + ma +
                ", imgcfg=" + imgcfg +
                ", ptz=" + ptz +
                ", ch=" + ch +
                '}';
    }
}
