/*
 * Holds one video stream's encoding settings read from a device's JSON reply. The static parse
 * creates an empty instance, lets the inherited parseJsonValue fill its fields from the object,
 * logs the result through KLog and returns it. Setters then let callers change single values, and
 * toString prints every field, including several that have no accessor in this class.
 */
package com.fenlenia.lsplat.work.data.model;

import com.talroria.appbaselib.log.KLog;

import org.json.JSONObject;

public class DeviceStreamInfo extends BaseDeviceLocalInfo {

    private int encodeType; // 编码格式 物联网设备：1：H264 2：H265 3：MJEPG    BTV设备:视频格式 0: 高效编码3 慢速编码 1: 高效编码2 平衡一般 2 快速编码1 速度优先 3: H.264 4: H.265

    private int width;

    private int height;

    private int frameRate;

    private int bitRate;


    private int bitrateType;


    // 预留
    private int profile;

    private int quality;

    // 码流类型（物联网设备独有）
    private int streamType;

    // 关键帧间隔 （物联网设备独有）
    private int keyFrameInterval;

    // 视频类型（0：点播视频流 1：人脸点播视频流 2：存储备份视频流）（物联网设备独有）
    private int videoType;

    // 是否开启智能编码
    private int enableSmartEnc;


    /**
     * Has a getter but no setter in this class.
     */
    private int isSupport;

    public int getEncodeType() {
        return encodeType;
    }

    /**
     * Stores 2 as 3 and every other value unchanged, so setEncodeType(2) followed by
     * getEncodeType() yields 3, while setEncodeType(4) yields 4; no range check is made.
     */
    public void setEncodeType(int encodeType) {
        if (encodeType == 2) {
            this.encodeType = 3;
        } else {
            this.encodeType = encodeType;
        }
    }

    public int getWidth() {
        return width;
    }

    /**
     * Width and height share this one setter, so changing only one means passing the current value
     * of the other, e.g. setWidthHeight(1920, getHeight()).
     */
    public void setWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public int getBitrateType() {
        return bitrateType;
    }

    public void setBitrateType(int bitrateType) {
        this.bitrateType = bitrateType;
    }


    public int getEnableSmartEnc() {
        return enableSmartEnc;
    }

    public void setEnableSmartEnc(int enableSmartEnc) {
        this.enableSmartEnc = enableSmartEnc;
    }

    public int getIsSupport() {
        return isSupport;
    }

    /**
     * The JSON object is handed to parseJsonValue without a null check and with null as the third
     * argument; the filled instance is logged at debug level before it is returned.
     */
    public static DeviceStreamInfo parse(JSONObject jsonObject) {
        DeviceStreamInfo deviceStreamInfo = new DeviceStreamInfo();
        parseJsonValue(deviceStreamInfo, jsonObject, null);
        KLog.d("debug DeviceStreamInfo = %s", deviceStreamInfo);
        return deviceStreamInfo;
    }

    @Override
    public String toString() {
        return "DeviceStreamInfo{" +
                "encodeType=" + encodeType +
                ", quality=" + quality +
                ", streamType=" + streamType +
                ", profile=" + profile +
                ", width=" + width +
                ", height=" + height +
                ", frameRate=" + frameRate +
                ", bitRate=" + bitRate +
                ", keyFrameInterval=" + keyFrameInterval +
                ", bitrateType=" + bitrateType +
                ", videoType=" + videoType +
                ", enableSmartEnc=" + enableSmartEnc +
                ", isSupport=" + isSupport +
                '}';
    }
}
