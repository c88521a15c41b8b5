/*
 * Holds one watermark setting, made up of a channel number, an on/off flag and the mark text, and
 * implements IDeviceWaterMark.WaterMarkItem so callers can read and change the flag and text
 * through that interface.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

public class DeviceWaterMarkItem extends BaseDeviceLocalInfo implements IDeviceWaterMark.WaterMarkItem {

    private int channel;

    private boolean enable;

    private String markText;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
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
    public String getMarkText() {
        return markText;
    }

    @Override
    public void setMarkText(String markText) {
        this.markText = markText;
    }

    /**
     * Never returns null itself, unlike the stream-scope parsers, so DeviceWaterMarkInfo's list
     * holds no null entries; the object goes to parseJsonValue with no null check.
     */
    public static DeviceWaterMarkItem parse(JSONObject jsonObject) {
        DeviceWaterMarkItem deviceWaterMarkItem = new DeviceWaterMarkItem();
        parseJsonValue(deviceWaterMarkItem, jsonObject, null);
        return deviceWaterMarkItem;
    }

    @Override
    public String toString() {
        return "DeviceWaterMarkItem{" +
                "channel=" + channel +
                ", enable=" + enable +
                ", markText='" + markText + '\'' +
                '}';
    }
}
