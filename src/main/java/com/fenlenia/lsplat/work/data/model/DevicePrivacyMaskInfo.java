/*
 * Holds a privacy-mask setting (enable flag, type, sensitivity, block values and mask areas) and
 * converts it to and from JSON. parse passes the whole object to the inherited parseJsonValue and
 * then builds the area list itself. toJson starts from the superclass output and adds "area".
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicePrivacyMaskInfo extends BaseDeviceLocalInfo {

    private boolean enable;
    private int type;
    private int sensitivity;

    private int [] block;
    /**
     * Null when the parsed JSON had no "area" array, in which case getArea returns null.
     */
    private List<DeviceEventAreaItem> areaItem;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int[] getBlock() {
        return block;
    }

    public void setBlock(int[] block) {
        this.block = block;
    }

    public List<DeviceEventAreaItem> getArea() {
        return areaItem;
    }

    public void setArea(List<DeviceEventAreaItem> areaItem) {
        this.areaItem = areaItem;
    }

    public static DevicePrivacyMaskInfo parse(JSONObject json){
        if(json == null){
            return null;
        }
        DevicePrivacyMaskInfo devicePrivacyMaskInfo = new DevicePrivacyMaskInfo();
        // Runs before the area loop. The area entries are then built from the "area" array by
        // DeviceEventAreaItem.parse, one per index.
        parseJsonValue(devicePrivacyMaskInfo,json,null);
        JSONArray jsonArray = json.optJSONArray("area");
        if(jsonArray!=null){
            devicePrivacyMaskInfo.areaItem= new ArrayList<>();
            for(int i = 0;i < jsonArray.length();i++){
                devicePrivacyMaskInfo.areaItem.add(DeviceEventAreaItem.parse(jsonArray.optJSONObject(i)));
            }
        }
        return devicePrivacyMaskInfo;
    }

    @Override
    public Object toJson() {
        // The superclass result is cast to JSONObject, so BaseDeviceLocalInfo.toJson must return
        // one, or this throws ClassCastException.
        JSONObject json = (JSONObject)super.toJson();
        try {
            JSONArray array = new JSONArray();
            if(this.areaItem!=null){
                for(DeviceEventAreaItem item : this.areaItem){
                    array.put(item.toJson());
                }
            }
            // "area" is always written, as [] when the list is null. Any exception from put is
            // swallowed, and the superclass keys are still returned.
            json.put("area",array);
        }catch (Exception e){}
        return json;
    }

    @Override
    public String toString() {
        return "DevicePrivacyMaskInfo{" +
                "enable=" + enable +
                ", type=" + type +
                ", sensitivity=" + sensitivity +
                ", block=" + Arrays.toString(block) +
                ", area=" + areaItem +
                '}';
    }

    @Override
    public String toJsonRuleString() {
        return "{\"enable\": false,\"type\": 0,\"sensitivity\": 0,\"block\": [0,0,0,0,0,0,0,0]}";
    }
}
