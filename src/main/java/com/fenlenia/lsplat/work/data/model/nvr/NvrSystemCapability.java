/*
 * Holds a device's system capability counts and support flags, filled from a JSON object by parse,
 * and answers the DeviceLocalCapability queries, mostly with fixed values. parse creates an empty
 * instance and hands it, with the JSON, to BaseDeviceLocalInfo.parseJsonValue. Apart from the
 * setters, that call is the only code here that writes the fields. Of the overridden queries, only
 * getSupportIoInput reads parsed state (alarmInNum). The image, video, event and smart flags and
 * every other getSupport* override answer the same whatever was parsed, while isPtz keeps the
 * superclass answer.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.DeviceLocalCapability;

import org.json.JSONObject;

/**
 * Each private field is a plain value with a matching getter and setter; no setter checks ranges,
 * so negative or oversized counts are stored as given.
 */
public class NvrSystemCapability extends DeviceLocalCapability {
    /**
     * platformType, productType, devType and wifiType are held as raw ints; this class attaches no
     * meaning to their values beyond storing them.
     */
    private int platformType;
    private int productType;
    private int devType;
    private int displayOutputNum;
    /**
     * channelTotalNum is not computed from the analog and IP counts; it holds whatever is parsed
     * or set, so it can differ from analogChannelNum plus ipChannelNum.
     */
    private int channelTotalNum;
    /**
     * The *Max fields are not enforced: setAnalogChannelNum and setIpChannelNum accept values
     * above analogChannelNumMax and ipChannelNumMax.
     */
    private int analogChannelNumMax;
    private int analogChannelNum;
    private int ipChannelNumMax;
    private int ipChannelNum;
    private int previewNum;
    private int playbackNum;
    private int networkAdapterNum;
    /**
     * Boolean fields default to false and int fields to 0 until parse or a setter writes them, so
     * a field absent from the input reads as unsupported or zero.
     */
    private boolean supportMutliNetworkMode;
    private boolean supportRs485;
    /**
     * alarmInNum is the only field that the capability overrides below read, through
     * getSupportIoInput.
     */
    private int alarmInNum;
    private int alarmOutNum;
    private int audioInputNum;
    private boolean supportIntercom;
    private boolean supportFaceCompare;
    private int poeNum;
    private boolean supportPoeLongLineMode;
    private int sataNum;
    private int eSataNum;
    private int wifiType;
    private boolean supportPppoe;
    private int wiredNetworkBandwidth;
    private int wirelessNetworkBandwidth;
    private boolean supportCellularNetwork;
    private boolean supportIPv6;
    private boolean Version6_0;

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDisplayOutputNum() {
        return displayOutputNum;
    }

    public void setDisplayOutputNum(int displayOutputNum) {
        this.displayOutputNum = displayOutputNum;
    }

    public int getChannelTotalNum() {
        return channelTotalNum;
    }

    public void setChannelTotalNum(int channelTotalNum) {
        this.channelTotalNum = channelTotalNum;
    }

    public int getAnalogChannelNumMax() {
        return analogChannelNumMax;
    }

    public void setAnalogChannelNumMax(int analogChannelNumMax) {
        this.analogChannelNumMax = analogChannelNumMax;
    }

    public int getAnalogChannelNum() {
        return analogChannelNum;
    }

    public void setAnalogChannelNum(int analogChannelNum) {
        this.analogChannelNum = analogChannelNum;
    }

    public int getIpChannelNumMax() {
        return ipChannelNumMax;
    }

    public void setIpChannelNumMax(int ipChannelNumMax) {
        this.ipChannelNumMax = ipChannelNumMax;
    }

    public int getIpChannelNum() {
        return ipChannelNum;
    }

    public void setIpChannelNum(int ipChannelNum) {
        this.ipChannelNum = ipChannelNum;
    }

    public int getPreviewNum() {
        return previewNum;
    }

    public void setPreviewNum(int previewNum) {
        this.previewNum = previewNum;
    }

    public int getPlaybackNum() {
        return playbackNum;
    }

    public void setPlaybackNum(int playbackNum) {
        this.playbackNum = playbackNum;
    }

    public int getNetworkAdapterNum() {
        return networkAdapterNum;
    }

    public void setNetworkAdapterNum(int networkAdapterNum) {
        this.networkAdapterNum = networkAdapterNum;
    }

    public boolean isSupportMutliNetworkMode() {
        return supportMutliNetworkMode;
    }

    public void setSupportMutliNetworkMode(boolean supportMutliNetworkMode) {
        this.supportMutliNetworkMode = supportMutliNetworkMode;
    }

    public boolean isSupportRs485() {
        return supportRs485;
    }

    public void setSupportRs485(boolean supportRs485) {
        this.supportRs485 = supportRs485;
    }

    public int getAlarmInNum() {
        return alarmInNum;
    }

    public void setAlarmInNum(int alarmInNum) {
        this.alarmInNum = alarmInNum;
    }

    public int getAlarmOutNum() {
        return alarmOutNum;
    }

    public void setAlarmOutNum(int alarmOutNum) {
        this.alarmOutNum = alarmOutNum;
    }

    public int getAudioInputNum() {
        return audioInputNum;
    }

    public void setAudioInputNum(int audioInputNum) {
        this.audioInputNum = audioInputNum;
    }

    public boolean isSupportIntercom() {
        return supportIntercom;
    }

    public void setSupportIntercom(boolean supportIntercom) {
        this.supportIntercom = supportIntercom;
    }

    public boolean isSupportFaceCompare() {
        return supportFaceCompare;
    }

    public void setSupportFaceCompare(boolean supportFaceCompare) {
        this.supportFaceCompare = supportFaceCompare;
    }

    public int getPoeNum() {
        return poeNum;
    }

    public void setPoeNum(int poeNum) {
        this.poeNum = poeNum;
    }

    public boolean isSupportPoeLongLineMode() {
        return supportPoeLongLineMode;
    }

    public void setSupportPoeLongLineMode(boolean supportPoeLongLineMode) {
        this.supportPoeLongLineMode = supportPoeLongLineMode;
    }

    public int getSataNum() {
        return sataNum;
    }

    public void setSataNum(int sataNum) {
        this.sataNum = sataNum;
    }

    public int geteSataNum() {
        return eSataNum;
    }

    public void seteSataNum(int eSataNum) {
        this.eSataNum = eSataNum;
    }

    public int getWifiType() {
        return wifiType;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public boolean isSupportPppoe() {
        return supportPppoe;
    }

    public void setSupportPppoe(boolean supportPppoe) {
        this.supportPppoe = supportPppoe;
    }

    public int getWiredNetworkBandwidth() {
        return wiredNetworkBandwidth;
    }

    public void setWiredNetworkBandwidth(int wiredNetworkBandwidth) {
        this.wiredNetworkBandwidth = wiredNetworkBandwidth;
    }

    public int getWirelessNetworkBandwidth() {
        return wirelessNetworkBandwidth;
    }

    public void setWirelessNetworkBandwidth(int wirelessNetworkBandwidth) {
        this.wirelessNetworkBandwidth = wirelessNetworkBandwidth;
    }

    public boolean isSupportCellularNetwork() {
        return supportCellularNetwork;
    }

    public void setSupportCellularNetwork(boolean supportCellularNetwork) {
        this.supportCellularNetwork = supportCellularNetwork;
    }

    public boolean isSupportIPv6() {
        return supportIPv6;
    }

    public void setSupportIPv6(boolean supportIPv6) {
        this.supportIPv6 = supportIPv6;
    }

    public boolean isVersion6_0() {
        return Version6_0;
    }

    /**
     * The parameter starts lowercase while the field starts with a capital, so the assignment
     * needs no this. prefix to reach the field.
     */
    public void setVersion6_0(boolean version6_0) {
        Version6_0 = version6_0;
    }

    /**
     * Returns null for null input rather than an empty instance, so callers must check the result.
     * The null third argument differs from NvrTimeInfo.parse, which passes the names of nested
     * JSON groups; here no group names are given.
     */
    public static NvrSystemCapability parse(JSONObject json) {
        if (null == json){
            return null;
        }
        NvrSystemCapability result = new NvrSystemCapability();
        BaseDeviceLocalInfo.parseJsonValue(result, json, null);
        return result;
    }

    /**
     * isImage, isVideo, isEvent and isSmart each return true unconditionally, so this capability
     * advertises those feature groups even when every parsed count is zero.
     */
    @Override
    public boolean isImage() {
        return true;
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public boolean isEvent() {
        return true;
    }

    @Override
    public boolean isSmart() {
        return true;
    }

    /**
     * Overrides only to return the superclass result unchanged, so PTZ support is decided by
     * DeviceLocalCapability and not by any field here.
     */
    @Override
    public boolean isPtz() {
        return super.isPtz();
    }

    /**
     * Maps the alarm input count to a 0/1 flag. For example, alarmInNum 4 gives 1 and 0 gives 0; a
     * negative count also gives 0, because only values above zero pass the test.
     */
    @Override
    public int getSupportIoInput() {
        return alarmInNum > 0 ? 1 : 0;
    }

    /**
     * This override and every getSupport* override after it return the constant 1 without reading
     * any field, so these image-tuning features read as supported for any parsed input.
     */
    @Override
    public int getSupportBacklight() {
        return 1;
    }

    @Override
    public int getSupportDayNightMode() {
        return 1;
    }

    @Override
    public int getSupportDefog() {
        return 1;
    }

    @Override
    public int getSupportDnr() {
        return 1;
    }

    @Override
    public int getSupportExposure() {
        return 1;
    }

    @Override
    public int getSupportImageAdjustment() {
        return 1;
    }

    @Override
    public int getSupportLdc() {
        return 1;
    }

    @Override
    public int getSupportMirror() {
        return 1;
    }

    @Override
    public int getSupportOpertureMode() {
        return 1;
    }

    @Override
    public int getSupportRotateAngle() {
        return 1;
    }

    @Override
    public int getSupportSLInhibition() {
        return 1;
    }

    /**
     * Stays 1 even when supportFaceCompare is false; the parsed face-compare flag has no effect on
     * this answer.
     */
    @Override
    public int getSupportSmartEvent() {
        return 1;
    }

    @Override
    public int getSupportWdr() {
        return 1;
    }

    @Override
    public int getSupportWhiteBalance() {
        return 1;
    }
}
