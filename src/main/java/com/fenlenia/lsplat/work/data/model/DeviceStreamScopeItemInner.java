/*
 * Describes one codec's supported resolutions: a declared count, an encode type and a list of
 * DeviceStreamScopeItemInnerResolution entries. parse reads the two numbers with optInt and builds
 * the list element by element from resolutionList. toJson writes the same three keys back, turning
 * each non-null entry into JSON through that entry's own toJson.
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStreamScopeItemInner implements IJsonParam {
    /**
     * Taken as given from JSON and never compared with resolutionList's size, so resolutionCnt 3
     * with two listed entries stays 3.
     */
    private int resolutionCnt; // 分辨率数量

    private int encodeType;   // 编码类型

    private List<DeviceStreamScopeItemInnerResolution> resolutionList;

    public int getResolutionCnt() {
        return resolutionCnt;
    }

    public void setResolutionCnt(int resolutionCnt) {
        this.resolutionCnt = resolutionCnt;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public List<DeviceStreamScopeItemInnerResolution> getResolutionList() {
        return resolutionList;
    }

    public void setResolutionList(List<DeviceStreamScopeItemInnerResolution> resolutionList) {
        this.resolutionList = resolutionList;
    }

    public static DeviceStreamScopeItemInner parse(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        DeviceStreamScopeItemInner deviceStreamScopeItemInner = new DeviceStreamScopeItemInner();
        deviceStreamScopeItemInner.resolutionCnt = jsonObject.optInt("resolutionCnt");
        deviceStreamScopeItemInner.encodeType = jsonObject.optInt("encodeType");
        // When resolutionList is absent or not an array the field stays null rather than empty;
        // toJson then writes an empty array, so both cases serialise as [].
        JSONArray jsonArray = jsonObject.optJSONArray("resolutionList");
        if (jsonArray != null) {
            deviceStreamScopeItemInner.resolutionList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element adds null to the list, which toJson later skips.
                deviceStreamScopeItemInner.resolutionList.add(DeviceStreamScopeItemInnerResolution.parse(jsonArray.optJSONObject(i)));
            }
        }
        return deviceStreamScopeItemInner;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resolutionCnt", resolutionCnt);
            jsonObject.put("encodeType", encodeType);
            JSONArray jsonArray = new JSONArray();
            // Without this check a list left null by parse would throw here; the catch below would
            // not cover that.
            if (resolutionList != null)
                for (DeviceStreamScopeItemInnerResolution deviceStreamScopeItemInnerResolution : resolutionList)
                    if (deviceStreamScopeItemInnerResolution != null)
                        jsonArray.put(deviceStreamScopeItemInnerResolution.toJson());
            jsonObject.put("resolutionList", jsonArray);
        } catch (JSONException e) {
            // do nothing
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "DeviceStreamScopeItemInner{" +
                "resolutionCnt=" + resolutionCnt +
                ", encodeType=" + encodeType +
                ", resolutionList=" + resolutionList +
                '}';
    }
}
