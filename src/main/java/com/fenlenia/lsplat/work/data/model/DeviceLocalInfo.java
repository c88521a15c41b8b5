/*
 * Describes a device's identity: its type codes, name, id, maker, software and firmware versions,
 * platform and sensor. parse(String) turns the text into a JSONObject and passes it to
 * parse(JSONObject). That method fills a new instance through the inherited parseJsonValue and
 * logs it. Null, empty or malformed input yields null.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLocalInfo extends BaseDeviceLocalInfo {
    private int devType;
    private int platformType;
    private String devName;
    private String devId;
    private String manufacturers;
    private String softwareVersion;
    private String firmwareVersion;
    private String platform;
    private String devSensor;

    /**
     * The no-argument constructor used by parse, so the ints start at 0 and the strings at null
     * until they are filled.
     */
    public DeviceLocalInfo() {
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getManufacturers() {
        return manufacturers;
    }

    public void setManufacturers(String manufacturers) {
        this.manufacturers = manufacturers;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDevSensor() {
        return devSensor;
    }

    public void setDevSensor(String devSensor) {
        this.devSensor = devSensor;
    }

    public static DeviceLocalInfo parse(String data) {
        // Null and empty text return null without building a JSONObject.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // A JSONException from malformed text is swallowed, and the method then returns null.
            return parse(new JSONObject(data));
        } catch (JSONException ignored) {
        }
        return null;
    }

    public static DeviceLocalInfo parse(JSONObject data) {
        if (null == data) {
            return null;
        }

        DeviceLocalInfo info = new DeviceLocalInfo();
        // Passes null as the name list, so no key is given to the base parser for special
        // handling.
        parseJsonValue(info, data, null);
        KLog.d("debug DeviceLocalInfo value = %s", info);
        return info;
    }

    @Override
    public String toString() {
        // String fields are quoted, so a missing value prints as 'null' and an empty one as ''.
        return "DeviceLocalInfo{" +
                "devType=" + devType +
                ", platformType=" + platformType +
                ", devName='" + devName + '\'' +
                ", devId='" + devId + '\'' +
                ", manufacturers='" + manufacturers + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", platform='" + platform + '\'' +
                ", devSensor='" + devSensor + '\'' +
                '}';
    }
}
