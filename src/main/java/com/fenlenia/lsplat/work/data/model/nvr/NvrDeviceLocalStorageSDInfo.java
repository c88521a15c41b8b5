/*
 * Holds the list of disks reported by an NVR device. parse turns each entry of the "diskInfo"
 * array into a DiskInfoItem, whose fields are filled by BaseDeviceLocalInfo.parseJsonValue. toJson
 * writes the list back under the same key. A missing "diskInfo" key leaves the list null. A
 * present key always yields a list, which is empty when the value is not an array.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.IJsonParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NvrDeviceLocalStorageSDInfo implements IJsonParam {

    /**
     * Null until parse meets a "diskInfo" key, and toJson depends on that to choose its return
     * type.
     */
    private List<DiskInfoItem> diskInfoList;

    public List<DiskInfoItem> getDiskInfoList() {
        return diskInfoList;
    }

    public static NvrDeviceLocalStorageSDInfo parse(final JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        NvrDeviceLocalStorageSDInfo sdInfo = new NvrDeviceLocalStorageSDInfo();
        if (jsonObject.has("diskInfo")) {
            JSONArray diskInfos = jsonObject.optJSONArray("diskInfo");
            // The list is created before the array check, so "diskInfo" with a non-array value
            // gives an empty list, not null.
            sdInfo.diskInfoList = new ArrayList<>();
            if (diskInfos != null) {
                for (int i = 0; i < diskInfos.length(); i++) {
                    final JSONObject jsonItem = diskInfos.optJSONObject(i);
                    // An entry that is not an object reaches DiskInfoItem.parse as null and is
                    // stored as a null item, keeping list positions aligned with the array.
                    final DiskInfoItem diskInfoItem = DiskInfoItem.parse(jsonItem);
                    sdInfo.diskInfoList.add(diskInfoItem);
                }
            }
        }
        return sdInfo;
    }

    /**
     * Returns a JSONObject when a list exists. Otherwise it returns a String, so callers must
     * check the type.
     */
    @Override
    public Object toJson() {
        if (null != diskInfoList) {
            JSONObject json = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (DiskInfoItem item : diskInfoList) {
                    // Any exception in this block, including one from an item's toJson, is
                    // swallowed, and the object can come back without the "diskInfo" key.
                    array.put(item.toJson());
                }
                json.put("diskInfo", array);
            } catch (Exception e) {
            }
            return json;
        }
        return "";
    }

    /**
     * One disk's record. Its fields are set only by parseJsonValue or the setters. Its toJson
     * comes from the superclass, because none is declared here.
     */
    public static class DiskInfoItem extends BaseDeviceLocalInfo {
        private int diskNo;
        private String deviceModel;
        private int diskStatus;
        /**
         * Capability and freesSapce are kept as strings exactly as received, not as numbers.
         */
        private String capability;
        private String freesSapce;
        private int devType;
        private int temperature;

        public int getDiskNo() {
            return diskNo;
        }

        public void setDiskNo(int diskNo) {
            this.diskNo = diskNo;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public int getDiskStatus() {
            return diskStatus;
        }

        public void setDiskStatus(int diskStatus) {
            this.diskStatus = diskStatus;
        }

        public String getCapability() {
            return capability;
        }

        public void setCapability(String capability) {
            this.capability = capability;
        }

        public String getFreesSapce() {
            return freesSapce;
        }

        public void setFreesSapce(String freesSapce) {
            this.freesSapce = freesSapce;
        }

        public int getDevType() {
            return devType;
        }

        public void setDevType(int devType) {
            this.devType = devType;
        }

        public int getTemperature() {
            return temperature;
        }

        public void setTemperature(int temperature) {
            this.temperature = temperature;
        }

        public static DiskInfoItem parse(final JSONObject jsonObject) {
            if (null == jsonObject) {
                return null;
            }
            final DiskInfoItem item = new DiskInfoItem();
            parseJsonValue(item, jsonObject, null);
            return item;
        }

        @Override
        public String toString() {
            return "DiskInfoItem{" +
                    "diskNo=" + diskNo +
                    ", deviceModel='" + deviceModel + '\'' +
                    ", diskStatus=" + diskStatus +
                    ", capability='" + capability + '\'' +
                    ", freesSapce='" + freesSapce + '\'' +
                    ", devType=" + devType +
                    ", temperature=" + temperature +
                    '}';
        }
    }
}
