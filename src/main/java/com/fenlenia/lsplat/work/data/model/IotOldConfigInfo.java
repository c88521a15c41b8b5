/*
 * Caches one video device's configuration and turns menu actions into outgoing property commands
 * sent through AppWorkCore. refresh asks for the device properties, and parse reads the JSON
 * reply: it keeps the stream, audio, support and record-type objects on this instance and pushes
 * scalar values and raw property strings into SharePreferenceManager. queryAttr and querySubAttr
 * answer UI lookups as small JSON or plain strings, and they prefer values staged through setting
 * over parsed ones. Many setting codes only stage an edit, in the current* fields or directly on
 * audioProperty. A separate commit code then sends the edit: 1073741828 for video, 1073741829 for
 * audio, -2147483620 for day mode and -2147483618 for mirror. So the staging calls must come
 * before the commit, and clearCache throws away the staged fields.
 */
package com.fenlenia.lsplat.work.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenlenia.lsplat.work.data.AlarmTimeInfo;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.AudioProperty;
import com.fenlenia.lsplat.work.data.SharePreferenceManager;
import com.fenlenia.lsplat.work.data.SubStreamEncode;
import com.fenlenia.lsplat.work.data.SuportOperation;
import com.fenlenia.lsplat.work.data.ThirdStreamEncode;
import com.fenlenia.lsplat.work.data.VideoStreamEncode;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class IotOldConfigInfo implements IDeviceConfig {

    /**
     * Device identifier added to every outgoing command and passed to each SharePreferenceManager
     * callback.
     */
    private String iotId;
    /**
     * Parsed from the PropertySupport value. Its streamVideoSupport field decides whether the
     * third stream can be chosen or listed; while the field is null, choosing stream 2 falls back
     * to stream 0.
     */
    private SuportOperation suportOperation;
    private AudioProperty audioProperty;
    /**
     * Parsed stream objects, one per stream position (0 main, 1 sub, 2 third).
     * currentStreamTypePosition picks which one the queries read and saveVideoSetting writes. Each
     * stays null until parse sees its key.
     */
    private VideoStreamEncode mainStream;
    private ThirdStreamEncode thirdStream;
    private SubStreamEncode subStream;
    private int lastParseString = 0;
    private int currentStreamTypePosition = 0;               //当前视频流编号
    private int currentResolutionPosition = -1;              //当前分辨率编号  (-1未调用设置方法)
    private int currentRate = -1;                            //当前帧率数     (-1未调用设置方法)
    private int currentBitRate = -1;                         //当前码率值     (-1未调用设置方法)
    private int currentBitRateStatus = -1;                   //当前码率类型    (-1未调用设置方法)
    private int currentIFrameValue = -1;                     //当前i帧间隔     (-1未调用设置方法)
    private int currentCodeType = -1;                        //当前编码类型    (-1未调用设置方法)
    private int currentCodeTypePlusOpenStatus = -1;          //当前+开关状态   (-1未调用设置方法)
    /**
     * Filled from IpcVersion and then DeviceVersion; when a reply holds both, DeviceVersion wins
     * because it is read second.
     */
    private String version = "";
    private int[] areams = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//当前控制设备摄像头的移动侦测区域, array对应多个区域,value每一位对应区域格
    private int currentDayMode = -1;         //当前昼夜模式
    private int currentMirror = -1;          //当前镜像翻转
    private int currentAudioStatus = -1;     //麦克风开关状态
    /**
     * When true, several menus in isEnable and isSubMenuEnable are withheld, and the default alarm
     * schedule gets 8 empty slots per day instead of 6.
     */
    private boolean isChildDevice;
    private boolean isSupportCloudService;
    /**
     * Starts true and is only ever cleared, by a parse reply that lacks a MicSwitch key; it gates
     * the -2147483628 sub-menu.
     */
    private boolean isSupportMicSwitch = true;

    public IotOldConfigInfo(String iotId, boolean isSupportCloudService, boolean isChildDevice) {
        this.iotId = iotId;
        this.isSupportCloudService = isSupportCloudService;
        this.isChildDevice = isChildDevice;
    }

    /**
     * Record-type codes reported by the device in DeviceRecordTypes. It is replaced wholesale on
     * each parse and filters the record-mode choices offered by querySubAttr.
     */
    private final List<Integer> deviceSupportRecordTypeList = new ArrayList<>();

    /**
     * 判断一级功能菜单是否有效
     * @param deviceAttribute 设备字段标识（对应不同SDK）
     */
    @Override
    public int isEnable(int deviceAttribute) {
        // Falls back to 1 for any code not listed. Three groups are handled: codes that always
        // return 6, codes that return 6 only for non-child devices, and 1073741838, which returns
        // 6 only when cloud service is supported.
        int able = 1;

        switch (deviceAttribute) {
            case 1073741828:
            case 1073741829:
            case 1073741830:
            case 1073741831:
                return 6;
            case 1073741836:
            case 1073741837:
            case 1073741840:
            case 1073741841:
                if(!isChildDevice){
                    return 6;
                }
                break;
            case 1073741838:{
                if(isSupportCloudService){
                    able = 6;
                }
                break;
            }
        }

        return able;
    }

    /**
     * 判断二级功能菜单是否有效
     * @param deviceAttribute 设备字段标识（对应不同SDK）
     */
    @Override
    public int isSubMenuEnable(int deviceAttribute) {
        // Each listed code returns a fixed value, or returns one only when a condition holds;
        // every other path, including conditions that fail, ends in the final return 1. Some
        // conditions read the parsed audio data or the current encode state through querySubAttr,
        // so their answer can change after parse or setting.
        switch (deviceAttribute) {
            case -2147483596: {
                if (!isChildDevice) {
                    return 6;
                }
                break;
            }
            case -2147483608:
                return 6;

            case -2147483620:
                return 14;

            case -2147483618:{
                if (!isChildDevice){
                    return 14;
                }
                break;
            }
            case -2147483548:
                return 14;

            case -2147483556:
            case -2147483638:
            case -2147483635:
            case -2147483634:
            case -2147483637:
                return 6;

            // Offered only on the main stream, and only while the encode-type index from
            // querySubAttr is not "2". For example, with EncodingSupport1 "H264:H265" and H264
            // active the index is "0", so the menu shows.
            case -2147483636:
                if(currentStreamTypePosition == 0){
                    if(!TextUtils.equals("2",querySubAttr(-2147483637,"0"))){
                        return 6;
                    }
                }
                break;

            case -2147483585:
                return 6;

            case -2147483583:{
                if (!isChildDevice) {
                    return 6;
                }
                break;
            }
            case -2147483581:{
                return 22;
            }
            case -2147483553:
            case -2147483582:
            case -2147483633:
                return 6;

            // Both need the encode-type index to differ from "2" and the toggle read by
            // querySubAttr(-2147483636) to be exactly "0". If no stream object exists for the
            // current position, that toggle query returns "" and the menu falls back to 1.
            case -2147483631:
            case -2147483630:{
                if(!TextUtils.equals("2",querySubAttr(-2147483637,"0"))
                        && TextUtils.equals("0",querySubAttr(-2147483636,""))){
                    return 6;
                }
                break;
            }

            // Depends on parse: once a reply lacks MicSwitch, isSupportMicSwitch stays false and
            // this menu falls back to 1.
            case -2147483628:{
                if(isSupportMicSwitch){
                    return 6;
                }
                break;
            }

            case -2147483627:
            case -2147483625:
            case -2147483623:{
                if(audioProperty != null){
                    return 6;
                }
                break;
            }

            // Returns 6 when the input model lists several choices separated by ":", 2 for a
            // single choice, and 1 before any AudioProperty has been parsed. The -2147483624 case
            // below does the same with the output model.
            case -2147483626:{
                if (audioProperty != null) {
                    if (audioProperty.getAudioInputModel().contains(":")) {
                        return 6;
                    }else {
                        return 2;
                    }
                }
                break;
            }

            case -2147483624:{
                if (audioProperty != null) {
                    if (audioProperty.getAudioOutputModel().contains(":")) {
                        return 6;
                    }else {
                        return 2;
                    }
                }
                break;
            }
        }
        return 1;
    }

    @Override
    public void refresh() {
        // lastParseString is reset, then a request carrying iotId and properties=1 is passed to
        // exec under code 100005; the reply is expected to come back through parse.
        lastParseString = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("iotId", iotId);
            jsonObject.put("properties", 1);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100005, jsonObject.toString());
    }

    @Override
    public void parse(String value) {
        if(!TextUtils.isEmpty(value)){
            // The outer string is parsed before the try block, so malformed input throws out of
            // this method, while failures inside the data object are caught below.
            com.alibaba.fastjson.JSONObject jsonBase = JSON.parseObject(value);
            if(jsonBase.containsKey("data")){
                try{
                    // Every property is read the same way: the key holds an object whose "value"
                    // field carries the payload. Any exception, such as a missing value unboxed to
                    // int, skips all later keys and also skips downLoadOverCallback.
                    com.alibaba.fastjson.JSONObject jsonObject = jsonBase.getJSONObject("data");
                    if(jsonObject.containsKey("IpcVersion")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("IpcVersion");
                        if(jsonTemp.containsKey("value")){
                            version = jsonTemp.getString("value");
                        }
                    }
                    if(jsonObject.containsKey("DeviceVersion")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("DeviceVersion");
                        if(jsonTemp.containsKey("value")){
                            version = jsonTemp.getString("value");
                        }
                    }
                    if(jsonObject.containsKey("PropertySupport")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("PropertySupport");
                        if(jsonTemp.containsKey("value")){
                            // The support, stream and audio objects are parsed from the value
                            // string into typed fields here. The same keys are read again further
                            // down to hand the raw strings to SharePreferenceManager.
                            suportOperation = JSON.parseObject(jsonTemp.getString("value"),SuportOperation.class);
                        }
                    }
                    if(jsonObject.containsKey("MainStreamProperty")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("MainStreamProperty");
                        if(jsonTemp.containsKey("value")){
                            mainStream = JSON.parseObject(jsonTemp.getString("value"),VideoStreamEncode.class);
                        }
                    }
                    if(jsonObject.containsKey("SubStreamProperty")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("SubStreamProperty");
                        if(jsonTemp.containsKey("value")){
                            subStream = JSON.parseObject(jsonTemp.getString("value"), SubStreamEncode.class);
                        }
                    }
                    if(jsonObject.containsKey("ThirdStreamProperty")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("ThirdStreamProperty");
                        if(jsonTemp.containsKey("value")){
                            thirdStream = JSON.parseObject(jsonTemp.getString("value"),ThirdStreamEncode.class);
                        }
                    }
                    if(jsonObject.containsKey("AudioProperty")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("AudioProperty");
                        if(jsonTemp.containsKey("value")){
                            audioProperty = JSON.parseObject(jsonTemp.getString("value"),AudioProperty.class);
                        }
                    }
                    if(jsonObject.containsKey("DeviceRecordTypes")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("DeviceRecordTypes");
                        if(jsonTemp.containsKey("value")){
                            JSONArray valueArray = jsonTemp.getJSONArray("value");
                            // Cleared only when the key and its value are present, so a reply
                            // without DeviceRecordTypes keeps the previous list.
                            deviceSupportRecordTypeList.clear();
                            for(int i = 0; i < valueArray.size(); i++){
                                deviceSupportRecordTypeList.add(valueArray.getInteger(i));
                            }
                            SharePreferenceManager.getInstance().deviceAlarmAreaCallback("DeviceRecordTypes", iotId, valueArray.toArray());
                        }
                    }
                    // Second pass over the keys already parsed above; this time the unparsed value
                    // string is forwarded to deviceSupportCallback, tagged with its key name and
                    // iotId.
                    if(jsonObject.containsKey("IpcVersion")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("IpcVersion");
                        if(jsonTemp.containsKey("value")){
                            String object = jsonTemp.getString("value");
                            SharePreferenceManager.getInstance().deviceSupportCallback("IpcVersion",iotId,object);
                        }
                    }
                    if(jsonObject.containsKey("DeviceVersion")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("DeviceVersion");
                        if(jsonTemp.containsKey("value")){
                            String object = jsonTemp.getString("value");
                            SharePreferenceManager.getInstance().deviceSupportCallback("DeviceVersion",iotId,object);
                        }
                    }

                    if(jsonObject.containsKey("MainStreamProperty")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("MainStreamProperty");
                        if(jsonTemp.containsKey("value")){
                            String object = jsonTemp.getString("value");
                            SharePreferenceManager.getInstance().deviceSupportCallback("MainStreamProperty",iotId,object);
                        }
                    }

                    if(jsonObject.containsKey("SubStreamProperty")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("SubStreamProperty");
                        if(jsonTemp.containsKey("value")){
                            String object = jsonTemp.getString("value");
                            SharePreferenceManager.getInstance().deviceSupportCallback("SubStreamProperty",iotId,object);
                        }
                    }

                    if(jsonObject.containsKey("ThirdStreamProperty")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("ThirdStreamProperty");
                        if(jsonTemp.containsKey("value")){
                            String object = jsonTemp.getString("value");
                            SharePreferenceManager.getInstance().deviceSupportCallback("ThirdStreamProperty",iotId,object);
                        }
                    }
                    if(jsonObject.containsKey("AudioProperty")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("AudioProperty");
                        if(jsonTemp.containsKey("value")){
                            String object = jsonTemp.getString("value");
                            SharePreferenceManager.getInstance().deviceSupportCallback("AudioProperty",iotId,object);
                        }
                    }

                    // Scalar properties from here on are written to SharePreferenceManager only
                    // when they differ from the stored value, which avoids redundant writes on
                    // repeated refreshes.
                    if(jsonObject.containsKey("DayNightMode")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("DayNightMode");

                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            if(value1 != SharePreferenceManager.getInstance().getDayNightMode()){
                                SharePreferenceManager.getInstance().setDayNightMode(value1);
                            }
                        }
                    }

                    if(jsonObject.containsKey("AlarmNotifyPlan")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("AlarmNotifyPlan");
                        if(jsonTemp.containsKey("value")){
                            // The schedule is stored as the JSON text of the value array. Both the
                            // -2147483581 query and the setting read it back and group it by day
                            // of week.
                            SharePreferenceManager.getInstance().setAlarmTime(jsonTemp.getJSONArray("value").toJSONString());
                        }
                    }

                    if(jsonObject.containsKey("StreamVideoQuality")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("StreamVideoQuality");
                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            SharePreferenceManager.getInstance().setStreamVideoQuality("StreamVideoQuality",iotId,value1);
                        }
                    }

                    if(jsonObject.containsKey("ImageFlipState")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("ImageFlipState");
                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            if(value1 != SharePreferenceManager.getInstance().getImageFlip()){
                                SharePreferenceManager.getInstance().setImageFlip(value1);
                            }
                        }
                    }
                    if(jsonObject.containsKey("AlarmSwitch")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("AlarmSwitch");
                        if(jsonTemp.containsKey("value")){
                            boolean value1;
                            // Only 1 counts as on. The XOR then triggers the write only when the
                            // new boolean differs from the stored one.
                            if(jsonTemp.getInteger("value") == 1){
                                value1 = true;
                            }else {
                                value1 = false;
                            }

                            if(value1^SharePreferenceManager.getInstance().getAlarmSwitch()){
                                SharePreferenceManager.getInstance().setAlarmSwitch(value1);
                            }

                        }
                    }

                    if(jsonObject.containsKey("MotionDetectSensitivity")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("MotionDetectSensitivity");
                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            if(value1 != SharePreferenceManager.getInstance().getMotionDetectSensitivity()){
                                SharePreferenceManager.getInstance().setMotionDetectSensitivity(value1);
                            }
                        }
                    }

                    if(jsonObject.containsKey("VoiceDetectionSensitivity")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("VoiceDetectionSensitivity");
                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            if(value1 != SharePreferenceManager.getInstance().getVoiceDetectSensitivity()){
                                SharePreferenceManager.getInstance().setVoiceDetectSensitivity(value1);
                            }
                        }
                    }

                    if(jsonObject.containsKey("AlarmFrequencyLevel")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("AlarmFrequencyLevel");
                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            if(value1 != SharePreferenceManager.getInstance().getAlarmFrequencyLevel()){
                                SharePreferenceManager.getInstance().setAlarmFrequencyLevel(value1);
                            }
                        }
                    }

                    // Stored through the NVR-named setter, kept apart from the AlarmFrequencyLevel
                    // value handled just above.
                    if(jsonObject.containsKey("AlarmPushInterval")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("AlarmPushInterval");
                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            if(value1 != SharePreferenceManager.getInstance().getNVRAlarmFrequencyLevel()){
                                SharePreferenceManager.getInstance().setNVRAlarmFrequencyLevel(value1);
                            }
                        }
                    }


                    if(jsonObject.containsKey("StorageStatus")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("StorageStatus");
                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            if(value1 != SharePreferenceManager.getInstance().getStorageStatus()){
                                SharePreferenceManager.getInstance().setStorageStatus(value1);
                            }
                        }
                    }
                    if(jsonObject.containsKey("StorageTotalCapacity")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("StorageTotalCapacity");
                        if(jsonTemp.containsKey("value")){
                            // getFloatValue reads capacity as a float. The -1073741837 path of
                            // queryAttr later rounds it to two decimals.
                            float value1 = jsonTemp.getFloatValue("value");
                            if(value1 != SharePreferenceManager.getInstance().getStorageTotalCapacity()){
                                SharePreferenceManager.getInstance().setStorageTotalCapacity(value1);
                            }
                        }
                    }

                    if(jsonObject.containsKey("StorageRemainCapacity")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("StorageRemainCapacity");
                        if(jsonTemp.containsKey("value")){
                            float value1 = jsonTemp.getFloatValue("value");
                            if(value1 != SharePreferenceManager.getInstance().getStorageRemainingCapacity()){
                                SharePreferenceManager.getInstance().setStorageRemainingCapacity(value1);
                            }
                        }
                    }

                    if(jsonObject.containsKey("StorageRecordMode")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("StorageRecordMode");
                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            if(value1 != SharePreferenceManager.getInstance().getStorageRecordMode()){
                                SharePreferenceManager.getInstance().setStorageRecordMode(value1);
                            }
                        }
                    }

                    // Passed on as raw text, with no comparison against the stored value.
                    if(jsonObject.containsKey("DiskInfo")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("DiskInfo");
                        if(jsonTemp.containsKey("value")){
                            String value1 = jsonTemp.getString("value");
                            SharePreferenceManager.getInstance().setNvrStorage(value1);
                        }
                    }

                    if(jsonObject.containsKey("DevTimeZone")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("DevTimeZone");
                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            SharePreferenceManager.getInstance().deviceTimeZoonCallback("DevTimeZone",iotId,value1);
                        }
                    }
                    if(jsonObject.containsKey("PropertySupport")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("PropertySupport");
                        if(jsonTemp.containsKey("value")){
                            String value1 = jsonTemp.getString("value");
                            SharePreferenceManager.getInstance().deviceSupportCallback("PropertySupport",iotId,value1);
                        }
                    }

                    // Copies at most 18 entries, matching the 18 slots of areams. Missing trailing
                    // entries keep their previous values, and extra entries are ignored.
                    if(jsonObject.containsKey("AlarmArea")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("AlarmArea");
                        if(jsonTemp.containsKey("value")){
                            JSONArray valueArray = jsonTemp.getJSONArray("value");
                            for (int i = 0;i < valueArray.size() && i < 18;i++){
                                areams[i] = valueArray.getIntValue(i);
                            }
                        }
                    }

                    // A present MicSwitch is stored as a boolean (1 means on). When the key is
                    // absent, the else branch marks the mic switch as unsupported and reports "-1"
                    // through deviceSupportCallback.
                    if(jsonObject.containsKey("MicSwitch")){
                        com.alibaba.fastjson.JSONObject jsonTemp = jsonObject.getJSONObject("MicSwitch");
                        if(jsonTemp.containsKey("value")){
                            int value1 = jsonTemp.getInteger("value");
                            SharePreferenceManager.getInstance().setMicSwitch(value1 == 1);
                        }
                    }else {
                        isSupportMicSwitch = false;
                        SharePreferenceManager.getInstance().deviceSupportCallback("MicSwitch",iotId,"-1");
                    }

                    // Reached only when no exception occurred earlier in the block, so listeners
                    // waiting for the end of a download are not told about a failed parse.
                    SharePreferenceManager.getInstance().downLoadOverCallback();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setting(int deviceAttribute, String arg) {
        // Funnels every exception from settingIml into a stack trace. For example, a commit made
        // before the needed stream or audio object has been parsed fails here silently.
        try {
            settingIml(deviceAttribute,arg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cases either stage a value in a field (nothing sent), commit staged values, or send one
     * property at once via exec(100004). Sending cases put iotId and properties=1 next to the
     * property; Reboot and FormatStorageMedium send an identifier instead.
     */
    private void settingIml(int deviceAttribute, String arg){
        switch (deviceAttribute) {
            case 1073741836:{
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("iotId",iotId);
                    jsonObject.put("properties", 1);
                    // arg is sent as the parsed integer level. Non-numeric text throws
                    // NumberFormatException, which the JSONException catch does not cover, so it
                    // reaches setting().
                    jsonObject.put("AlarmFrequencyLevel", Integer.parseInt(arg));
                    AppWorkCore.getInstance().exec(100004,jsonObject.toString());
                }catch (JSONException e){}
                break;
            }
            // Audio commit: sends the complete AudioProperty, built from audioProperty, which the
            // -2147483627..-2147483623 cases have already changed in place. It throws if no
            // AudioProperty was parsed.
            case 1073741829: {
                Map<String, Object> map = new HashMap<>();
                // The map is freshly created, so every containsKey test is false and all eight
                // fields are always copied.
                if (!map.containsKey("AudioInputVolume")) {
                    map.put("AudioInputVolume", audioProperty.getAudioInputVolume());
                }
                if (!map.containsKey("AudioInputModel")) {
                    map.put("AudioInputModel", audioProperty.getAudioInputModel());
                }
                if (!map.containsKey("AudioOutputVolume")) {
                    map.put("AudioOutputVolume", audioProperty.getAudioOutputVolume());
                }
                if (!map.containsKey("CurrentAudioIn")) {
                    map.put("CurrentAudioIn", audioProperty.getCurrentAudioIn());
                }
                if (!map.containsKey("AudioEncode")) {
                    map.put("AudioEncode", audioProperty.getAudioEncode());
                }
                if (!map.containsKey("AudioOutputModel")) {
                    map.put("AudioOutputModel", audioProperty.getAudioOutputModel());
                }
                if (!map.containsKey("CurrentAudioOut")) {
                    map.put("CurrentAudioOut", audioProperty.getCurrentAudioOut());
                }
                if (!map.containsKey("AudioEncodeSupport")) {
                    map.put("AudioEncodeSupport", audioProperty.getAudioEncodeSupport());
                }
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();

                jsonObject.put("AudioProperty", map);

                // MicSwitch is sent only when staged by -2147483628; otherwise the device keeps
                // its current mic state.
                if (currentAudioStatus != -1) {
                    jsonObject.put("MicSwitch", currentAudioStatus);
                }

                jsonObject.put("iotId", iotId);
                jsonObject.put("properties", 1);
                AppWorkCore.getInstance().exec(100004, jsonObject.toString());
                break;
            }
            // Day-mode commit. It sends the value staged by -2147483608; with nothing staged (-1)
            // it re-reads the device via refresh instead of sending.
            case -2147483620:{
                if(currentDayMode >= 0){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("iotId",iotId);
                        jsonObject.put("properties",1);
                        jsonObject.put("DayNightMode",currentDayMode);
                        AppWorkCore.getInstance().exec(100004,jsonObject.toString());
                    }catch (JSONException e){

                    }
                }else {
                    refresh();
                }

                break;
            }
            // Mirror commit. It works like the day-mode commit, using the value staged by
            // -2147483596.
            case -2147483618:{
                if(currentMirror >= 0){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("iotId",iotId);
                        jsonObject.put("properties",1);
                        jsonObject.put("ImageFlipState",currentMirror);
                        AppWorkCore.getInstance().exec(100004,jsonObject.toString());
                    }catch (JSONException e){

                    }
                }else {
                    refresh();
                }
                break;
            }
            // Stages only; non-numeric arg leaves the previous staged value unchanged. Nothing
            // reaches the device until -2147483618 runs.
            case -2147483596:{
                try {
                    currentMirror = Integer.parseInt(arg);
                }catch (Exception e){
                }
                break;
            }
            case -2147483608:{
                try {
                    currentDayMode = Integer.parseInt(arg);
                }catch (Exception e){

                }
                break;
            }
            // Sends the record mode straight away as the parsed integer, with no staging or range
            // check.
            case -2147483548:{
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("iotId",iotId);
                    jsonObject.put("properties",1);
                    jsonObject.put("StorageRecordMode",Integer.parseInt(arg));
                    AppWorkCore.getInstance().exec(100004,jsonObject.toString());
                }catch (JSONException e){}
                break;
            }
            // Accepted with no effect.
            case 1073741841:{
                break;
            }
            // Video commit for the stream chosen by currentStreamTypePosition; see
            // saveVideoSetting for how the staged fields are merged.
            case 1073741828:{
                saveVideoSetting();
                break;
            }
            // Sends an action by identifier instead of a properties payload, so properties=1 is
            // left out here.
            case 1073741840:{
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("iotId", iotId);
                    jsonObject.put("identifier", "Reboot");
                    AppWorkCore.getInstance().exec(100004, jsonObject.toString());
                }catch (JSONException e){}
                break;
            }
            case 1073741839:{
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("iotId", iotId);
                    jsonObject.put("properties",1);
                    jsonObject.put("RestoreFactory",1);
                    AppWorkCore.getInstance().exec(100004, jsonObject.toString());
                }catch (JSONException e){}
                break;
            }

            case -2147483582:{
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("iotId",iotId);
                    jsonObject.put("properties",1);
                    // The UI value is halved and rounded up before sending, and the query doubles
                    // it back. For example, arg "7" gives ceil(3.5)=4.0, sent as a double, and
                    // reads back as 8.
                    jsonObject.put("MotionDetectSensitivity",Math.ceil(Double.parseDouble(arg)/2));
                    AppWorkCore.getInstance().exec(100004,jsonObject.toString());
                }catch (JSONException e){}
                break;
            }


            case -2147483585:{
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("iotId",iotId);
                    jsonObject.put("properties",1);
                    // Only the exact string "1" switches the alarm on; anything else, including
                    // null, sends 0.
                    jsonObject.put("AlarmSwitch", TextUtils.equals("1", arg) ? 1 : 0);
                    AppWorkCore.getInstance().exec(100004, jsonObject.toString());
                }catch (JSONException e){}
                break;
            }


            // Selects which stream later video stagings and queries refer to. Position 2 needs
            // suportOperation: without it the position becomes 0, and if third-stream support is 0
            // the method returns before changing anything, so the staged fields survive.
            case -2147483638:{
                try {
                    int resolution = Integer.parseInt(arg);
                    if(resolution==2){
                        if(suportOperation!=null){
                            if(suportOperation.streamVideoSupport==0)
                                return;
                            else
                                currentStreamTypePosition = resolution;
                        }else
                            currentStreamTypePosition = 0;
                    }else
                        currentStreamTypePosition = resolution;
                    // All staged video values are cleared on a stream switch because they were
                    // chosen for the previous stream's lists; otherwise they would be applied to
                    // the new one.
                    currentResolutionPosition = -1;
                    currentRate = -1;
                    currentCodeType = -1;
                    currentCodeTypePlusOpenStatus = -1;
                    currentBitRateStatus = -1;
                    currentBitRate = -1;
                    currentIFrameValue = -1;
                }catch (Exception e){

                }
                break;
            }
            // Stores an index into the stream's encoding support list, not an encoding code. The
            // smart-encode toggle is cleared because its menu depends on the encode type.
            case -2147483637:{
                try {
                    currentCodeType = Integer.parseInt(arg);
                    currentCodeTypePlusOpenStatus = -1;
                }catch (Exception e){

                }
                break;
            }
            case -2147483636:{
                // Only "1" stages on; any other arg stages 0.
                currentCodeTypePlusOpenStatus = TextUtils.equals("1",arg)?1:0;
                break;
            }
            // Index into the current stream's resolution support list. saveVideoSetting turns it
            // back into the resolution text.
            case -2147483635:{
                try {
                    currentResolutionPosition = Integer.parseInt(arg);
                }catch (Exception e){

                }
                break;
            }
            case -2147483634:{
                try {
                    currentRate = Integer.parseInt(arg);
                }catch (Exception e){

                }
                break;
            }
            case -2147483553:{
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("iotId",iotId);
                    jsonObject.put("identifier","FormatStorageMedium");
                    AppWorkCore.getInstance().exec(100004,jsonObject.toString());
                }catch (JSONException e){

                }
                break;
            }
            // Accepted only between 32 and 16*1024 = 16384; values outside that range, like
            // non-numbers, are dropped without feedback.
            case -2147483633:{
                try {
                    int resolution = Integer.parseInt(arg);
                    if(resolution >= 32 && resolution <= (16*1024))
                        currentBitRate = resolution;
                }catch (Exception e){

                }
                break;
            }
            case -2147483631:{
                try {
                    currentBitRateStatus = Integer.parseInt(arg);
                }catch (Exception e){

                }
                break;
            }
            // I-frame interval is accepted from 0 to 400 inclusive.
            case -2147483630:{
                try {
                    int resolution = Integer.parseInt(arg);
                    if(resolution >= 0 && resolution <= 400)
                        currentIFrameValue = resolution;
                }catch (Exception e){

                }
                break;
            }
            case -2147483628:{
                // Stages the mic switch for the audio commit. "1" means on and anything else off,
                // so the query reflects it before the commit.
                currentAudioStatus = TextUtils.equals(arg,"1")?1:0;
                break;
            }
            // Changes audioProperty itself rather than a staged field, so clearCache does not undo
            // it; only a later parse replaces it. The argument is a position in the ":"-separated
            // support list, e.g. support "X:Y" with arg "1" sets the encode to "Y".
            case -2147483627:{
                if(audioProperty != null){
                    try {
                        int position = Integer.parseInt(arg);
                        String[] encodes = audioProperty.AudioEncodeSupport.split(":");
                        if(encodes != null && position >= 0 && position < encodes.length){
                            String encode = encodes[position];
                            if(!TextUtils.isEmpty(encode)){
                                audioProperty.setAudioEncode(encode);
                            }
                        }
                    }catch (Exception e){

                    }
                }
                break;
            }
            case -2147483626:{
                if(audioProperty != null){
                    try {
                        audioProperty.setCurrentAudioIn(Integer.parseInt(arg));
                    }catch (Exception e){

                    }
                }
                break;
            }
            // Volumes outside 0..100 are ignored. The -2147483623 case applies the same rule to
            // the output volume.
            case -2147483625:{
                if(audioProperty != null){
                    try {
                        int volume = Integer.parseInt(arg);
                        if(volume >= 0 && volume <= 100)
                            audioProperty.setAudioInputVolume(volume);
                    }catch (Exception e){

                    }
                }
                break;
            }
            case -2147483624:{
                if(audioProperty != null){
                    try {
                        audioProperty.setCurrentAudioOut(Integer.parseInt(arg));
                    }catch (Exception e){

                    }
                }
                break;
            }
            case -2147483623:{
                if(audioProperty != null){
                    try {
                        int volume = Integer.parseInt(arg);
                        if(volume >= 0 && volume <= 100)
                            audioProperty.setAudioOutputVolume(volume);
                    }catch (Exception e){

                    }
                }
                break;
            }
            // Applies one day's schedule edit. Each slot that differs from the stored plan is sent
            // as its own single-entry AlarmNotifyPlan command, and the stored entry is updated in
            // place.
            case -2147483581:{
                KLog.d("debug old set motion time data = %s",arg);
                // Stored plans are grouped by dayOfWeek so the incoming slots can be matched by
                // position to that day's existing entries, which supply the plan number and type.
                List<AlarmTimeInfo> alarmTimes = JSON.parseArray(SharePreferenceManager.getInstance().getAlarmTimes(), AlarmTimeInfo.class);
                Map<Integer, List<AlarmTimeInfo>> map = new HashMap<>();
                if(alarmTimes != null && alarmTimes.size() > 0){
                    for(AlarmTimeInfo alarmTime : alarmTimes){
                        int day = alarmTime.getDayOfWeek();
                        if(map.get(day) == null){
                            map.put(day,new ArrayList<>());
                        }
                        List<AlarmTimeInfo> timeList = map.get(day);
                        if (timeList != null) {
                            timeList.add(alarmTime);
                        }
                    }
                }
                SimpleDateFormat md = new SimpleDateFormat("HH:mm");
                try {
                    JSONObject jsonOb = new JSONObject(arg);
                    // arg carries a "week" field and a "data" array of [start, end] pairs. week w
                    // maps to dayOfWeek w-1, and 0 wraps to 6, the same ordering that the query's
                    // weeks array produces, so a position read from the query can be passed back
                    // unchanged.
                    int day = jsonOb.optInt("week")-1;
                    day = day < 0 ? 6 : day;
                    List<AlarmTimeInfo> list = map.get(day);
                    org.json.JSONArray timeArray = jsonOb.optJSONArray("data");
                    for (int i = 0 ;i < timeArray.length();i++){//8:00-16:00
                        // Assumes the day already has at least as many stored entries as incoming
                        // pairs. A missing day or a short list throws, and the catch below stops
                        // the remaining slots.
                        AlarmTimeInfo info = list.get(i);
                        org.json.JSONArray array = timeArray.optJSONArray(i);
                        String startTime = array.optString(0);//8:00
                        String endTime = array.optString(1);//16:00
                        // With the formatter pinned to GMT, an "HH:mm" text parses onto the epoch
                        // day, so seconds are simply time of day. For example, "08:00" becomes
                        // 28800, which getTime turns back into "08:00".
                        md.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                        Date start = md.parse(startTime);
                        Date end = md.parse(endTime);
                        String startTimes = String.valueOf(start.getTime() / 1000);
                        String endTimes = String.valueOf(end.getTime() / 1000);
                        // The texts are compared against getTime's zero-padded form; a slot is
                        // sent when either its start or its end differs.
                        if (! TextUtils.equals(startTime,getTime(info.getBeginTime())) || !TextUtils.equals(endTime,getTime(info.getEndTime()))){
                            AlarmTimeInfo timeInfo = new AlarmTimeInfo(info.getPlanNum(),info.getPlanType(),info.getDayOfWeek(),startTimes,endTimes);
                            info.setBeginTime(startTimes);
                            info.setEndTime(endTimes);
                            List<AlarmTimeInfo> list1 = new ArrayList<>();
                            list1.add(timeInfo);
                            Map<String, Object> jsons = new HashMap<>();
                            jsons.put("AlarmNotifyPlan", list1);
                            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject(jsons);
                            KLog.d("debug old set motion time param = %s",jsonObject.toString());
                            jsonObject.put("properties", 1);
                            jsonObject.put("iotId", iotId);
                            AppWorkCore.getInstance().exec(100004, jsonObject.toString());
                        }
                    }
                }catch (Exception e){

                }
                break;
            }
            // arg is a JSON array of integers. It is sent whole as AlarmArea without updating
            // areams, so the -2147483583 query shows the old grid until the next parse.
            case -2147483583:{
                Map<String, Object> json = new HashMap<>();
                try {
                    org.json.JSONArray jsonArray = new org.json.JSONArray(arg);
                    int[] alarmAreas = new int[jsonArray.length()];
                    for(int i = 0;i < jsonArray.length();i++){
                        alarmAreas[i] = jsonArray.optInt(i);
                    }
                    json.put("AlarmArea",alarmAreas);
                    com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject(json);
                    jsonObject.put("properties",1);
                    jsonObject.put("iotId",iotId);
                    AppWorkCore.getInstance().exec(100004,jsonObject.toString());
                }catch (JSONException e){

                }
                break;
            }
        }
    }


    @Override
    public String queryAttr(int deviceAttribute, String arg) {
        try{
            return queryAttrIml(deviceAttribute,arg);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unhandled codes, and handled cases that set nothing, return "".
     */
    private String queryAttrIml(int deviceAttribute, String arg){
        String result = "";
        switch (deviceAttribute) {
            case 1073741836:{
                // arg "1" asks for the choice list [2,5,10]; any other arg asks for the current
                // value, which uses the stored level as an index into that list.
                if(TextUtils.equals(arg,"1")){
                    org.json.JSONArray array = new org.json.JSONArray();
                    array.put(2);
                    array.put(5);
                    array.put(10);
                    return array.toString();
                }
                int alarmLevel = SharePreferenceManager.getInstance().getAlarmFrequencyLevel();
                try{
                    int[] levels = new int[]{2,5,10};
                    // For example, level 1 returns "5". An index outside 0..2 throws and the raw
                    // level is returned instead, e.g. level 7 gives "7".
                    return String.valueOf(levels[alarmLevel]);
                }catch (Exception e){
                    return String.valueOf(alarmLevel);
                }
            }
            case 1073741841:{
                // The version is returned only for an empty or null arg.
                if(TextUtils.isEmpty(arg)){
                    result = version;
                }
                break;
            }
            case 1073741835:{
                break;
            }
            case 1073741837:{
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The storage status indexes these resource names, and the JSON carries the
                    // resource id found by getIdentifier, not the text. A status outside 0..4 uses
                    // the unknown-state name.
                    String[] sdStatusArray = new String[]{"sdcard_enable", "sdcard_not_enable", "sdcard_formating", "sdcard_no_format", "sdcard_exception"};
                    int status = SharePreferenceManager.getInstance().getStorageStatus();
                    int sdStatus;
                    if (status < 0 || status >= sdStatusArray.length) {
                        sdStatus = getStringRes("ipc_setting_sd_unknow");
                    } else {
                        sdStatus = getStringRes(sdStatusArray[status]);
                    }
                    jsonObject.put("tfCardStat", sdStatus);
                    // Disabled only when status is 1; every other status, unknown ones included,
                    // reports enabled.
                    jsonObject.put("tfCardStatEnable", !(status == 1));
                    // Capacities are rounded to two decimals through an integer, e.g. 12.345 × 100
                    // = 1234.5, rounded to 1235, then 12.35.
                    int useMem = Math.round(SharePreferenceManager.getInstance().getStorageRemainingCapacity() * 100);
                    jsonObject.put("tfCardAvlCap", (double)(useMem) / 100.0D);
                    int totalMem = Math.round(SharePreferenceManager.getInstance().getStorageTotalCapacity() * 100);
                    jsonObject.put("tfCardTotalCap", (double)(totalMem) / 100.0D);
                    result = jsonObject.toString();
                }catch (Exception e){

                }
                break;
            }
        }
        return result;
    }


    /**
     * Looks up a string resource id by name in the app package. getIdentifier returns 0 when the
     * name is not found.
     */
    private int getStringRes(String name){
        Context context = AppCoreIml.getInstance().getCtx();
        return context.getResources().getIdentifier(name,"string",context.getPackageName());
    }

    @Override
    public String querySubAttr(int deviceAttribute, String arg) {

        try{
            return querySubAttrIml(deviceAttribute,arg);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Most cases follow one rule: a staged current* value (not -1) wins, otherwise the value comes
     * from the parsed object for currentStreamTypePosition, otherwise "". List-type answers use
     * valueArray as {"current":…, "array":[…]} and ranges use valueLimit.
     */
    private String querySubAttrIml(int deviceAttribute,String arg){
        switch (deviceAttribute){
            case -2147483596:{
                try {
                    // A staged mirror value of 0 or more is reported; while nothing is staged
                    // (-1), the stored value is shown.
                    return valueArray(new int[]{0,1,2,3},currentMirror < 0?SharePreferenceManager.getInstance().getImageFlip():currentMirror);
                }catch (Exception e){
                    return "";
                }
            }
            case -2147483608:{
                try {
                    return valueArray(new int[]{0,1,2,3},currentDayMode < 0?SharePreferenceManager.getInstance().getDayNightMode():currentDayMode);
                }catch (Exception e){
                    return "";
                }
            }
            // Builds the record-mode choices: the first resource string is always offered, and
            // each later one only if the device reported the matching code from modeArrays. For
            // example, reported codes [1,4] offer entries 0, 1 and 3.
            case -2147483548:{
                try {
                    int recordModeRes = AppCoreIml.getInstance().getCtx().getResources().getIdentifier("StorageRecordMode", "array", AppCoreIml.getInstance().getCtx().getPackageName());
                    String[] modeResult = AppCoreIml.getInstance().getCtx().getResources().getStringArray(recordModeRes);
                    int[] modeArrays = new int[]{0,1,2,4,8,16};
                    // Sized one larger than the reported list for the always-present first entry.
                    String[] result = new String[deviceSupportRecordTypeList.size() + 1];
                    result[0] = modeResult[0];
                    int index = 1;
                    for(int i = 1;i < modeResult.length;i++){
                        if(deviceSupportRecordTypeList.contains(modeArrays[i])){
                            result[index] = modeResult[i];
                            index += 1;
                        }
                    }

                    // current is looked up in the unfiltered resource array at the position of the
                    // stored mode code in modeArrays, not in the filtered list. A position outside
                    // the resource array throws and yields "".
                    int storedMode = SharePreferenceManager.getInstance().getStorageRecordMode();
                    int modeIndex = storedMode;
                    for(int i = 0;i < modeArrays.length;i++){
                        if(modeArrays[i] == storedMode){
                            modeIndex = i;
                            break;
                        }
                    }
                    return valueArray(result,modeResult[modeIndex]);
                }catch (Exception e){
                    return "";
                }
            }
            // Bit rate, bitrate type and smart-encode below follow the same order: staged value
            // first, then the current stream's parsed field, else "".
            case -2147483630:{
                if(currentIFrameValue != -1){//用户设置过优先使用用户设置的
                    return String.valueOf(currentIFrameValue);
                }

                if(currentStreamTypePosition == 0 && mainStream != null){
                    return String.valueOf(mainStream.getIFrameInterval1());
                }

                if(currentStreamTypePosition == 1 && subStream!= null){
                    return String.valueOf(subStream.getIFrameInterval2());
                }

                if(currentStreamTypePosition == 2 && thirdStream != null){
                    return String.valueOf(thirdStream.getIFrameInterval3());
                }
                break;
            }
            case -2147483633:{
                if(currentBitRate != -1){
                    return String.valueOf(currentBitRate);
                }
                if(currentStreamTypePosition == 0 && mainStream != null){
                    return String.valueOf(mainStream.BitRate1);
                }

                if(currentStreamTypePosition == 1 && subStream!= null){
                    return String.valueOf(subStream.BitRate2);
                }

                if(currentStreamTypePosition == 2 && thirdStream != null){
                    return String.valueOf(thirdStream.BitRate3);
                }
                break;
            }
            case -2147483631:{
                int[] sort = {0,1};
                if(currentBitRateStatus != -1){
                    // The bitrate type is reported against the fixed choices [0,1].
                    return valueArray(sort,currentBitRateStatus);
                }
                if(currentStreamTypePosition == 0 && mainStream != null){
                    return valueArray(sort,mainStream.BitrateType1);
                }

                if(currentStreamTypePosition == 1 && subStream != null){
                    return valueArray(sort,subStream.BitrateType2);
                }

                if(currentStreamTypePosition == 2 && thirdStream != null){
                    return valueArray(sort,thirdStream.BitrateType3);
                }
                break;
            }
            case -2147483582:{
                int sensitivity = SharePreferenceManager.getInstance().getMotionDetectSensitivity();
                // Shows the stored sensitivity doubled, on a 0..10 scale; see the -2147483582
                // setting for the halving on the way back.
                return valueLimit(0,10,sensitivity*2);
            }
            case -2147483583:{
                // arg "0" asks for the grid size, 18 rows by 22 columns; any other arg asks for
                // the rows themselves, as 22-character bit strings.
                if(TextUtils.equals("0",arg)){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("row", 18);
                        jsonObject.put("column", 22);
                    } catch (JSONException e) {

                    }
                    return jsonObject.toString();
                }else {
                    org.json.JSONArray arrayResult = new org.json.JSONArray();
                    for(int i = 0;i < areams.length;i++){
                        // Each row integer becomes binary text cut to its lowest 22 bits or
                        // left-padded with zeros. For example, 5 becomes nineteen zeros followed
                        // by "101".
                        StringBuilder builder = new StringBuilder(Long.toBinaryString(areams[i]));
                        if(builder.length() > 22){
                            builder = new StringBuilder(builder.substring(builder.length() - 22));
                        }
                        if(builder.length() < 22){
                            while (builder.length()<22){
                                builder.insert(0,"0");
                            }
                        }
                        arrayResult.put(builder.toString());
                    }
                    return arrayResult.toString();
                }
            }
            case -2147483585:{
                return SharePreferenceManager.getInstance().getAlarmSwitch()?"1":"0";
            }
            case -2147483638:{
                // arg "0" returns the selected position. arg "1" returns a bit mask of the
                // selectable streams, where positions 0,1,2 map to bits 1,2,4.
                if(TextUtils.equals("0",arg)){
                    return String.valueOf(currentStreamTypePosition);
                }else if(TextUtils.equals("1",arg) && suportOperation!=null){
                    int[] streams = new int[]{1,2,4};//码流编号（0,1,2）转换为设置编号（1,2,4）
                    int number = 0;
                    // For example, with third-stream support 0 the loop stops before bit 4 and
                    // returns "3"; otherwise it returns "7". Without suportOperation the answer is
                    // "".
                    for(int i = 0;i < 3;i++){
                        if(streams[i]==4 && suportOperation.streamVideoSupport==0)
                            break;
                        number |= streams[i];
                    }
                    return String.valueOf(number);
                }else {
                    return "";
                }
            }
            case -2147483637:{
                // arg "0" returns an index into the current stream's encoding support list: the
                // staged index, or the position of the parsed encode code found through
                // getPosition. arg "1" returns that list as a JSON array.
                if(TextUtils.equals("0",arg)){
                    if(currentCodeType != -1){
                        return String.valueOf(currentCodeType);
                    }
                    if(currentStreamTypePosition == 0 && mainStream != null){
                        // For example, support "H264:H265" with encode code 3 maps 3 to "H265",
                        // found at index 1.
                        return String.valueOf(getPosition(Arrays.asList(mainStream.getEncodingSupport1().split(":")),mainStream.getVideoEncodingType1()));
                    }

                    if(currentStreamTypePosition == 1 && subStream != null){
                        return String.valueOf(getPosition(Arrays.asList(subStream.getEncodingSupport2().split(":")),subStream.getVideoEncodingType2()));
                    }

                    if(currentStreamTypePosition == 2 && thirdStream != null){
                        return String.valueOf(getPosition(Arrays.asList(thirdStream.getEncodingSupport3().split(":")),thirdStream.getVideoEncodingType3()));
                    }

                }else if(TextUtils.equals("1",arg)){
                    org.json.JSONArray jsonArray = new org.json.JSONArray();
                    if(currentStreamTypePosition == 0 && mainStream != null){
                        List<String> ddd = Arrays.asList(mainStream.getEncodingSupport1().split(":"));
                        for(String data : ddd){
                            jsonArray.put(data);
                        }
                    }
                    if(currentStreamTypePosition == 1 && subStream != null){
                        List<String> ddd = Arrays.asList(subStream.getEncodingSupport2().split(":"));
                        for(String data : ddd){
                            jsonArray.put(data);
                        }
                    }
                    if(currentStreamTypePosition == 2 && thirdStream != null){
                        List<String> ddd = Arrays.asList(thirdStream.getEncodingSupport3().split(":"));
                        for(String data : ddd){
                            jsonArray.put(data);
                        }
                    }

                    return jsonArray.toString();
                }
                break;
            }
            case -2147483636:{
                // The staged toggle wins; otherwise the parsed smart-encode flag of the current
                // stream gives "1" or "0".
                if(currentCodeTypePlusOpenStatus != -1){
                    return currentCodeTypePlusOpenStatus == 1?"1":"0";
                }
                if(currentStreamTypePosition == 0 && mainStream != null){
                    return mainStream.isSmartEncodeEnable1()?"1":"0";
                }

                if(currentStreamTypePosition == 1 && subStream!= null){
                    return subStream.isSmartEncodeEnable2()?"1":"0";
                }

                if(currentStreamTypePosition == 2 && thirdStream != null){
                    return thirdStream.isSmartEncodeEnable3()?"1":"0";
                }
                break;
            }
            case -2147483635:{
                // Same pattern for each stream: arg "0" gives the resolution index (staged, or the
                // parsed resolution's position in the support list, 0 when it is absent), and arg
                // "1" gives the support list as a JSON array.
                if(currentStreamTypePosition == 0 && mainStream != null){
                    if(TextUtils.equals("0",arg)){
                        if(currentResolutionPosition != -1){
                            return String.valueOf(currentResolutionPosition);
                        }
                        return String.valueOf(getPositionFromContent(mainStream.getResolution1(),Arrays.asList(mainStream.getResolutionSupport1().split(":"))));
                    }else if(TextUtils.equals("1",arg)){
                        org.json.JSONArray jsonArray = new org.json.JSONArray();
                        List<String> ddd = Arrays.asList(mainStream.getResolutionSupport1().split(":"));
                        for(String data : ddd){
                            jsonArray.put(data);
                        }
                        return jsonArray.toString();
                    }
                }

                if(currentStreamTypePosition == 1 && subStream != null){
                    if(TextUtils.equals("0",arg)){
                        if(currentResolutionPosition != -1){
                            return String.valueOf(currentResolutionPosition);
                        }
                        return String.valueOf(getPositionFromContent(subStream.getResolution2(),Arrays.asList(subStream.getResolutionSupport2().split(":"))));
                    }else if(TextUtils.equals("1",arg)){
                        org.json.JSONArray jsonArray = new org.json.JSONArray();
                        List<String> ddd = Arrays.asList(subStream.getResolutionSupport2().split(":"));
                        for(String data : ddd){
                            jsonArray.put(data);
                        }
                        return jsonArray.toString();
                    }
                }

                if(currentStreamTypePosition == 2 && thirdStream != null){
                    if(TextUtils.equals("0",arg)){
                        if(currentResolutionPosition != -1){
                            return String.valueOf(currentResolutionPosition);
                        }
                        return String.valueOf(getPositionFromContent(thirdStream.getResolution3(),Arrays.asList(thirdStream.getResolutionSupport3().split(":"))));
                    }else if(TextUtils.equals("1",arg)){
                        org.json.JSONArray jsonArray = new org.json.JSONArray();
                        List<String> ddd = Arrays.asList(thirdStream.getResolutionSupport3().split(":"));
                        for(String data : ddd){
                            jsonArray.put(data);
                        }
                        return jsonArray.toString();
                    }
                }
                break;
            }
            case -2147483634:{
                // arg "0" gives the staged or parsed current frame rate; arg "1" gives the
                // stream's maximum, which is never staged.
                if(currentStreamTypePosition == 0 && mainStream != null){
                    if(TextUtils.equals("0",arg)){
                        if(currentRate != -1){
                            return String.valueOf(currentRate);
                        }
                        return String.valueOf(mainStream.getCurrentFrameRate1());
                    }else if(TextUtils.equals("1",arg)){
                        return String.valueOf(mainStream.getMaxFrameRate1());
                    }
                }

                if(currentStreamTypePosition == 1 && subStream != null){
                    if(TextUtils.equals("0",arg)){
                        if(currentRate != -1){
                            return String.valueOf(currentRate);
                        }
                        return String.valueOf(subStream.getCurrentFrameRate2());
                    }else if(TextUtils.equals("1",arg)){
                        return String.valueOf(subStream.getMaxFrameRate2());
                    }
                }

                if(currentStreamTypePosition == 2 && thirdStream != null){
                    if(TextUtils.equals("0",arg)){
                        if(currentRate != -1){
                            return String.valueOf(currentRate);
                        }
                        return String.valueOf(thirdStream.getCurrentFrameRate3());
                    }else if(TextUtils.equals("1",arg)){
                        return String.valueOf(thirdStream.getMaxFrameRate3());
                    }
                }
                break;
            }
            // Returns seven day arrays of [start, end] "HH:mm" pairs. Output position 0 holds
            // dayOfWeek 6 and positions 1..6 hold days 0..5, so a position equals the "week" value
            // the setting expects.
            case -2147483581: {
                List<AlarmTimeInfo> jsons = JSON.parseArray(SharePreferenceManager.getInstance().getAlarmTimes(), AlarmTimeInfo.class);
                if(jsons != null && jsons.size() > 0){
                    org.json.JSONArray jsonArray = new org.json.JSONArray();
                    Map<Integer, List<AlarmTimeInfo>> map = new HashMap<>();
                    for(AlarmTimeInfo alarmTime : jsons){
                        int day = alarmTime.getDayOfWeek();
                        if(map.get(day) == null){
                            map.put(day,new ArrayList<>());
                        }
                        List<AlarmTimeInfo> timeList = map.get(day);
                        if (timeList != null) {
                            timeList.add(alarmTime);
                        }
                    }
                    int[] weeks = new int[]{6,0,1,2,3,4,5};
                    for(int index = 0;index < 7;index++){
                        int week = weeks[index];
                        org.json.JSONArray tempArray = new org.json.JSONArray();
                        // A day with no stored entries yields an empty array but keeps its slot,
                        // so the outer array always has 7 entries.
                        if (map.get(week) != null) {
                            for (AlarmTimeInfo info : map.get(week)) {
                                org.json.JSONArray tempJsonA = new org.json.JSONArray();
                                tempJsonA.put(getTime(info.getBeginTime()));
                                tempJsonA.put(getTime(info.getEndTime()));
                                tempArray.put(tempJsonA);
                            }
                        }

                        jsonArray.put(tempArray);
                    }

                    return jsonArray.toString();
                }else {
                    // With no stored plan, a default is built: every day gets 8 slots on a child
                    // device, 6 otherwise, each ["00:00","00:00"].
                    org.json.JSONArray jsonArray = new org.json.JSONArray();
                    for(int index = 0;index < 7;index++){
                        org.json.JSONArray timeArray = new org.json.JSONArray();
                        int max = isChildDevice?8:6;
                        for(int i = 0;i < max;i++){
                            org.json.JSONArray json = new org.json.JSONArray();
                            json.put(getTime("0"));
                            json.put(getTime("0"));
                            timeArray.put(json);
                        }
                        jsonArray.put(timeArray);
                    }
                    return jsonArray.toString();
                }
            }
            case -2147483628: {
                // A staged mic state wins over the stored switch, so the UI shows the edit before
                // the audio commit sends it.
                if(currentAudioStatus != -1){
                    return currentAudioStatus == 1?"1":"0";
                }
                return SharePreferenceManager.getInstance().getMicSwitch()?"1":"0";
            }
            case -2147483627:{
                if(audioProperty != null){
                    // Reports the encode choices from the ":"-separated support list with the
                    // current encode text as the selection.
                    return valueArray(audioProperty.getAudioEncodeSupport().split(":"),audioProperty.getAudioEncode());
                }
                break;
            }
            case -2147483626:{
                // A model text without ":" is treated as a single choice. In both forms "current"
                // holds the numeric input index as text, not the model name.
                if(audioProperty != null){
                    if (audioProperty.getAudioInputModel().contains(":")) {
                        return valueArray(audioProperty.getAudioInputModel().split(":"),String.valueOf(audioProperty.getCurrentAudioIn()));
                    }else {
                        return valueArray(new String[]{audioProperty.getAudioInputModel()},String.valueOf(audioProperty.getCurrentAudioIn()));
                    }
                }
                break;
            }
            case -2147483625:{
                if(audioProperty != null){
                    // Reported on the same 0..100 range that the volume setting enforces.
                    return valueLimit(0, 100, audioProperty.getAudioInputVolume());
                }
                break;
            }
            case -2147483624:{
                if(audioProperty != null){
                    if (audioProperty.getAudioOutputModel().contains(":")) {
                        return valueArray(audioProperty.getAudioOutputModel().split(":"),String.valueOf(audioProperty.getCurrentAudioOut()));
                    }else {
                        return valueArray(new String[]{audioProperty.getAudioOutputModel()},String.valueOf(audioProperty.getCurrentAudioOut()));
                    }
                }
                break;
            }
            case -2147483623:{
                if(audioProperty != null){
                    return valueLimit(0, 100, audioProperty.getAudioOutputVolume());
                }
                break;
            }
        }
        return "";
    }


    /**
     * Converts seconds since midnight to "HH:mm", wrapping past 24 hours. For example, "30000"
     * gives minute (500 % 60) = 20 and hour 8, so "08:20". Non-numeric input gives "".
     */
    private String getTime(String dd){
        int value = 0;
        try {
            value = Integer.parseInt(dd);
            int minute = (value / 60) % 60;
            int H = (value / 3600) % 24;
            return String.format("%02d:%02d", H, minute);
        }catch (Exception e){
        }
        return "";
    }

    /**
     * Produces {"current":value,"array":[...]}, which the choice-type queries use for their
     * answers.
     */
    protected String valueArray(String[] ff,String value){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current", value);
            org.json.JSONArray array = new org.json.JSONArray();
            for(String data : ff){
                array.put(data);
            }
            jsonObject.put("array",array);
        }catch (JSONException e){
        }
        return jsonObject.toString();
    }

    /**
     * Integer form of the same shape. For example, ([0,1],1) gives {"current":1,"array":[0,1]}.
     */
    protected String valueArray(int[] ff,int value){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current", value);
            org.json.JSONArray array = new org.json.JSONArray();
            for(int data : ff){
                array.put(data);
            }
            jsonObject.put("array",array);
        }catch (JSONException e){
        }
        return jsonObject.toString();
    }

    /**
     * Produces {"min":…,"max":…,"current":…}, e.g. (0,100,55) gives
     * {"min":0,"max":100,"current":55}; the value is not clamped.
     */
    protected String valueLimit(int min, int max, int value){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("min", min);
            jsonObject.put("max", max);
            jsonObject.put("current", value);
        }catch (JSONException e){
        }
        return jsonObject.toString();
    }

    /**
     * Sends one AlarmNotifyPlan entry built from two "HH:mm" texts converted to seconds of day,
     * the same way the -2147483581 setting does. Parse errors are swallowed and nothing is sent.
     */
    private void setAlarmTime(String startTime,String endTime,int id,int planType,int week){
        Map<String, Object> json = new HashMap<>();

        SimpleDateFormat md = new SimpleDateFormat("HH:mm");
        try {
            md.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            Date start = md.parse(startTime);
            Date end = md.parse(endTime);
            String startTimes = String.valueOf(start.getTime() / 1000);
            String endTimes = String.valueOf(end.getTime() / 1000);
            AlarmTimeInfo timeInfo = new AlarmTimeInfo(id,planType,week,startTimes,endTimes);
            List<AlarmTimeInfo> list = new ArrayList<>();
            list.add(timeInfo);
            json.put("AlarmNotifyPlan", list);
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject(json);
            jsonObject.put("iotId", iotId);
            jsonObject.put("properties", 1);
            AppWorkCore.getInstance().exec(100004, jsonObject.toString());
        }catch (Exception e){
        }

    }

    /**
     * Sends the whole property object of the selected stream. Staged values that differ from the
     * parsed ones are entered first, then every remaining key is filled from the parsed stream, so
     * untouched fields are re-sent unchanged. It throws if that stream was never parsed, and the
     * staged fields are kept after sending.
     */
    private void saveVideoSetting(){
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        Map<String, Object> map = new HashMap<>();
        // The three branches are the same except for the key suffix 1, 2 or 3 and the source
        // object; a change to one branch needs the same change in the other two.
        if (currentStreamTypePosition == 0) {
            if (currentBitRate != -1 && currentBitRate != mainStream.getBitRate1()) {
                map.put("BitRate1", currentBitRate);
            }

            if (currentIFrameValue != -1 && currentIFrameValue != mainStream.getIFrameInterval1()) {
                map.put("IFrameInterval1", currentIFrameValue);
            }
            if(currentRate != -1 && currentRate != mainStream.getCurrentFrameRate1()){
                map.put("CurrentFrameRate1",currentRate);
            }
            if (currentBitRateStatus != -1 && currentBitRateStatus != mainStream.getBitrateType1()) {
                map.put("BitrateType1", currentBitRateStatus);
            }
            if (currentCodeTypePlusOpenStatus != -1 && currentCodeTypePlusOpenStatus != (mainStream.isSmartEncodeEnable1()?1:0)) {
                map.put("SmartEncodeEnable1", currentCodeTypePlusOpenStatus);
            }

            // The staged index is turned back into resolution text from the support list. An index
            // out of range, or text equal to the current resolution, adds nothing, and the fill
            // step below then keeps the parsed value.
            if (currentResolutionPosition != -1) {
                try {
                    String[] mm = mainStream.getResolutionSupport1().split(":");
                    String resulet = mm[currentResolutionPosition];
                    if (! TextUtils.equals(resulet,mainStream.getResolution1()) && ! TextUtils.isEmpty(resulet)) {
                        map.put("Resolution1", resulet);
                    }
                } catch (Exception e) {

                }
            }

            // The staged list index becomes an encode name and then a numeric code. For example,
            // support "H264:H265" with index 1 gives "H265", sent as 3. It is added even when
            // equal to the current code.
            if (currentCodeType != -1) {
                try {
                    map.put("VideoEncodingType1", getEncodeTypePos(Arrays.asList(mainStream.getEncodingSupport1().split(":")).get(currentCodeType)));
                }catch (Exception e){}
            }

            // Fill step: every key not set by a staged change gets the parsed value, which makes
            // the payload a complete property object.
            if (!map.containsKey("VideoEncodingType1")) {
                map.put("VideoEncodingType1", mainStream.getVideoEncodingType1());
            }

            if (!map.containsKey("Resolution1")) {
                map.put("Resolution1", mainStream.getResolution1());
            }

            if (!map.containsKey("CurrentFrameRate1")) {
                map.put("CurrentFrameRate1", mainStream.getCurrentFrameRate1());
            }

            if (!map.containsKey("MaxFrameRate1")) {
                map.put("MaxFrameRate1", mainStream.getMaxFrameRate1());
            }

            if (!map.containsKey("BitRate1")) {
                map.put("BitRate1", mainStream.getBitRate1());
            }

            if (!map.containsKey("BitrateType1")) {
                map.put("BitrateType1", mainStream.getBitrateType1());
            }


            if (!map.containsKey("IFrameInterval1")) {
                map.put("IFrameInterval1", mainStream.getIFrameInterval1());
            }

            if (!map.containsKey("SmartEncodeEnable1")) {
                if (mainStream.isSmartEncodeEnable1()) {
                    map.put("SmartEncodeEnable1", 1);
                } else {
                    map.put("SmartEncodeEnable1", 0);
                }
            }

            if (!map.containsKey("EncodingSupport1")) {
                map.put("EncodingSupport1", mainStream.getEncodingSupport1());
            }

            if (!map.containsKey("ResolutionSupport1")) {
                map.put("ResolutionSupport1", mainStream.getResolutionSupport1());
            }
            jsonObject.put("MainStreamProperty", map);
        } else if (currentStreamTypePosition == 1) {

            // Sub-stream branch; same staged-then-fill order, with suffix 2 and subStream.
            if (currentBitRate != -1 && currentBitRate != subStream.getBitRate2()) {
                map.put("BitRate2", currentBitRate);
            }

            if (currentIFrameValue != -1 && currentIFrameValue != subStream.getIFrameInterval2()) {
                map.put("IFrameInterval2", currentIFrameValue);
            }
            if(currentRate != -1 && currentRate != subStream.getCurrentFrameRate2()){
                map.put("CurrentFrameRate2",currentRate);
            }
            if (currentBitRateStatus != -1 && currentBitRateStatus != subStream.getBitrateType2()) {
                map.put("BitrateType2", currentBitRateStatus);
            }
            if (currentCodeTypePlusOpenStatus != -1 && currentCodeTypePlusOpenStatus != (subStream.isSmartEncodeEnable2()?1:0)) {
                map.put("SmartEncodeEnable2", currentCodeTypePlusOpenStatus);
            }

            if (currentResolutionPosition != -1) {
                try{
                    String[] mm = subStream.getResolutionSupport2().split(":");
                    String resulet = mm[currentResolutionPosition];
                    if (! TextUtils.equals(resulet, subStream.getResolution2()) && ! TextUtils.isEmpty(resulet)) {
                        map.put("Resolution2", resulet);
                    }
                }catch (Exception e){

                }
            }
            if (currentCodeType != -1) {
                try {
                    map.put("VideoEncodingType2", getEncodeTypePos(Arrays.asList(subStream.getEncodingSupport2().split(":")).get(currentCodeType)));
                }catch (Exception e){}
            }

            if (!map.containsKey("VideoEncodingType2")) {
                map.put("VideoEncodingType2", subStream.getVideoEncodingType2());
            }

            if (!map.containsKey("Resolution2")) {
                map.put("Resolution2", subStream.getResolution2());
            }
            if (!map.containsKey("CurrentFrameRate2")) {
                map.put("CurrentFrameRate2", subStream.getCurrentFrameRate2());
            }
            if (!map.containsKey("MaxFrameRate2")) {
                map.put("MaxFrameRate2", subStream.getMaxFrameRate2());
            }

            if (!map.containsKey("BitRate2")) {
                map.put("BitRate2", subStream.getBitRate2());
            }
            if (!map.containsKey("BitrateType2")) {
                map.put("BitrateType2", subStream.getBitrateType2());
            }
            if (!map.containsKey("IFrameInterval2")) {
                map.put("IFrameInterval2", subStream.getIFrameInterval2());
            }
            if (!map.containsKey("SmartEncodeEnable2")) {
                if (subStream.isSmartEncodeEnable2()) {
                    map.put("SmartEncodeEnable2", 1);
                } else {
                    map.put("SmartEncodeEnable2", 0);
                }
            }

            if (!map.containsKey("EncodingSupport2")) {
                map.put("EncodingSupport2", subStream.getEncodingSupport2());
            }

            if (!map.containsKey("ResolutionSupport2")) {
                map.put("ResolutionSupport2", subStream.getResolutionSupport2());
            }
            jsonObject.put("SubStreamProperty", map);
        } else if (currentStreamTypePosition == 2) {
            // Third-stream branch; same staged-then-fill order, with suffix 3 and thirdStream.
            if (currentBitRate != -1 && currentBitRate != thirdStream.getBitRate3()) {
                map.put("BitRate3", currentBitRate);
            }

            if (currentIFrameValue != -1 && currentIFrameValue != thirdStream.getIFrameInterval3()) {
                map.put("IFrameInterval3", currentIFrameValue);
            }

            if(currentRate != -1 && currentRate != thirdStream.getCurrentFrameRate3()){
                map.put("CurrentFrameRate3",currentRate);
            }

            if (currentBitRateStatus != -1 && currentBitRateStatus != thirdStream.getBitrateType3()) {
                map.put("BitrateType3", currentBitRateStatus);
            }
            if (currentCodeTypePlusOpenStatus != -1 && currentCodeTypePlusOpenStatus != (thirdStream.isSmartEncodeEnable3()?1:0)) {
                map.put("SmartEncodeEnable3", currentCodeTypePlusOpenStatus);
            }

            if (currentResolutionPosition != -1) {
                try{
                    String[] mm = thirdStream.getResolutionSupport3().split(":");
                    String resulet = mm[currentResolutionPosition];
                    if (! TextUtils.equals(resulet, thirdStream.getResolution3()) && ! TextUtils.isEmpty(resulet)) {
                        map.put("Resolution3", resulet);
                    }
                }catch (Exception e){}
            }
            if (currentCodeType != -1) {
                try {
                    map.put("VideoEncodingType3", getEncodeTypePos(Arrays.asList(thirdStream.getEncodingSupport3().split(":")).get(currentCodeType)));
                }catch (Exception e){}
            }

            if (!map.containsKey("VideoEncodingType3")) {
                map.put("VideoEncodingType3", thirdStream.getVideoEncodingType3());
            }

            if (!map.containsKey("Resolution3")) {
                map.put("Resolution3", thirdStream.getResolution3());
            }
            if (!map.containsKey("CurrentFrameRate3")) {
                map.put("CurrentFrameRate3", thirdStream.getCurrentFrameRate3());
            }
            if (!map.containsKey("MaxFrameRate3")) {
                map.put("MaxFrameRate3", thirdStream.getMaxFrameRate3());
            }

            if (!map.containsKey("BitRate3")) {
                map.put("BitRate3", thirdStream.getBitRate3());
            }
            if (!map.containsKey("BitrateType3")) {
                map.put("BitrateType3", thirdStream.getBitrateType3());
            }
            if (!map.containsKey("IFrameInterval3")) {
                map.put("IFrameInterval3", thirdStream.getIFrameInterval3());
            }

            if (!map.containsKey("SmartEncodeEnable3")) {
                if (thirdStream.isSmartEncodeEnable3()) {
                    map.put("SmartEncodeEnable3", 1);
                } else {
                    map.put("SmartEncodeEnable3", 0);
                }
            }

            if (!map.containsKey("EncodingSupport3")) {
                map.put("EncodingSupport3", thirdStream.getEncodingSupport3());
            }

            if (!map.containsKey("ResolutionSupport3")) {
                map.put("ResolutionSupport3", thirdStream.getResolutionSupport3());
            }
            jsonObject.put("ThirdStreamProperty", map);
        }
        // Sent even when no branch matched, in which case the payload carries only iotId and
        // properties.
        jsonObject.put("iotId", iotId);
        jsonObject.put("properties", 1);
        AppWorkCore.getInstance().exec(100004, jsonObject.toString());
    }



    /**
     * Returns the first index whose entry equals data, or 0 when there is none, so an unknown
     * resolution shows as the first choice. A null data throws.
     */
    private int getPositionFromContent(String data,List<String> ffff){
        int index = 0;
        for(int i = 0;i < ffff.size();i++){
            if(data.equals(ffff.get(i))){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Turns an encode code into its name with getEncodeType and returns that name's index in the
     * list, or 0 when it is missing.
     */
    private int getPosition(List<String> ffff,int position1){
        int index = 0;
        for(int i = 0;i < ffff.size();i++){
            if(TextUtils.equals(ffff.get(i),getEncodeType(position1))){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Maps an encode name to its numeric code, the reverse of getEncodeType; an unknown name gives
     * 0.
     */
    private int getEncodeTypePos(String dddd){
        if(dddd.equals("JPEG")){
            return 0;
        }
        if(dddd.equals("MJPEG4")){
            return 1;
        }
        if(dddd.equals("H264")){
            return 2;
        }
        if(dddd.equals("H265")){
            return 3;
        }
        if(dddd.equals("MJPEG")){
            return 4;
        }
        return 0;
    }

    @Override
    public void clearCache() {
        // Drops every staged edit and sets the stream position back to main. Parsed device data
        // and the in-place audioProperty edits stay.
        currentStreamTypePosition = 0;
        currentResolutionPosition = -1;
        currentRate = -1;
        currentCodeType = -1;
        currentCodeTypePlusOpenStatus = -1;
        currentBitRateStatus = -1;
        currentBitRate = -1;
        currentIFrameValue = -1;

        currentDayMode = -1;
        currentMirror = -1;
        currentAudioStatus = -1;
    }

    /**
     * Maps a numeric encode code to its name; codes outside 0..4 give "H264", while the reverse
     * mapping turns unknown names into 0.
     */
    private String getEncodeType(int typePosition){
        if(typePosition == 0){
            return "JPEG";
        }
        if(typePosition == 1){
            return "MJPEG4";
        }
        if(typePosition == 2){
            return "H264";
        }
        if(typePosition == 3){
            return "H265";
        }
        if(typePosition == 4){
            return "MJPEG";
        }
        return "H264";
    }

    /**
     * Takes no action and always reports false.
     */
    @Override
    public boolean refresh(String arg) {
        return false;
    }
}
