package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A device channel with its cloud storage service (reply to 20044): serial, channel, the end of
 * the paid period in epoch seconds and whether the service is active.
 */
public class CloudDeviceBean {

    private String deviceId;
    private String channel;
    private long endTime;
    private int isActive;

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannel() {
        return channel;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isActive() {
        return isActive == 1;
    }

    public static CloudDeviceBean parse(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        CloudDeviceBean bean = new CloudDeviceBean();
        bean.deviceId = jo.optString("device_id");
        bean.channel = jo.optString("channel");
        bean.endTime = jo.optLong("end_time");
        bean.isActive = jo.optInt("is_active");
        return bean;
    }
}
