/*
 * Holds a device's local-storage recording options: the low-space mode, pre-record time, record
 * delay and the video share of storage. parse(String) wraps the text in a JSONObject and
 * delegates. parse(JSONObject) fills a new instance through the inherited parseJsonValue and logs
 * it. Null, empty or malformed input yields null.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * debug 本地存储
 */
public class DeviceLocalStorageConfigInfo extends BaseDeviceLocalInfo {
    private int lackSpaceModel;
    private int preRecordTime;
    private int recordDelay;
    private int videoStoragePercentage;

    public int getLackSpaceModel() {
        return lackSpaceModel;
    }

    public void setLackSpaceModel(int lackSpaceModel) {
        this.lackSpaceModel = lackSpaceModel;
    }

    public int getPreRecordTime() {
        return preRecordTime;
    }

    public void setPreRecordTime(int preRecordTime) {
        this.preRecordTime = preRecordTime;
    }

    public int getRecordDelay() {
        return recordDelay;
    }

    public void setRecordDelay(int recordDelay) {
        this.recordDelay = recordDelay;
    }

    public int getVideoStoragePercentage() {
        return videoStoragePercentage;
    }

    public void setVideoStoragePercentage(int videoStoragePercentage) {
        this.videoStoragePercentage = videoStoragePercentage;
    }

    public static DeviceLocalStorageConfigInfo parse(String data) {
        // Null or empty text gives null here.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // Text that is not a JSON object throws JSONException, which is caught, and the method
            // returns null.
            return parse(new JSONObject(data));
        } catch (JSONException ignored) {
        }
        return null;
    }

    public static DeviceLocalStorageConfigInfo parse(JSONObject data) {
        if (null == data) {
            return null;
        }

        DeviceLocalStorageConfigInfo info = new DeviceLocalStorageConfigInfo();
        // Passes null as the name list, the same as the image and SD models.
        parseJsonValue(info, data, null);
        KLog.d("debug DeviceLocalStorageConfigInfo value = %s", info);
        return info;
    }

    @Override
    public String toString() {
        return "DeviceLocalStorageConfigInfo{" +
                ", lackSpaceModel=" + lackSpaceModel +
                ", preRecordTime=" + preRecordTime +
                ", recordDelay=" + recordDelay +
                ", videoStoragePercentage=" + videoStoragePercentage +
                '}';
    }
}
