/*
 * Wraps a device's list of text watermarks, one DeviceWaterMarkItem per JSON array element, and
 * exposes it through the IDeviceWaterMark interface. parse builds and logs the list; toJson turns
 * each entry back into JSON in list order.
 */
package com.fenlenia.lsplat.work.data.model;

import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DeviceWaterMarkInfo implements IDeviceWaterMark {

    private List<WaterMarkItem> deviceWaterMarkItemList;

    @Override
    public List<WaterMarkItem> getDeviceWaterMarkItemList() {
        return deviceWaterMarkItemList;
    }

    public static DeviceWaterMarkInfo parse(JSONArray jsonArray) {
        if (jsonArray == null) return null;
        DeviceWaterMarkInfo deviceWaterMarkInfo = new DeviceWaterMarkInfo();
        deviceWaterMarkInfo.deviceWaterMarkItemList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            deviceWaterMarkInfo.deviceWaterMarkItemList.add(DeviceWaterMarkItem.parse(jsonArray.optJSONObject(i)));
        }
        KLog.d("debug DeviceWaterMarkInfo = %s", deviceWaterMarkInfo);
        return deviceWaterMarkInfo;
    }

    @Override
    public JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        if (deviceWaterMarkItemList != null) {
            for (WaterMarkItem deviceWaterMarkItem : deviceWaterMarkItemList) {
                // The cast requires every list entry to be a DeviceWaterMarkItem; any other
                // WaterMarkItem implementation throws ClassCastException here. A null list gives
                // an empty array.
                jsonArray.put(((DeviceWaterMarkItem) deviceWaterMarkItem).toJson());
            }
        }
        return jsonArray;
    }

    @Override
    public String toString() {
        return "DeviceWaterMarkInfo{" +
                "deviceWaterMarkItemList=" + deviceWaterMarkItemList +
                '}';
    }
}
