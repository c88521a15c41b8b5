/*
 * Holds the NVR's current resolution string together with the list of resolutions it offers. parse
 * returns null for a null object and otherwise fills a new instance through the base
 * parseJsonValue. The getters and setters store and return the values unchanged.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import org.json.JSONObject;

public class NvrResolutionInfo extends BaseDeviceLocalInfo {
    private String resolution;

    private String[] resolutionList;



    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String[] getResolutionList() {
        return resolutionList;
    }

    public void setResolutionList(String[] resolutionList) {
        this.resolutionList = resolutionList;
    }

    public static NvrResolutionInfo parse(JSONObject jsonObject) {
        if(jsonObject == null) return null;
        NvrResolutionInfo info = new NvrResolutionInfo();
        parseJsonValue(info, jsonObject, null);
        return info;
    }
}
