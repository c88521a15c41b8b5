package com.fenlenia.lsplat.work.data;

import com.fenlenia.lsplat.work.data.model.DeviceCapability;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * What the account server keeps about an IoT device (reply to 20063): its iot_id, the group it is
 * in, the end of its cloud service (epoch milliseconds, 0 for none) and its capability.
 * IotDevice keeps one of these, so it is Serializable too.
 */
public class OwnIotDevice implements Serializable {

    private static final long serialVersionUID = 5216349903375146211L;

    private String iot_id;
    private String device_id;
    private String cate_id;
    private long end_time;
    private transient DeviceCapability deviceCapability;

    public String getIot_id() {
        return iot_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public long getEnd_time() {
        return end_time;
    }

    public DeviceCapability getDeviceCapability() {
        return deviceCapability;
    }

    /**
     * "capability" may be an object or its JSON text. end_time is taken as seconds when it is
     * below 10^12 and turned into milliseconds.
     */
    public static OwnIotDevice parse(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        OwnIotDevice device = new OwnIotDevice();
        device.iot_id = jo.optString("iot_id");
        device.device_id = jo.optString("device_id");
        device.cate_id = jo.optString("cate_id");
        long end = jo.optLong("end_time");
        device.end_time = end > 0 && end < 1000000000000L ? end * 1000L : end;
        JSONObject capability = jo.optJSONObject("capability");
        if (capability != null) {
            device.deviceCapability = DeviceCapability.parse(capability);
        } else if (!jo.optString("capability").isEmpty()) {
            device.deviceCapability = DeviceCapability.parse(jo.optString("capability"));
        }
        return device;
    }
}
