/*
 * Audio alarm linkage settings for a device. The settings are read from a JSON object with
 * BaseDeviceLocalInfo.parseJsonValue and written back through the flat field-by-field mode of
 * BaseDeviceLocalInfo.toJson, since no rule is overridden here. Every declared field has a
 * supported type, so each is written under its own name, except that a null String is left out.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class DeviceAudioAlarmLinkInfo extends BaseDeviceLocalInfo {

    private boolean enable;                       //当前生效语言下的使能, 0:关闭, 1::打开
    private int audioLanguage;                    //当前生效语言
    private int selAudioType;                           //音频类型索引，用于和audio_ai_lang_list中的索引值搭配使用找到选中的音频所对应的file
    private int playDelayTime;                    //上传音频的时长
    private int transferType;                   //"ABILITY_AUDIO_ALARM_LINK"的输入参数中传给NVR，告诉NVR下次用哪个功能发给客户端，发送接口ABILITY_UPGRADE_REQUEST
    /**
     * Initial values stand when the parsed JSON lacks the key, so encodeType stays 20 unless the
     * input sets it.
     */
    private int encodeType = 20;
    private String audioDownloadUrl = "";                //当前生效语言的下载链接
    private int audioFileLength = 0;                  //当前生效语言文件的长度
    /**
     * Starts as "" like audioDownloadUrl, but toJson does not normalize it, so setting it to null
     * removes its key from the output.
     */
    private String audioFileData = "";
    private int playListenTest = 0;


    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getAudioLanguage() {
        return audioLanguage;
    }

    public void setAudioLanguage(int audioLanguage) {
        this.audioLanguage = audioLanguage;
    }

    public int getSelAudioType() {
        return selAudioType;
    }

    public void setSelAudioType(int selAudioType) {
        this.selAudioType = selAudioType;
    }

    public int getPlayDelayTime() {
        return playDelayTime;
    }

    public void setPlayDelayTime(int playDelayTime) {
        this.playDelayTime = playDelayTime;
    }

    public int getTransferType() {
        return transferType;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public String  getAudioDownloadUrl(){
        return audioDownloadUrl;
    }

    public void setAudioDownloadUrl(String audioDownloadUrl){
        this.audioDownloadUrl = audioDownloadUrl;
    }

    public int getAudioFileLength() {
        return audioFileLength;
    }

    public void setAudioFileLength(int audioFileLength) {
        this.audioFileLength = audioFileLength;
    }

    public String getAudioFileData() {
        return audioFileData;
    }

    public void setAudioFileData(String audioFileData) {
        this.audioFileData = audioFileData;
    }

    public int getPlayListenTest() {
        return playListenTest;
    }

    public void setPlayListenTest(int playListenTest) {
        this.playListenTest = playListenTest;
    }

    /**
     * Null input gives null. With null jsonKeys, only top-level keys that match field names are
     * read, and nested objects are not searched.
     */
    public static DeviceAudioAlarmLinkInfo parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        DeviceAudioAlarmLinkInfo info = new DeviceAudioAlarmLinkInfo();
        BaseDeviceLocalInfo.parseJsonValue(info, object, null);
        return info;
    }

    @Override
    public Object toJson() {
        // Replacing a null URL with "" keeps the audioDownloadUrl key in the output, because the
        // base serializer drops a null String.
        if(TextUtils.isEmpty(audioDownloadUrl)){
            audioDownloadUrl = "";
        }
        return super.toJson();
    }

    @Override
    public String toString() {
        // Covers only four of the fields; encode type, URL, file data and the rest are not shown.
        return "DeviceAudioAlarmLinkInfo{" +
                "enable=" + enable +
                ", audioLanguage=" + audioLanguage +
                ", selAudioType=" + selAudioType +
                ", playDelayTime=" + playDelayTime +
                '}';
    }
}
