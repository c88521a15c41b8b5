/*
 * Represents one stream's capability entry: an encode-scope number plus per-codec attribute blocks
 * kept in a map under the keys h264Attr, h265Attr and mjpegAttr. parse copies encodeScope and
 * builds a DeviceStreamScopeItemInner for each of those three keys found in the object, ignoring
 * any other keys. toJson writes the same keys back, so a parse followed by toJson keeps the encode
 * scope and each non-null codec block.
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStreamScopeItem implements IJsonParam {

    private int encodeScope;// 编码范围

    /**
     * Both bitrate bounds start at 64 and 12000, have no setters and are not read from JSON by
     * parse, so every instance reports these values.
     */
    private int encodeBiterateMin = 64;// 最小码率

    private int encodeBiterateMax = 12000;// 最大码率

    private Map<String, DeviceStreamScopeItemInner> deviceStreamScopeItemInnerMap;

    public int getEncodeScope() {
        return encodeScope;
    }

    public void setEncodeScope(int encodeScope) {
        this.encodeScope = encodeScope;
    }

    public int getEncodeBiterateMin() {
        return encodeBiterateMin;
    }

    public int getEncodeBiterateMax() {
        return encodeBiterateMax;
    }

    public Map<String, DeviceStreamScopeItemInner> getDeviceStreamScopeItemInnerMap() {
        return deviceStreamScopeItemInnerMap;
    }

    public void setDeviceStreamScopeItemInnerMap(Map<String, DeviceStreamScopeItemInner> deviceStreamScopeItemInnerMap) {
        this.deviceStreamScopeItemInnerMap = deviceStreamScopeItemInnerMap;
    }

    public static DeviceStreamScopeItem parse(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        DeviceStreamScopeItem deviceStreamScopeItem = new DeviceStreamScopeItem();
        // optInt yields 0 when encodeScope is missing or not a number; DeviceStreamScope.parseNvr
        // later turns 0 into 3.
        deviceStreamScopeItem.encodeScope = jsonObject.optInt("encodeScope");
        deviceStreamScopeItem.deviceStreamScopeItemInnerMap = new HashMap<>();
        // A key is stored only when present; if its value is not an object, optJSONObject gives
        // null and the map keeps that key with a null value.
        if (jsonObject.has("h264Attr"))
            deviceStreamScopeItem.deviceStreamScopeItemInnerMap.put("h264Attr", DeviceStreamScopeItemInner.parse(jsonObject.optJSONObject("h264Attr")));
        if (jsonObject.has("h265Attr"))
            deviceStreamScopeItem.deviceStreamScopeItemInnerMap.put("h265Attr", DeviceStreamScopeItemInner.parse(jsonObject.optJSONObject("h265Attr")));
        if (jsonObject.has("mjpegAttr"))
            deviceStreamScopeItem.deviceStreamScopeItemInnerMap.put("mjpegAttr", DeviceStreamScopeItemInner.parse(jsonObject.optJSONObject("mjpegAttr")));
        return deviceStreamScopeItem;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("encodeScope", encodeScope);
            if (deviceStreamScopeItemInnerMap != null) {
                // Both the key check and the null check are needed because parse can store a key
                // whose value is null; such entries are left out of the output.
                if (deviceStreamScopeItemInnerMap.containsKey("h264Attr") && deviceStreamScopeItemInnerMap.get("h264Attr") != null)
                    jsonObject.put("h264Attr", deviceStreamScopeItemInnerMap.get("h264Attr").toJson());
                if (deviceStreamScopeItemInnerMap.containsKey("h265Attr") && deviceStreamScopeItemInnerMap.get("h265Attr") != null)
                    jsonObject.put("h265Attr", deviceStreamScopeItemInnerMap.get("h265Attr").toJson());
                if (deviceStreamScopeItemInnerMap.containsKey("mjpegAttr") && deviceStreamScopeItemInnerMap.get("mjpegAttr") != null)
                    jsonObject.put("mjpegAttr", deviceStreamScopeItemInnerMap.get("mjpegAttr").toJson());
            }
        } catch (JSONException e) {
            // do nothing
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "DeviceStreamScopeItem{" +
                "encodeScope=" + encodeScope +
                ", deviceStreamScopeItemInnerMap=" + deviceStreamScopeItemInnerMap +
                '}';
    }
}
