/*
 * Holds an NVR disk recording rule: an overlay mode, a delete mode and the list of delete modes
 * the device offers. parse returns null for null input and otherwise fills a new instance through
 * the base parseJsonValue. The getters and setters only read and write the fields.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import org.json.JSONObject;

public class NvrDiskRule extends BaseDeviceLocalInfo {
    private int overlayMode;

    private int deleteMode;

    // 覆盖模式范围
    private int[] deleteModeList;

    public int getOverlayMode() {
        return overlayMode;
    }

    public void setOverlayMode(int overlayMode) {
        this.overlayMode = overlayMode;
    }

    public int getDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(int deleteMode) {
        this.deleteMode = deleteMode;
    }

    public int[] getDeleteModeList() {
        return deleteModeList;
    }

    /**
     * The array is stored as passed in, so later changes the caller makes to it show through here.
     */
    public void setDeleteModeList(int[] deleteModeList) {
        this.deleteModeList = deleteModeList;
    }

    public static NvrDiskRule parse(JSONObject jsonObject) {
        if(jsonObject == null) return null;
        NvrDiskRule info = new NvrDiskRule();
        parseJsonValue(info, jsonObject, null);
        return info;
    }
}
