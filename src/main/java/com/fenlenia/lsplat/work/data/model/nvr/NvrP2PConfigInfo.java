/*
 * Holds the NVR's P2P settings: connection status, the enable and SSL switches, the image push
 * interval with its allowed values, an Android app URL and the P2P serial. parse creates an
 * instance and hands it with the JSON to the base parseJsonValue to fill. All other members only
 * store and return their field.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import org.json.JSONObject;

public class NvrP2PConfigInfo extends BaseDeviceLocalInfo {

    /**
     * A flag of its own, separate from enable; neither setter touches the other.
     */
    private boolean connectStatus;

    private boolean enable;

    //是否开启ssl
    private boolean sslEnable;

    //图像推送间隔
    private int imagePushInterval;

    //图像推送间隔范围
    private int[] imagePushIntervalList;

    private String androidAppUrl;

    // P2P 标识
    private String serialNum;


    public boolean isConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(boolean connectStatus) {
        this.connectStatus = connectStatus;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSslEnable() {
        return sslEnable;
    }

    public void setSslEnable(boolean sslEnable) {
        this.sslEnable = sslEnable;
    }

    public int getImagePushInterval() {
        return imagePushInterval;
    }

    public void setImagePushInterval(int imagePushInterval) {
        this.imagePushInterval = imagePushInterval;
    }

    /**
     * Returned as stored, not copied, so edits to the returned array change this object.
     */
    public int[] getImagePushIntervalList() {
        return imagePushIntervalList;
    }

    public void setImagePushIntervalList(int[] imagePushIntervalList) {
        this.imagePushIntervalList = imagePushIntervalList;
    }

    public String getAndroidAppUrl() {
        return androidAppUrl;
    }

    public void setAndroidAppUrl(String androidAppUrl) {
        this.androidAppUrl = androidAppUrl;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    /**
     * No defaults are set here, so a field the JSON does not fill keeps its Java default: false, 0
     * or null.
     */
    public static NvrP2PConfigInfo parse(JSONObject jsonObject) {
        NvrP2PConfigInfo info = new NvrP2PConfigInfo();
        parseJsonValue(info, jsonObject, null);
        return info;
    }
}
