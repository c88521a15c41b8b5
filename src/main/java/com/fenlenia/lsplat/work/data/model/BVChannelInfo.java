/*
 * Extends the device model with a channel's link status, code type, name and motion-detection
 * switch, all read from JSON. Every refreshData overload ends in the three-argument version, which
 * first applies the base-class fields and then the channel fields. Channel fields are overwritten
 * only when their key is present, so a partial payload keeps earlier values. parseBVChannelInfo
 * builds a fresh instance and fills it through the JSONObject overload. An empty or malformed
 * string leaves the target unchanged or yields null.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BVChannelInfo extends BVDeviceInfo {

    private int channelLinkStatus;
    /**
     * Stays -1 until a payload carries "code_type".
     */
    private int code_type = -1;
    private String channel_name;

    public int getChannelLinkStatus() {
        return channelLinkStatus;
    }

    public void setChannelLinkStatus(int channelLinkStatus) {
        this.channelLinkStatus = channelLinkStatus;
    }

    public int getCode_type() {
        return code_type;
    }

    public void setCode_type(int code_type) {
        this.code_type = code_type;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    /**
     * String input is treated as a partial update (true), while the JSONObject overload below
     * passes false.
     */
    public static void refreshData(BVChannelInfo target, String src) {
        if (TextUtils.isEmpty(src)) {
            return;
        }
        try {
            refreshData(target, new JSONObject(src), true);
        } catch (JSONException e) {
        }
    }

    public static void refreshData(BVChannelInfo target, JSONObject src) {
        refreshData(target, src, false);
    }

    public static void refreshData(BVChannelInfo target, JSONObject src, boolean isPartUpdate) {
        // The cast makes overload resolution pick the BVDeviceInfo version instead of recursing
        // into this method.
        refreshData((BVDeviceInfo) target, src, isPartUpdate);
        if (src.has("channelLinkStatus")) {
            target.setChannelLinkStatus(src.optInt("channelLinkStatus"));
        }
        if (src.has("code_type")) {
            target.setCode_type(src.optInt("code_type"));
        }
        if (src.has("channel_name")) {
            target.setChannel_name(src.optString("channel_name"));
        }
        // The mere presence of "motswitch" marks motion detection as supported, and its boolean
        // value then sets the on state.
        if (src.has("motswitch")) {
            target.setSupportMotDetOn(true);
            target.setMotDetOn(src.optBoolean("motswitch"));
        }
    }

    /**
     * Returns null for an empty or unparsable string.
     */
    public static BVChannelInfo parseBVChannelInfo(String src) {
        BVChannelInfo result = null;
        if (TextUtils.isEmpty(src)) {
            return result;
        }
        try {
            result = parseBVChannelInfo(new JSONObject(src));
        } catch (JSONException e) {
        }
        return result;
    }

    public static BVChannelInfo parseBVChannelInfo(JSONObject src) {
        BVChannelInfo result = new BVChannelInfo();
        refreshData(result, src);
        return result;
    }
}
