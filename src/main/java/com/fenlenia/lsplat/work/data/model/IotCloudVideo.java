/*
 * Builds a cloud video entry from a JSON record and answers ICloudVideo queries from its public
 * fields. parse reads only the file name, stream type, size, record type, begin and end times,
 * snapshot URL and intelligent type list. Callers set iotId, type, dayTime, eventId, deviceName,
 * totalTime and playUrl directly.
 */
package com.fenlenia.lsplat.work.data.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class IotCloudVideo implements ICloudVideo {
    public String fileName;
    public String iotId;
    public String beginTime;
    public String endTime;
    public String snapshotUrl;
    public int streamType;
    public int type;
    public int fileSize;
    public int recordType;
    public long dayTime;
    public String eventId;

    /**
     * Returns null instead of throwing when the string is not valid JSON.
     */
    public static IotCloudVideo parse(String json) {
        try {
            return parse(new JSONObject(json));
        } catch (Exception ex) {
            return null;
        }
    }

    public static IotCloudVideo parse(JSONObject record) {
        IotCloudVideo cloudStorage = new IotCloudVideo();
        // optString gives "" and optInt gives 0 for missing keys, so a sparse record still parses;
        // only intelligentTypeList defaults to "-1".
        cloudStorage.fileName = record.optString("fileName");
        cloudStorage.streamType = record.optInt("streamType");
        cloudStorage.fileSize = record.optInt("fileSize");
        cloudStorage.recordType = record.optInt("recordType");
        cloudStorage.beginTime = record.optString("beginTime");
        cloudStorage.endTime = record.optString("endTime");
        cloudStorage.snapshotUrl = record.optString("snapshotUrl");
        cloudStorage.intelligentTypeList = record.optString("intelligentTypeList", "-1");
        return cloudStorage;
    }

    public String intelligentTypeList = "-1";

    public String deviceName = "";
    public String totalTime = "";
    public String playUrl = "";

    @Override
    public String videoType() {
        return String.valueOf(streamType);
    }

    @Override
    public long createTime() {
        // beginTime is read in the default time zone; an empty or malformed value falls back to
        // the current time instead of failing.
        SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = target.parse(beginTime);
            return date.getTime();
        } catch (Exception e) {

        }
        return System.currentTimeMillis();
    }

    @Override
    public String videoUrl(int type) {
        // Type 1 selects the snapshot URL; every other type gives playUrl.
        return 1 == type ? snapshotUrl : playUrl;
    }

    @Override
    public int source() {
        return 1;
    }

    @Override
    public String actionId() {
        return this.iotId;
    }

}
