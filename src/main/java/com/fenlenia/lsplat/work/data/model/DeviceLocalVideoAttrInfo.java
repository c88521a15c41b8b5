/*
 * Holds a device's per-stream encode entries for local video and converts them to and from JSON.
 * parse builds the list from the "streamEncode" array. toJson writes the list back under the same
 * key. supportSize folds the list into a bit mask by list position.
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLocalVideoAttrInfo implements IJsonParam {

    /**
     * The bit values for list positions 0, 1 and 2. SUPPORT_LIST keeps them in that order, so list
     * index i maps to SUPPORT_LIST[i].
     */
    public static final int MAIN_STREAM = 0X01;
    public static final int SUB_STREAM = 0X02;
    public static final int THR_STREAM = 0X04;
    private static final int[] SUPPORT_LIST = new int[]{MAIN_STREAM, SUB_STREAM, THR_STREAM};


    private List<DeviceStreamInfo> streamEncode;

    public List<? extends DeviceStreamInfo> getStreamEncode() {
        return streamEncode;
    }

    public void setStreamEncode(List<DeviceStreamInfo> streamEncode) {
        this.streamEncode = streamEncode;
    }

    /**
     * Bit mask of the supported streams; a stream counts as supported when its isSupport value is 0.
     */
    public int supportSize() {
        int result = 0x00;
        if (null != streamEncode) {
            for (int i = 0; i < streamEncode.size(); i++) {
                if (streamEncode.get(i).getIsSupport() == 0) {
                    // Entries past the third index add nothing to the mask. Example: isSupport
                    // values 0, 1, 0 give 0x01 | 0x04 = 0x05. An empty or null list gives 0.
                    result |= i < SUPPORT_LIST.length ? SUPPORT_LIST[i] : 0x00;
                }
            }
        }
        return result;
    }

    public static DeviceLocalVideoAttrInfo parse(JSONObject json){
        if(json == null){
            return null;
        }
        DeviceLocalVideoAttrInfo deviceLocalVideoAttrInfo = new DeviceLocalVideoAttrInfo();
        // The list is created even when "streamEncode" is absent, so a parsed object has an empty
        // list rather than null.
        deviceLocalVideoAttrInfo.streamEncode = new ArrayList<>();
        JSONArray array = json.optJSONArray("streamEncode");
        if(array!=null){
            for(int i = 0;i < array.length(); i++){
                deviceLocalVideoAttrInfo.streamEncode.add(DeviceStreamInfo.parse(array.optJSONObject(i)));
            }
        }
        return deviceLocalVideoAttrInfo;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A null list leaves out the "streamEncode" key. A JSONException from put is swallowed,
        // and the object is returned without that key.
        if(this.streamEncode!=null){
            JSONArray array = new JSONArray();
            for(DeviceStreamInfo item : streamEncode){
                array.put(item.toJson());
            }
            try {
                json.put("streamEncode",array);
            }catch (JSONException e){}
        }
        return json;
    }


    @Override
    public String toString() {
        return "DeviceLocalVideoAttrInfo{" +
                "streamEncode=" + streamEncode +
                '}';
    }
}
