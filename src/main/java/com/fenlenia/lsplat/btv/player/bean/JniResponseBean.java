package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One answer of the device library, parsed from the JSON text it reports: what it answers (type),
 * the device and zero-based channel, a response code (0 for success), progress and connection
 * details, the device's own data and, for a record search, the recordings found.
 */
public class JniResponseBean {
    private String type;
    private String deviceId;
    private int channelId;
    private int responseCode;
    private int percent;
    private int connType;
    private int dev_liveplay_code;
    private String jsonData;
    private List<RecordTimeBean> recordTimes = Collections.emptyList();

    /**
     * Returns null for text that is not a JSON object.
     */
    public static JniResponseBean parse(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
        JniResponseBean bean = new JniResponseBean();
        bean.type = object.optString("type");
        bean.deviceId = object.optString("device_id");
        bean.channelId = object.optInt("channel_id");
        bean.responseCode = object.optInt("response_code");
        bean.percent = object.optInt("percent");
        bean.connType = object.optInt("conn_type");
        bean.dev_liveplay_code = object.optInt("dev_liveplay_code");
        Object data = object.opt("data");
        bean.jsonData = data == null ? null : data.toString();
        JSONArray records = object.optJSONArray("record_times");
        if (records != null) {
            List<RecordTimeBean> list = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                if (record != null) {
                    list.add(new RecordTimeBean(record.optLong("start_time"), record.optLong("end_time"), record.optInt("file_type")));
                }
            }
            bean.recordTimes = list;
        }
        return bean;
    }

    public String getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getPercent() {
        return percent;
    }

    public int getConnType() {
        return connType;
    }

    public int getDev_liveplay_code() {
        return dev_liveplay_code;
    }

    public String getJsonData() {
        return jsonData;
    }

    /**
     * Never null; empty when the answer holds no recordings.
     */
    public List<RecordTimeBean> getRecordTimes() {
        return recordTimes;
    }
}
