package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON commands for the device's HTTP API paths and hands them to AppWorkCore.exec. Reads
 * go out with code 100005 and cmd_get_param. Writes go out with code 100004 and cmd_set_param.
 */
public class NVRNewConfigInfo implements IDeviceConfig {

    private static final long REFRESH_TIME = 15 * 1000;
    private BVDeviceInfo nativeInfo;
    private String serialNumber;
    private String userName;
    private String password;
    private String ip;
    private int port;
    //是否支持平台服务配置项
    private boolean isSupportCloudService;
    private int lastParseString = 0;
    private long lastRefreshTime = 0;

    public NVRNewConfigInfo(String serialNumber, String userName, String password, String ip, int port, boolean isSupportCloudService, DeviceCapability capability) {
        this.serialNumber = serialNumber;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    @Override
    public void parse(String result) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean refresh(String attr) {
        if (attr == null) return false;
        // lastParseString is set back to 0 before every path-based read.
        lastParseString = 0;

        // Manual alarm and reboot are actions, not reads. They send a set command and return
        // before any get is built.
        if (TextUtils.equals(attr, "/api/event/manual-alarm")) {
            callAlarm();
            return true;
        }
        if (TextUtils.equals(attr, "/api/system/reboot")) {
            reboot();
            return true;
        }
        // Some paths pull related data first. This one also queues storage-info and
        // storage-property, then still reaches the generic get below for itself.
        if (TextUtils.equals(attr,"/api/storage/regular-record-property")) {
            refresh("/api/storage/storage-info",1);
            refresh("/api/storage/storage-property");
        }
        if (TextUtils.equals("/api/video/audio", attr)) {
            refresh("/api/video/audio-encode");
        }
        if (TextUtils.equals(attr,"/api/video/video-encode")) {
            refresh("/api/video/video-encode-scope");
            refresh("/api/video/watermark");
        }
        // Motion, alarm-out and audio-alarm also read the alarm schedule with alarmType 1, then
        // fall through to their own generic get.
        if (attr.equals("/api/event/motion") || attr.equals("/api/event/alarm-out") || attr.equals("/api/video/audio-alarm")) {
            refresh("/api/event/alarm-schedule",1);
        }
        // These three paths need a typed data body, so they go through refresh(String, int).
        // Image-param is sent with type 1 and alarm-schedule with alarmType 2. For storage-info
        // the 1 is ignored, because that branch writes fixed id and storageType values.
        if (TextUtils.equals(attr,"/api/storage/storage-info")) {
            refresh(attr,1);
        } else if (TextUtils.equals(attr,"/api/image/image-param")){
            refresh(attr,1);
        } else if (TextUtils.equals(attr,"/api/event/alarm-schedule")) {
            refresh(attr,2);
        } else {
            // Generic read: an empty data object with code "0".
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = addDeviceInfo(jsonObject,true);
                JSONObject param = new JSONObject();
                param.put("url",attr);
                param.put("action","get");
                param.put("code","0");
                JSONObject data = new JSONObject();
                param.put("data",data);
                jsonObject.put("httpSDKParam",param);
            }catch (JSONException e) {}
            AppWorkCore.getInstance().exec(100005,jsonObject.toString());
        }
        return true;
    }

    /**
     * value must be JSON object text. If it does not parse, the exception skips httpSDKParam and
     * the command goes out with only the device fields.
     */
    @Override
    public boolean refresh(String url, String value) {
        if (url == null) return false;
        lastParseString = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,true);
            JSONObject param = new JSONObject();
            param.put("url",url);
            param.put("action","get");
            param.put("code","0");
            JSONObject data = new JSONObject(value);
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        AppWorkCore.getInstance().exec(100005,jsonObject.toString());
        return true;
    }

    /**
     * Unlike the generic read, this body carries no "code" field. The meaning of val depends on
     * the path, and paths not listed here get an empty data object.
     */
    protected void refresh(String attr, int val) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,true);
            JSONObject param = new JSONObject();
            param.put("url",attr);
            param.put("action","get");
            JSONObject data = new JSONObject();
            if (TextUtils.equals(attr,"/api/image/image-param")) {
                data.put("type",val);
            } else if (TextUtils.equals(attr,"/api/event/alarm-schedule")) {
                data.put("alarmType",val);
            } else if (TextUtils.equals(attr,"/api/storage/storage-info")) {
                data.put("id",0xff);
                data.put("storageType",0xff);
            }
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        AppWorkCore.getInstance().exec(100005,jsonObject.toString());
    }

    @Override
    public void setting(int type, String param) {

    }

    @Override
    public void settingAttrDef(String attr, JSONObject param) {
        IDeviceConfig.super.settingAttrDef(attr, param);
    }

    @Override
    public int isEnable(int type) {
        return 0;
    }

    @Override
    public String queryAttr(int type, String args) {
        return null;
    }


    @Override
    public String querySubAttr(int type, String args) {
        return null;
    }

    @Override
    public int isSubMenuEnable(int type) {
        return 0;
    }

    @Override
    public void clearCache() {

    }

    /**
     * Fills the given object in place and returns it. isGet picks cmd_get_param or cmd_set_param.
     * The channel is always 0, written under both channel_id and channel.
     */
    protected JSONObject addDeviceInfo(JSONObject jsonObject, boolean isGet) {
        try {
            jsonObject.put("cmd", isGet ? "cmd_get_param" : "cmd_set_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel_id", 0);
            jsonObject.put("channel",0);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * Sends a set on the manual-alarm path with enable true.
     */
    protected void callAlarm() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,false);
            JSONObject param = new JSONObject();
            param.put("url","/api/event/manual-alarm");
            param.put("action","set");
            JSONObject data = new JSONObject();
            data.put("enable",true);
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        AppWorkCore.getInstance().exec(100004,jsonObject.toString());
    }

    protected void reboot() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,false);
            JSONObject param = new JSONObject();
            param.put("url","/api/system/reboot");
            param.put("action","set");
            JSONObject data = new JSONObject();
            data.put("enable",true);
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        AppWorkCore.getInstance().exec(100004,jsonObject.toString());
    }
    /**
     * Sends a set on the system default path with type 0.
     */
    protected void reset() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,false);
            JSONObject param = new JSONObject();
            param.put("url","/api/system/default");
            param.put("action","set");
            JSONObject data = new JSONObject();
            data.put("type",0);
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        AppWorkCore.getInstance().exec(100004,jsonObject.toString());
    }

}
