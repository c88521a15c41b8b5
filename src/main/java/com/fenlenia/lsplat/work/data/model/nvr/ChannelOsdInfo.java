/*
 * Adapts a channel's on-screen display settings to the generic image OSD accessors of
 * DeviceLocalImageOsdInfo. The channel name serves as the text, and the mirror and position values
 * pass straight through. The two visibility flags are stored as booleans but exposed as 1 or 0.
 * parse fills an instance from JSON, and toJson serializes it without the three option lists.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.DeviceLocalImageOsdInfo;

import java.util.Arrays;

import org.json.JSONObject;

public class ChannelOsdInfo extends DeviceLocalImageOsdInfo {

    private int channel;
    private String channelName;
    private boolean enableTime;
    private boolean enableName;
    private int timeFormat;
    private int[] timeFormatList;
    private int postion;
    private int[] postionList;
    private int mirror;
    private int[] mirrorList;

    @Override
    public int getMirrorMode() {
        return mirror;
    }

    @Override
    public void setMirrorMode(int val) {
        mirror = val;
    }

    @Override
    public int getPostion() {
        return postion;
    }

    @Override
    public void setPostion(int val) {
        postion = val;
    }

    @Override
    public int getDateVisiable() {
        // Maps the boolean to the int form the base accessors use: true gives 1 and false gives 0.
        // getNameVisiable does the same for the name flag.
        return enableTime ? 1 : 0;
    }

    @Override
    public void setDateVisiable(int val) {
        // Only exactly 1 turns the time display on; 0, 2 or -1 all store false, so setting 2 reads
        // back as 0.
        enableTime = val == 1;
    }

    @Override
    public int getDateFormat() {
        return timeFormat;
    }

    @Override
    public void setDateFormat(int val) {
        timeFormat = val;
    }

    @Override
    public int getNameVisiable() {
        return enableName ? 1 : 0;
    }

    @Override
    public void setNameVisiable(int val) {
        enableName = val == 1;
    }

    @Override
    public String getText() {
        return channelName;
    }

    @Override
    public void setText(String val) {
        channelName = val;
    }

    @Override
    public Object toJson() {
        JSONObject json = (JSONObject) super.toJson();
        // Relies on the parent returning a JSONObject. The option lists are stripped so the output
        // carries only the chosen values.
        json.remove("timeFormatList");
        json.remove("postionList");
        json.remove("mirrorList");
        return json;
    }

    public static ChannelOsdInfo parse(JSONObject content) {

        // Unlike ChannelItemInfo.parse, null content yields null, so callers must check the
        // result.
        if (null == content) return null;
        ChannelOsdInfo info = new ChannelOsdInfo();
        BaseDeviceLocalInfo.parseJsonValue(info, content, null);
        return info;
    }

    @Override
    public String toString() {
        return "ChannelOsdInfo{" +
                "channel=" + channel +
                ", channelName='" + channelName + '\'' +
                ", enableTime=" + enableTime +
                ", enableName=" + enableName +
                ", timeFormat=" + timeFormat +
                ", timeFormatList=" + Arrays.toString(timeFormatList) +
                ", postion=" + postion +
                ", postionList=" + Arrays.toString(postionList) +
                ", mirror=" + mirror +
                ", mirrorList=" + Arrays.toString(mirrorList) +
                '}';
    }
}
