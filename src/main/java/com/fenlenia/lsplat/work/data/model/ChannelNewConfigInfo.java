package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of a device (or NVR channel) that speaks the device HTTP API: each setting page is a
 * path such as "/api/video/video-encode". A read goes out as 100005 with
 * {"httpSDKParam":{"url","action":"get","data"}}, a write as 100004 with action "set"; the
 * device fields are added by addDeviceInfo. parse keeps the data of each answer under its path,
 * which queryAttr and querySubAttr give back for that path.
 */
public class ChannelNewConfigInfo implements IDeviceConfig {

    private final boolean isTrace;
    private final String serialNumber;
    private final int channel;
    private final String userName;
    private final String password;
    private final String ip;
    private final int port;
    private final boolean isIpc;
    private final DeviceCapability capability;
    /** The data of the last answer for each path. */
    private final Map<String, JSONObject> values = new HashMap<>();
    /** The paths read so far, with the data they were read with. */
    private final Map<String, String> requested = new HashMap<>();

    public ChannelNewConfigInfo(boolean isTrace, String serialNumber, int channel, String userName, String password,
                                String ip, int port, boolean isIpc, DeviceCapability capability) {
        this.isTrace = isTrace;
        this.serialNumber = serialNumber;
        this.channel = channel;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isIpc = isIpc;
        this.capability = capability;
    }

    public DeviceCapability getCapability() {
        return capability;
    }

    /**
     * Reads again every path read so far.
     */
    @Override
    public void refresh() {
        List<String> urls = new ArrayList<>(requested.keySet());
        for (String url : urls) {
            send(url, "get", requested.get(url), 100005);
        }
    }

    @Override
    public boolean refresh(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return send(url, "get", "{}", 100005);
    }

    /**
     * value is the JSON object sent as the read's data.
     */
    @Override
    public boolean refresh(String url, String value) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return send(url, "get", TextUtils.isEmpty(value) ? "{}" : value, 100005);
    }

    private boolean send(String url, String action, String data, int cmd) {
        try {
            JSONObject param = new JSONObject();
            param.put("url", url);
            param.put("action", action);
            param.put("data", new JSONObject(data));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("httpSDKParam", param);
            if ("get".equals(action)) {
                requested.put(url, data);
            }
            AppWorkCore.getInstance().exec(cmd, addDeviceInfo(jsonObject, "get".equals(action)).toString());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * param is {"httpSDKParam":{"url","action":"set","data"}}; the device fields are added and it
     * goes out as 100004.
     */
    @Override
    public void settingAttrDef(String url, JSONObject param) {
        if (param == null) {
            return;
        }
        AppWorkCore.getInstance().exec(100004, addDeviceInfo(param, false).toString());
    }

    /**
     * param is {"url":..., "data":{...}}: written with action "set". Other values are ignored.
     */
    @Override
    public void setting(int option, String param) {
        try {
            JSONObject jo = new JSONObject(param);
            String url = jo.optString("url");
            if (!TextUtils.isEmpty(url)) {
                JSONObject data = jo.optJSONObject("data");
                send(url, "set", data == null ? "{}" : data.toString(), 100004);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the data of an answer ({"httpSDKParam":{"url","data"}}) under its path. Other text
     * is ignored.
     */
    @Override
    public void parse(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject param = new JSONObject(msg).optJSONObject("httpSDKParam");
            if (param == null || TextUtils.isEmpty(param.optString("url"))) {
                return;
            }
            JSONObject data = param.optJSONObject("data");
            values.put(param.optString("url"), data == null ? new JSONObject() : data);
        } catch (JSONException ignored) {
        }
    }

    /**
     * subOption names a path: its last data as JSON text, "" when it was not read.
     */
    @Override
    public String queryAttr(int option, String subOption) {
        JSONObject data = subOption == null ? null : values.get(subOption);
        return data == null ? "" : data.toString();
    }

    @Override
    public String querySubAttr(int option, String subOption) {
        return queryAttr(option, subOption);
    }

    /**
     * A device with a capability can show and set each page; one without can only show.
     */
    @Override
    public int isEnable(int option) {
        return capability != null ? CAN_ALL : CAN_SHOW;
    }

    @Override
    public int isSubMenuEnable(int subMenu) {
        return isEnable(subMenu);
    }

    @Override
    public void clearCache() {
        values.clear();
        requested.clear();
    }

    /**
     * Fills jsonObject in place: cmd_get_param or cmd_set_param, the device's serial, login and
     * channel (under channel_id and channel), and its address when it has one.
     */
    protected JSONObject addDeviceInfo(JSONObject jsonObject, boolean isGet) {
        try {
            jsonObject.put("cmd", isGet ? "cmd_get_param" : "cmd_set_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel_id", isIpc ? 0 : channel);
            jsonObject.put("channel", isIpc ? 0 : channel);
            if (!TextUtils.isEmpty(ip)) {
                jsonObject.put("ip", ip);
                jsonObject.put("port", port);
            }
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    protected String getSerialNumber() {
        return serialNumber;
    }

    protected String getUserName() {
        return userName;
    }

    protected String getPassword() {
        return password;
    }

    protected boolean isTrace() {
        return isTrace;
    }
}
