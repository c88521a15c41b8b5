/*
 * Audio attribute settings of a device, read from the object under a "property" key and written
 * back in the same nested shape, wrapped in a one-element JSONArray. The rule string supplies the
 * group key and the field names, so BaseDeviceLocalInfo.toJson writes these five fields under
 * "property".
 */
package com.fenlenia.lsplat.work.data.model;

import com.talroria.appbaselib.log.KLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceAudioAttrInfo extends BaseDeviceLocalInfo {

    private int encodeType;
    private String[] encodeTypeList;
    private int sampleRate;
    private int bitWidth;
    private int soundMode;

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public String[] getEncodeTypeList() {
        return encodeTypeList;
    }

    public void setEncodeTypeList(String[] encodeTypeList) {
        this.encodeTypeList = encodeTypeList;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getBitWidth() {
        return bitWidth;
    }

    public void setBitWidth(int bitWidth) {
        this.bitWidth = bitWidth;
    }

    public int getSoundMode() {
        return soundMode;
    }

    public void setSoundMode(int soundMode) {
        this.soundMode = soundMode;
    }


    public static DeviceAudioAttrInfo parse(JSONObject object) {
        // A missing "property" key gives null. A "property" value that is not an object gives an
        // instance with default field values.
        if (object == null || !object.has("property")) {
            return null;
        }
        DeviceAudioAttrInfo info = new DeviceAudioAttrInfo();
        BaseDeviceLocalInfo.parseJsonValue(info, object.optJSONObject("property"), null);
        KLog.d("debug DeviceAudioAttrInfo value = %s", info);
        return info;
    }

    @Override
    public JSONArray toJson() {
        // With encodeType 17 and sampleRate 8000 the result is
        // [{"property":{"encodeType":17,...,"sampleRate":8000,...}}].
        Object infoJson = super.toJson();
        JSONArray infoListJson = new JSONArray();
        infoListJson.put(infoJson);
        return infoListJson;
    }

    @Override
    public String toString() {
        return "DeviceAudioAttrInfo{" +
                "encodeType=" + encodeType +
                ", encodeTypeList=" + Arrays.toString(encodeTypeList) +
                ", sampleRate=" + sampleRate +
                ", bitWidth=" + bitWidth +
                ", soundMode=" + soundMode +
                '}';
    }

    @Override
    public String toJsonRuleString() {
        // Only the key names matter: parseRule2Map reads the names under "property" and ignores
        // the sample values.
        return "{\"property\": {\"encodeType\": 17,\"encodeTypeList\": [\"G711A\",\"G711U\",\"AAC\"],\"sampleRate\": 0,\"bitWidth\": 0,\"soundMode\": 0}}";
    }
}
