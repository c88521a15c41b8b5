/*
 * Holds cruise settings and their list of cruise presets, read from a device answer by parse and
 * written back by toJson. parse lets BaseDeviceLocalInfo.parseJsonValue fill the plain fields,
 * then builds the preset list itself and filters it. toJson writes back only the enable flag and
 * the presets, so the limits read from the device stay local.
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtzCruise extends BaseDeviceLocalInfo {

    private int enableCruise;
    private int cruiseMin;
    private int cruiseMax;
    private int cruisePresetMin;
    private int cruisePresetMax;
    private int cruisePresetNum;
    private List<PtzCruiseChild> cruisePresetList;

    public int getEnableCruise() {
        return enableCruise;
    }

    public void setEnableCruise(int enableCruise) {
        this.enableCruise = enableCruise;
    }

    public int getCruiseMin() {
        return cruiseMin;
    }

    public void setCruiseMin(int cruiseMin) {
        this.cruiseMin = cruiseMin;
    }

    public int getCruiseMax() {
        return cruiseMax;
    }

    public void setCruiseMax(int cruiseMax) {
        this.cruiseMax = cruiseMax;
    }

    public int getCruisePresetMin() {
        return cruisePresetMin;
    }

    public void setCruisePresetMin(int cruisePresetMin) {
        this.cruisePresetMin = cruisePresetMin;
    }

    public int getCruisePresetMax() {
        // Gives the larger of the maximum and the preset count; a device reporting max 8 and num
        // 16 gives 16.
        return Math.max(cruisePresetMax,cruisePresetNum);
    }

    public void setCruisePresetMax(int cruisePresetMax) {
        this.cruisePresetMax = cruisePresetMax;
    }

    public int getCruisePresetNum() {
        return cruisePresetNum;
    }

    public void setCruisePresetNum(int cruisePresetNum) {
        this.cruisePresetNum = cruisePresetNum;
    }

    public List<PtzCruiseChild> getCruisePresetList() {
        return cruisePresetList;
    }

    public void setCruisePresetList(List<PtzCruiseChild> cruisePresetList) {
        this.cruisePresetList = cruisePresetList;
    }

    /**
     * Min, max and count are left out of the JSON. The presets become an empty array when the list
     * is null.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enableCruise",enableCruise);
            JSONArray jsonArray = new JSONArray();
            if (cruisePresetList != null) {
                for (PtzCruiseChild item:cruisePresetList) {
                    jsonArray.put(item.toJson());
                }
            }
            jsonObject.put("cruisePresetList",jsonArray);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static PtzCruise parse(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        PtzCruise result = new PtzCruise();
        parseJsonValue(result,jsonObject,null);
        JSONArray array = jsonObject.optJSONArray("cruisePresetList");
        // The list is always replaced by a new one, so after parse it is never null and is empty
        // when cruisePresetList is absent.
        result.cruisePresetList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                PtzCruiseChild item = new PtzCruiseChild();
                parseJsonValue(item,array.optJSONObject(i),null);
                // An entry whose index, speed and dwell time are all 0 is dropped, and a single
                // non-zero value keeps it. For example {"presetIdx":0,"speed":5} stays, while
                // {"presetIdx":0} is dropped.
                if (item.getPresetIdx() != 0 || item.getSpeed() != 0 || item.getPresetDweelTime() != 0) {
                    result.cruisePresetList.add(item);
                }
            }
        }
        return result;
    }

    public static class PtzCruiseChild {
        private int presetIdx;
        private int speed;
        private int presetDweelTime;
        /**
         * A Boolean rather than a boolean, so a preset read without this key is also written
         * without it instead of as false.
         */
        private Boolean enablePreset;

        public int getPresetIdx() {
            return presetIdx;
        }

        public void setPresetIdx(int presetIdx) {
            this.presetIdx = presetIdx;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getPresetDweelTime() {
            return presetDweelTime;
        }

        public void setPresetDweelTime(int presetDweelTime) {
            this.presetDweelTime = presetDweelTime;
        }

        public Boolean getEnablePreset() {
            return enablePreset;
        }

        public void setEnablePreset(Boolean enablePreset) {
            this.enablePreset = enablePreset;
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("presetIdx",presetIdx);
                jsonObject.put("speed",speed);
                jsonObject.put("presetDweelTime",presetDweelTime);
                if (enablePreset != null) {
                    jsonObject.put("enablePreset",enablePreset);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

}
