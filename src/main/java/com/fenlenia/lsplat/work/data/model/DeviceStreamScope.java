/*
 * Turns a device's JSON array of stream-scope entries into a list of DeviceStreamScopeItem
 * objects. Both parse and parseNvr accept either a flat array of objects or an array whose first
 * element is itself an array, and in that case read only that first inner array. parseNvr also
 * rewrites each item's encode scope before adding it. toJson gives back an empty object, so the
 * list is not serialised by this class.
 */
package com.fenlenia.lsplat.work.data.model;

import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceStreamScope implements IJsonParam {
    
    private List<DeviceStreamScopeItem> deviceStreamScopeItemList;

    public List<DeviceStreamScopeItem> getDeviceStreamScopeItemList() {
        return deviceStreamScopeItemList;
    }

    public void setDeviceStreamScopeItemList(List<DeviceStreamScopeItem> deviceStreamScopeItemList) {
        this.deviceStreamScopeItemList = deviceStreamScopeItemList;
    }
    
    public static DeviceStreamScope parse(JSONArray jsonArray) {
        if (jsonArray == null) return null;
        // For [[a,b],[c]] only a and b are parsed; an empty outer array gives opt(0) null, so the
        // loop runs zero times and an empty list is returned.
        if (jsonArray.opt(0) instanceof JSONArray) {
            jsonArray = jsonArray.optJSONArray(0);
        }
        DeviceStreamScope deviceStreamScope = new DeviceStreamScope();
        deviceStreamScope.deviceStreamScopeItemList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // An element that is not a JSON object reaches DeviceStreamScopeItem.parse as null and
            // adds a null entry, keeping list positions aligned with the array.
            deviceStreamScope.deviceStreamScopeItemList.add(DeviceStreamScopeItem.parse(jsonArray.optJSONObject(i)));
        }
        KLog.d("debug DeviceStreamScope = %s", deviceStreamScope);
        return deviceStreamScope;
    }

    public static DeviceStreamScope parseNvr(JSONArray jsonArray) {
        if (jsonArray == null) return null;
        if (jsonArray.opt(0) instanceof JSONArray) {
            jsonArray = jsonArray.optJSONArray(0);
        }
        DeviceStreamScope deviceStreamScope = new DeviceStreamScope();
        deviceStreamScope.deviceStreamScopeItemList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            DeviceStreamScopeItem deviceStreamScopeItem = DeviceStreamScopeItem.parse(jsonArray.optJSONObject(i));
            int encodeScope = deviceStreamScopeItem.getEncodeScope();
            // A scope of 0 becomes 3 before masking, then the bit with value 4 is cleared: 0 gives
            // 3, 7 gives 3, 5 gives 1 and 6 gives 2.
            if (encodeScope == 0) encodeScope = 3;
            deviceStreamScopeItem.setEncodeScope(encodeScope & (~4)); // 确保过滤掉码流组合中的mjpeg
            deviceStreamScope.deviceStreamScopeItemList.add(deviceStreamScopeItem);
        }
        KLog.d("debug DeviceStreamScope = %s", deviceStreamScope);
        return deviceStreamScope;
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public String toString() {
        return "DeviceStreamScope{" +
                "deviceStreamScopeItemList=" + deviceStreamScopeItemList +
                '}';
    }
}
