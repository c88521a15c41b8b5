/*
 * Adapts the base device-configuration class to an IoT device that is addressed by an iotId and
 * exposes an alarm frequency level as a device property. Refreshes and the alarm setting go out as
 * property commands through AppWorkCore. Results come back through parse, which sends alarm-level
 * payloads to parseAlarmLevel and everything else to the base parser. The parsed level is kept in
 * SharePreferenceManager, and queryAttr reads it back from there. The timestamp written by setting
 * decides in refresh whether properties are queried before or after the base refresh.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.SharePreferenceManager;
import com.talroria.appbaselib.log.KLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IotNewConfigInfo extends BVNewConfigInfo{
    /**
     * Becomes true once any parsed payload has an AlarmFrequencyLevel key, and is never cleared;
     * isEnable depends on it.
     */
    private boolean hasAlarmFrequencyLevel = false;
    private String iotId;
    /**
     * Time in milliseconds of the last alarm-level write; 0 means none, so the first refresh
     * always queries after the base refresh.
     */
    private long lastUpdateAlarmFrequencyLevel = 0;

    public IotNewConfigInfo(String deviceId, boolean isPanorama, DeviceCapability capability) {
        // The device id is also used as the iotId; the base class gets zero and empty values for
        // the remaining fields.
        super(deviceId, 0, "", "", "", 0, isPanorama, capability);
        this.iotId = deviceId;
    }

    @Override
    public void refresh() {
        // Right after a setting change, request the properties before the base refresh instead of after it
        boolean needAlarmFrequence = true;
        // Either branch queries properties exactly once. For example, a setting at time t followed
        // by a refresh at t+400 ms gives 400 < 1000, so the query runs first.
        if(System.currentTimeMillis() - lastUpdateAlarmFrequencyLevel < 1000){
            needAlarmFrequence = false;
            getProperties();
        }
        super.refresh();
        if(needAlarmFrequence)
            getProperties();
    }

    @Override
    protected boolean pushImageEnable() {
        return false;
    }

    @Override
    protected void setPushImageStatus(boolean enable) {
    }


    @Override
    protected JSONObject addDeviceInfo(JSONObject params, boolean isP2pDevice){
        try {
            params.put("iotId", iotId);
        }catch (Exception e){

        }
        return  params;
    }

    @Override
    protected void getOldP2pDeviceInfo() {
    }

    private void getProperties() {
        JSONObject object = new JSONObject();
        try {
            object.put("iotId", iotId);
            object.put("properties", 1);
        } catch (JSONException e) {

        }
        // Command: query device properties
        AppWorkCore.getInstance().exec(100005,object.toString());
    }

    @Override
    public void parse(String result) {
        // Dispatch is a plain substring test, so any result that mentions the key anywhere takes
        // the alarm path and skips the base parser.
        if(result != null && result.contains("AlarmFrequencyLevel")){
            parseAlarmLevel(result);
        }else{
            super.parse(result);
        }
    }

    public void parseAlarmLevel(String result) {
        if (!TextUtils.isEmpty(result)) {
            // Expects the shape {"data":{"AlarmFrequencyLevel":{"value":n}}}; a missing data or
            // AlarmFrequencyLevel key leaves everything unchanged.
            com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(result);
            if (object.containsKey("data")) {
                try {
                    com.alibaba.fastjson.JSONObject dataObj = object.getJSONObject("data");
                    if (dataObj.containsKey("AlarmFrequencyLevel")) {
                        hasAlarmFrequencyLevel = true;
                        com.alibaba.fastjson.JSONObject alarmObj = dataObj.getJSONObject("AlarmFrequencyLevel");
                        if (alarmObj.containsKey("value")) {
                            final int alarmFrequencyLevel = alarmObj.getInteger("value");
                            // The stored preference is written only when the value differs from
                            // it.
                            if(alarmFrequencyLevel != SharePreferenceManager.getInstance().getAlarmFrequencyLevel()){
                                SharePreferenceManager.getInstance().setAlarmFrequencyLevel(alarmFrequencyLevel);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int isEnable(int id) {
        // 1073741836: alarm frequency level
        if(id == 1073741836){
            // When no alarm-level key has been parsed yet, the id falls through to the base class.
            if(hasAlarmFrequencyLevel){
                return 6;
            }
        }else if(id == 1073741841){
            return 6;
        }
        return super.isEnable(id);
    }

    @Override
    public void setting(int type, String value) {
        if(type == 1073741836){
            try {
                JSONObject params = new JSONObject();
                params.put("iotId",iotId);
                params.put("properties",1);
                params.put("AlarmFrequencyLevel",Integer.parseInt(value));
                // The timestamp is set before the command is sent, so a refresh within one second
                // queries properties first.
                lastUpdateAlarmFrequencyLevel = System.currentTimeMillis();
                KLog.d("debug AlarmFrequencyLevel params = %s",params.toString());
                // Command: set device properties
                AppWorkCore.getInstance().exec(100004,params.toString());
                // Returning here keeps the alarm level out of the base setting logic; every other
                // type goes to super.
                return;
            } catch (JSONException e) {

            }
        }
        super.setting(type, value);
    }

    @Override
    public String queryAttr(int type, String text) {
        if(type == 1073741836){
            // The text "1" asks for the selectable options, which are 2, 5 and 10; any other text
            // asks for the current value.
            if(TextUtils.equals(text,"1")){
                JSONArray array = new JSONArray();
                array.put(2);
                array.put(5);
                array.put(10);
                return array.toString();
            }
            final int index = SharePreferenceManager.getInstance().getAlarmFrequencyLevel();
            int[] frequncy = new int[]{2,5,10};
            try {
                // The stored level is an index: 1 gives "5". An index outside 0..2, such as 3,
                // throws and is returned unchanged as "3".
                return String.valueOf(frequncy[index]);
            }catch (Exception e){
                return String.valueOf(index);
            }
        }
        return super.queryAttr(type,text);
    }
}
