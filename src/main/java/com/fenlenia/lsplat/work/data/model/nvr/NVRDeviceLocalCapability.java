/*
 * Describes what a recording device supports: counts of channels, ports and interfaces, network
 * features and per-algorithm detection flags, all filled from JSON by the inherited parseJsonValue
 * helper. parse builds a fresh instance, while updateValue applies further JSON to an existing
 * one. Several answers ignore the parsed data. The image, video, event and smart categories always
 * report true, and a group of image and PTZ feature getters always return 1. The detection
 * getters, by contrast, report the stored values, so code asking through the DeviceLocalCapability
 * type sees a mix of constants and parsed numbers for this subtype.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.DeviceLocalCapability;

import org.json.JSONObject;

public class NVRDeviceLocalCapability extends DeviceLocalCapability {
    /**
     * platformType, productType and devType are ints copied from the parsed content; this class
     * gives them no meaning of its own.
     */
    private int platformType;// 能力集所属平台
    private int productType;// 产品类型
    private int devType;// 产品形态
    /**
     * The counts from here down to playbackNum are plain ints stored as received. Nothing in this
     * class checks their range or that a current count stays within its Max counterpart.
     */
    private int displayOutputNum;
    private int channelTotalNum;
    private int analogChannelNumMax;// 模拟通道最大
    private int analogChannelNum;
    private int ipChannelNumMax;// IP 通道最大数目
    private int ipChannelNum;
    private int previewNum;
    private int playbackNum;
    private int networkAdapterNum;
    /**
     * Boolean flags like this one are read through is-prefixed getters that keep the field's own
     * spelling, e.g. isSupportMutliNetworkMode.
     */
    private boolean supportMutliNetworkMode; //支持多网口模式
    private boolean supportRs485;// 设备是否支持 RS485 配置
    private int alarmInNum; // 报警输入接口的个数
    private int alarmOutNum; // 报警输出接口的个数
    private int audioInputNum; //音频输入的个数
    private boolean supportIntercom; //设备是否支持语音对讲
    private boolean supportFaceCompare;// 是否支持人脸比对  (false:不支持 true:支持)
    private int poeNum;// POE口数量
    private boolean supportPoeLongLineMode;// 是否支持poe长距离模式 (false:不支持 true:支持)
    private int sataNum;
    /**
     * The field starts with a lower-case e followed by a capital, so its accessors are named
     * geteSataNum and seteSataNum rather than getESataNum.
     */
    private int eSataNum;
    private int wifiType;
    private boolean supportPppoe;// Pppoe拨号功能支持, true-支持, false-不支持
    /**
     * No unit is stated for the bandwidth values in this class; they are returned exactly as
     * stored.
     */
    private int wiredNetworkBandwidth;// 有线网络的理论带宽值
    private int wirelessNetworkBandwidth;// 无线网络的理论带宽值
    private boolean supportCellularNetwork;// 是否支持蜂窝通信, true-支持, false-不支持
    private boolean supportIPv6;// 是否支持IPv6, true-支持, false-不支持
    /**
     * Starts false, so a new instance answers false from isVersion6_0 until a setter or parsed
     * content changes it.
     */
    private boolean Version6_0 = false; // 是否为6.0 true 6.0版本
    /**
     * These detection flags are ints rather than booleans, unlike the support flags above, and
     * their getters pass the stored number through unchanged.
     */
    private int supportFish; // 是否支持鱼眼矫正
    private int supportHuman; // 是否支持人形算法
    private int supportFace; // 是否支持人脸算法
    private int supportRegionalIntrusionDetection; // 是否支持区域入侵检测
    private int supportCrossBorderDetection; // 是否支持越界侦测
    private int supportSceneChangeDetection; // 是否支持场景变更检测
    private int supportItemLegacyDetection; // 是否支持物品遗留检测
    private int supportItemPickingDetection; // 是否支持物品拾取检测
    private int supportPeopleStayDetection; // 是否支持人员滞留检测
    private int supportPeopleGatheringDetection; // 是否支持人员聚集检测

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


    /**
     * Hard-coded true regardless of parsed content, as are isVideo, isEvent and isSmart below, so
     * these categories are always reported for this device type.
     */
    @Override
    public boolean isImage() {
        return true;
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    /**
     * Not fixed like the neighbouring checks: it returns whatever the parent DeviceLocalCapability
     * decides.
     */
    @Override
    public boolean isPtz() {
        return super.isPtz();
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
     * Accessor pair for the capitalized Version6_0 field. The setter can assign it without this
     * because its parameter name differs only in case.
     */
    public boolean isVersion6_0() {
        return Version6_0;
    }

    public void setVersion6_0(boolean version6_0) {
        Version6_0 = version6_0;
    }


    /**
     * Constant 1 with no backing field, like every override from here down to getSupportMirror.
     * Parsed JSON cannot switch these features off, so changing what is supported means editing
     * these bodies.
     */
    @Override
    public int getSupportPtz() {
        return 1;
    }

    @Override
    public int getSupportImageAdjustment() {
        return 1;
    }

    @Override
    public int getSupportWhiteBalance() {
        return 1;
    }

    @Override
    public int getSupportExposure() {
        return 1;
    }

    @Override
    public int getSupportDnr() {
        return 1;
    }

    @Override
    public int getSupportWdr() {
        return 1;
    }

    @Override
    public int getSupportBacklight() {
        return 1;
    }

    @Override
    public int getSupportSLInhibition() {
        return 1;
    }

    @Override
    public int getSupportLdc() {
        return 1;
    }

    @Override
    public int getSupportDefog() {
        return 1;
    }

    @Override
    public int getSupportOpertureMode() {
        return 1;
    }

    @Override
    public int getSupportDayNightMode() {
        return 1;
    }

    /**
     * Preset, cruise, rotate-angle and mirror support also report 1 unconditionally, whatever the
     * device content says.
     */
    @Override
    public int getSupportPreset() {
        return 1;
    }

    @Override
    public int getSupportCruise() {
        return 1;
    }

    @Override
    public int getSupportRotateAngle() {
        return 1;
    }

    @Override
    public int getSupportMirror() {
        return 1;
    }

    public int getSupportFish() {
        return supportFish;
    }

    public void setSupportFish(int supportFish) {
        this.supportFish = supportFish;
    }

    public int getSupportHuman() {
        return supportHuman;
    }

    public void setSupportHuman(int supportHuman) {
        this.supportHuman = supportHuman;
    }

    public int getSupportFace() {
        return supportFace;
    }

    public void setSupportFace(int supportFace) {
        this.supportFace = supportFace;
    }

    /**
     * From here on the detection getters return stored fields, so unlike the constant image and
     * PTZ getters above, their answers follow the parsed data.
     */
    @Override
    public int getSupportRegionalIntrusionDetection() {
        return supportRegionalIntrusionDetection;
    }

    public void setSupportRegionalIntrusionDetection(int supportRegionalIntrusionDetection) {
        this.supportRegionalIntrusionDetection = supportRegionalIntrusionDetection;
    }

    @Override
    public int getSupportCrossBorderDetection() {
        return supportCrossBorderDetection;
    }

    @Override
    public void setSupportCrossBorderDetection(int supportCrossBorderDetection) {
        this.supportCrossBorderDetection = supportCrossBorderDetection;
    }

    @Override
    public int getSupportSceneChangeDetection() {
        return supportSceneChangeDetection;
    }

    @Override
    public void setSupportSceneChangeDetection(int supportSceneChangeDetection) {
        this.supportSceneChangeDetection = supportSceneChangeDetection;
    }

    @Override
    public int getSupportItemLegacyDetection() {
        return supportItemLegacyDetection;
    }

    @Override
    public void setSupportItemLegacyDetection(int supportItemLegacyDetection) {
        this.supportItemLegacyDetection = supportItemLegacyDetection;
    }

    @Override
    public int getSupportItemPickingDetection() {
        return supportItemPickingDetection;
    }

    @Override
    public void setSupportItemPickingDetection(int supportItemPickingDetection) {
        this.supportItemPickingDetection = supportItemPickingDetection;
    }

    @Override
    public int getSupportPeopleStayDetection() {
        return supportPeopleStayDetection;
    }

    @Override
    public void setSupportPeopleStayDetection(int supportPeopleStayDetection) {
        this.supportPeopleStayDetection = supportPeopleStayDetection;
    }

    @Override
    public int getSupportPeopleGatheringDetection() {
        return supportPeopleGatheringDetection;
    }

    @Override
    public void setSupportPeopleGatheringDetection(int supportPeopleGatheringDetection) {
        this.supportPeopleGatheringDetection = supportPeopleGatheringDetection;
    }

    /**
     * Returns null for null content. Otherwise a new instance, with fields at their defaults
     * (Version6_0 false), is filled in one pass.
     */
    public static NVRDeviceLocalCapability parse(JSONObject content) {
        if (null == content) return null;
        NVRDeviceLocalCapability localCapability = new NVRDeviceLocalCapability();
        BaseDeviceLocalInfo.parseJsonValue(localCapability, content, null);
        return localCapability;
    }

    /**
     * 更新数据
     */
    public void updateValue(JSONObject content) {
        // Null content is ignored and the instance is left as it was. Otherwise the same fill as
        // parse runs on this instance, so callers keep their existing reference.
        if (null == content) return;
        BaseDeviceLocalInfo.parseJsonValue(this, content, null);
    }

    @Override
    public String toString() {
        // Prints only the ten detection-related int fields; counts, network flags and Version6_0
        // are left out.
        return "NVRDeviceLocalCapability{" +
                "supportFish=" + supportFish +
                ", supportHuman=" + supportHuman +
                ", supportFace=" + supportFace +
                ", supportRegionalIntrusionDetection=" + supportRegionalIntrusionDetection +
                ", supportCrossBorderDetection=" + supportCrossBorderDetection +
                ", supportSceneChangeDetection=" + supportSceneChangeDetection +
                ", supportItemLegacyDetection=" + supportItemLegacyDetection +
                ", supportItemPickingDetection=" + supportItemPickingDetection +
                ", supportPeopleStayDetection=" + supportPeopleStayDetection +
                ", supportPeopleGatheringDetection=" + supportPeopleGatheringDetection +
                '}';
    }
}
