/*
 * Holds one supported resolution for a codec: its size, encode type, suitable frame rate and bit
 * rate, and highest frame rate. parse returns null for a null object; otherwise it fills a new
 * instance through the inherited parseJsonValue with a null third argument.
 * DeviceStreamScopeItemInner calls parse for each resolutionList element and calls toJson on each
 * non-null result.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

public class DeviceStreamScopeItemInnerResolution extends BaseDeviceLocalInfo{

    private int encodeType;

    private int width;

    private int height;

    private int suitableFrameRate;

    private int suitableBitRate;

    /**
     * Stored apart from suitableFrameRate; nothing in this class checks that the suitable rate
     * stays at or below it.
     */
    private int maxFrameRate;

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSuitableFrameRate() {
        return suitableFrameRate;
    }

    public void setSuitableFrameRate(int suitableFrameRate) {
        this.suitableFrameRate = suitableFrameRate;
    }

    public int getSuitableBitRate() {
        return suitableBitRate;
    }

    public void setSuitableBitRate(int suitableBitRate) {
        this.suitableBitRate = suitableBitRate;
    }

    public int getMaxFrameRate() {
        return maxFrameRate;
    }

    public void setMaxFrameRate(int maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }

    /**
     * Returning null here, rather than an empty instance, is what leaves null entries in
     * DeviceStreamScopeItemInner's list for non-object elements.
     */
    public static DeviceStreamScopeItemInnerResolution parse(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        DeviceStreamScopeItemInnerResolution deviceStreamScopeItemInnerResolution = new DeviceStreamScopeItemInnerResolution();
        parseJsonValue(deviceStreamScopeItemInnerResolution, jsonObject, null);
        return deviceStreamScopeItemInnerResolution;
    }

    @Override
    public String toString() {
        return "DeviceStreamScopeItemInnerResolution{" +
                "encodeType=" + encodeType +
                ", width=" + width +
                ", height=" + height +
                ", suitableFrameRate=" + suitableFrameRate +
                ", suitableBitRate=" + suitableBitRate +
                ", maxFrameRate=" + maxFrameRate +
                '}';
    }
}
