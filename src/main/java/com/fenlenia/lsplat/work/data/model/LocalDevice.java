/*
 * Holds one device reported by a local network search: serial, IP, port, channel count and type,
 * plus the login account and password. Only the account and password have setters, so they are the
 * only fields that can change after parse fills the object.
 */
package com.fenlenia.lsplat.work.data.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A device found on the local network by the player's search (one entry of its "devices" array),
 * keys as the fields are named.
 */
public class LocalDevice implements Serializable {

    /**
     * Fixes the version id of the serialized form; changing it makes objects serialized under the
     * old id unreadable.
     */
    private static final long serialVersionUID = -2384711930475512086L;

    private String deviceId;
    private String deviceIp;
    private int devicePort;
    private int devChannelNum;
    /**
     * The upper-case name stays as it is because parse fills fields by name, so renaming it
     * changes which JSON key is read.
     */
    private String DEVICE_TYPE;
    private String deviceAccount;
    private String devicePwd;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public int getDevChannelNum() {
        return devChannelNum;
    }

    public String getDEVICE_TYPE() {
        return DEVICE_TYPE;
    }

    public String getDeviceAccount() {
        return deviceAccount;
    }

    public void setDeviceAccount(String deviceAccount) {
        this.deviceAccount = deviceAccount;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public static LocalDevice parse(JSONObject object) {
        LocalDevice device = new LocalDevice();
        // A new instance is returned for any input; AppWorkCore.parseJsonValue fills its fields
        // from the object's keys.
        com.fenlenia.lsplat.work.data.AppWorkCore.parseJsonValue(device, object);
        return device;
    }
}
