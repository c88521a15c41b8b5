/*
 * Holds one device's local capability values, read from a JSON document that groups them into
 * sections named system, network, video, image, storage, event, smart and ptz. The String overload
 * of parse turns text into a JSONObject and hands it to the JSONObject overload. That overload
 * walks the eight section names, sets the boolean field named after each section that is a JSON
 * object, and copies every key whose name equals a declared field name into that field by
 * reflection. Because the match is purely by name, the Java field names and the JSON keys form a
 * single contract: renaming a field changes which key fills it. The getters and setters only
 * expose the stored values after parsing and take no part in it.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every int field starts at 0, so a capability whose key is missing from the JSON reads as 0,
 * which the field docs use for "not supported". Each section has a boolean that records whether it
 * was present, kept apart from the int values.
 */
public class DeviceLocalCapability {

    //------------------------- system

    /**
     * 是否支持OTA升级(0 不支持，1，手动在线升级，2，手动本地升级，4，自动检测升级)
     */
    private int supportOnlineUpgrade;
    /**
     * 支持平台 (按位枚举int类型 =4=HikVision平台 =8=XiongMai平台)
     */
    private int supportPlatfromType;
    /**
     * 支持应用类型 (条位枚举int类型 =1 普通应用 =2 ARGUS应用 =4 NVR应用)
     */
    private int supportAppType;

    //--------------------------- network

    /**
     * 是否支持IPV6的设置，0代表不支持，1代表支持
     */
    private int supportIpv6;
    /**
     * 监控网络是否支持海康平台的接入，0代表不支持，1代表支持
     */
    private int supportHik;
    /**
     * 监控网络是否支持雄迈平台的接入，0代表不支持，1代表支持
     */
    private int supportXm;
    /**
     * 是否支持全球动态域名，0代表不支持，1代表支持
     */
    private int supportDdns;
    /**
     * 是否支持FTP，0代表不支持，1代表支持
     */
    private int supportFtp;
    /**
     * 是否支持SMTP，0代表不支持，1代表支持
     */
    private int supportSmtp;
    /**
     * 监控网络是否支持PPPOE拨号设置，0代表不支持，1代表支持
     */
    private int supportPppoe;
    /**
     * 监控网络是否支持gb28181设置，0代表不支持，1代表支持
     */
    private int supportGb28181;
    /**
     * 监控网络是否支持Wifi设置，0代表不支持，1代表支持
     */
    private int supportWifi;
    /**
     * 是否支持SNMP功能，0代表不支持，1代表支持
     */
    private int supportSnmp;
    /**
     * 媒体码流是否支持TS加密，0代表不支持，1代表支持
     */
    private int supportRtspEncrypt;
    /**
     * 媒体码流是否支持加密类型,1-805加密；2-天威080SE加密；4-海康加密；8-雄迈加密）
     */
    private int supportBvEncrypt;
    /**
     * 是否支持监控对讲输入
     */
    private int supportAudioIn;
    /**
     * 是否支持监控对讲输出
     */
    private int supportAudioOut;
    /**
     * 是否支持NVR第三码流
     */
    private int supportThirdStream;
    /**
     * 是否支持监控录像水印叠加,(1 局部水印叠加 2 全局水印叠加)
     */
    private int supportWaterMark;

    //--------------------------------- video

    /**
     * 支持智能插座（1代表支持，0代表不支持）
     */
    private int supportSmartPlug;

    //--------------------------------- image

    /**
     * 常规摄像机图像调节功能（0代表不支持，1代表支持，2，支持图像翻转（反转））
     */
    private int supportImageAdjustment;
    /**
     * 是否支持曝光参数设置模块，0代表不支持，1代表支持
     */
    private int supportExposure;
    /**
     * 是否支持光圈模式，0代表不支持，1代表支持，2代表支持光圈锁定
     */
    private int supportOpertureMode;
    /**
     * 白天夜晚模式 0x01 支持手动模式 0x02 支持自动模式 0x04 支持定时模式
     */
    private int supportDayNightMode;
    /**
     * 是否支持白平衡调节，0代表不支持，1代表支持，2代表支持白平衡锁定
     */
    private int supportWhiteBalance;
    /**
     * 是否支持监控图像翻转
     */
    private int supportMirror;
    /**
     * 是否支持监控图像旋转
     */
    private int supportRotateAngle;
    /**
     * 是否支持WDR功能，0代表不支持，1代表支持
     */
    private int supportWdr;
    /**
     * 是否支持dnr功能，0代表不支持，1代表支持
     */
    private int supportDnr;
    /**
     * 是否支持ldc强光校正，0代表不支持，1代表支持
     */
    private int supportLdc;
    /**
     * 摄像机是否支持去雾功能
     */
    private int supportDefog;
    /**
     * 背光补偿
     */
    private int supportBacklight;
    /**
     * 去DIS抑制线操作模块
     */
    private int supportSLInhibition;
    /**
     * 是否支持osd矢量字体设置
     */
    private int supportOsdVectorFont;

    //--------------------------------- storage

    /**
     * 媒体存储时是否支持录像
     */
    private int supportRecord;
    /**
     * 媒体存储时是否支持抓拍
     */
    private int supportScreenshot;
    /**
     * 媒体存储时是否支持下载图片管理
     */
    private int supportPictureManagement;
    /**
     * 媒体存储时是否支持IPEYE配置
     */
    private int supportIpeye;
    /**
     * 媒体存储时是否支持云存储配置
     */
    private int supportCloudStorage;

    //----------------------------------- event

    /**
     * 监控支持的移动侦测 0: 不支持 1: 整体移动侦测 2: 按区域设置侦测 4: 按栅格设置侦测
     */
    private int supportMotionDetection;
    /**
     * 隐私区域遮挡功能
     * 0: 不支持
     * 1:位图功能
     * 2:位图功能(支持彩色块遮挡)
     * 4: 矢量功能
     */
    private int supportPrivacyMask;
    /**
     * 监控的移动侦测时是否支持防拆功能
     * 0: 不支持
     * 1: 支持
     */
    private int supportVideoTamper;
    /**
     * 是否支持ROI调节，0代表不支持，1代表支持
     */
    private int supportRoi;
    /**
     * NVR告警输入的个数
     */
    private int supportIoInput;
    /**
     * NVR触发输出的个数
     */
    private int supportIoOutput;
    /**
     * NVR识别智能事件是否支持
     */
    private int supportSmartEvent;
    /**
     * NVR识别智能事件是否支持区域入侵检测
     */
    private int supportRegionalIntrusionDetection;
    /**
     * NVR识别智能事件是否支持跨界检测
     */
    private int supportCrossBorderDetection;
    /**
     * NVR识别智能事件是否支持场景变更侦测
     */
    private int supportSceneChangeDetection;
    /**
     * NVR识别智能事件是否支持遗留物体检测
     */
    private int supportItemLegacyDetection;
    /**
     * NVR识别智能事件是否支持物品取走检测
     */
    private int supportItemPickingDetection;
    /**
     * NVR识别智能事件是否支持人员停留检测
     */
    private int supportPeopleStayDetection;
    /**
     * NVR识别智能事件是否支持人员聚集检
     */
    private int supportPeopleGatheringDetection;
    /**
     * NVR识别智能事件是否支持车辆检测报警
     */
    private int supportVehicleDetection;

    //----------------------------------- ptz

    /**
     * 是否支持PTZ功能 0代表不支持，1代表支持
     */
    private int supportPtz;
    /**
     * PTZ功能的逻辑：1：八方向(上下左右)；2：三维；
     */
    private int supportPtzDirection;
    /**
     *PTZ灵敏度：，1：高低通道固定值,精细调节,粗略调节，调节值范围（低通道可设置：1-64，高通道可设置：65-127）；2：高低通道联动;
     */
    private int supportPtzStep;
    /**
     * 是否支持变倍  0代表不支持，1代表支持
     */
    private int supportZoom;
    /**
     * 是否支持调焦  0代表不支持，1代表支持
     */
    private int supportFocus;
    /**
     * 是否支持调光  0代表不支持，1代表支持
     */
    private int supportOperture;
    /**
     * 是否支持一键调焦  0代表不支持，1代表支持
     */
    private int supportOnekeyFocus;
    /**
     *  镜头初始化功能  0代表不支持，1代表支持
     */
    private int supportLenInit;
    /**
     * 是否支持预置点  1代表支持
     */
    private int supportPreset;
    /**
     * 是否支持巡航  1代表支持
     */
    private int supportCruise;
    /**
     * 是否支持三维定位  1:驱赶 2:Ptz 3:Zoom 4:框选放大 8:电子放大 16:RGB值 32:温度区域预警
     */
    private int supportPosition3D;
    /**
     * 是否支持RS485  0:不支持 1:支持 2:通用透传
     */
    private int supportRs485;
    /**
     * 是否支持聚焦配置  0 不支持
     */
    private int supportFocusConfiguration;
    /**
     * 是否支持告警音长度调节  0  不支持  单位：秒
     */
    private int supportAudioAlarm;

    /**
     * The accessor pairs below read and write the fields directly. parse never calls them: it
     * writes the fields through reflection. Any check or side effect added to a setter therefore
     * does not run for values that come from JSON.
     */
    public int getSupportOnlineUpgrade() {
        return supportOnlineUpgrade;
    }

    public void setSupportOnlineUpgrade(int supportOnlineUpgrade) {
        this.supportOnlineUpgrade = supportOnlineUpgrade;
    }

    /**
     * The field doc describes this value as a set of bits, so combined support arrives as a sum.
     * For example, 12 is 4 | 8, meaning both listed platforms. Callers should test a bit with
     * (value & 4) != 0 rather than compare for equality.
     */
    public int getSupportPlatfromType() {
        return supportPlatfromType;
    }

    public void setSupportPlatfromType(int supportPlatfromType) {
        this.supportPlatfromType = supportPlatfromType;
    }

    /**
     * The field doc gives this as bit flags as well. For example, 3 is 1 | 2, meaning normal and
     * ARGUS applications both; test with a mask.
     */
    public int getSupportAppType() {
        return supportAppType;
    }

    public void setSupportAppType(int supportAppType) {
        this.supportAppType = supportAppType;
    }

    public int getSupportIpv6() {
        return supportIpv6;
    }

    public void setSupportIpv6(int supportIpv6) {
        this.supportIpv6 = supportIpv6;
    }

    public int getSupportHik() {
        return supportHik;
    }

    public void setSupportHik(int supportHik) {
        this.supportHik = supportHik;
    }

    public int getSupportXm() {
        return supportXm;
    }

    public void setSupportXm(int supportXm) {
        this.supportXm = supportXm;
    }

    public int getSupportDdns() {
        return supportDdns;
    }

    public void setSupportDdns(int supportDdns) {
        this.supportDdns = supportDdns;
    }

    public int getSupportFtp() {
        return supportFtp;
    }

    public void setSupportFtp(int supportFtp) {
        this.supportFtp = supportFtp;
    }

    public int getSupportSmtp() {
        return supportSmtp;
    }

    public void setSupportSmtp(int supportSmtp) {
        this.supportSmtp = supportSmtp;
    }

    public int getSupportPppoe() {
        return supportPppoe;
    }

    public void setSupportPppoe(int supportPppoe) {
        this.supportPppoe = supportPppoe;
    }

    public int getSupportGb28181() {
        return supportGb28181;
    }

    public void setSupportGb28181(int supportGb28181) {
        this.supportGb28181 = supportGb28181;
    }

    public int getSupportWifi() {
        return supportWifi;
    }

    public void setSupportWifi(int supportWifi) {
        this.supportWifi = supportWifi;
    }

    public int getSupportSnmp() {
        return supportSnmp;
    }

    public void setSupportSnmp(int supportSnmp) {
        this.supportSnmp = supportSnmp;
    }

    public int getSupportRtspEncrypt() {
        return supportRtspEncrypt;
    }

    public void setSupportRtspEncrypt(int supportRtspEncrypt) {
        this.supportRtspEncrypt = supportRtspEncrypt;
    }

    /**
     * The listed encryption kinds are powers of two, so they combine. For example, 5 is 1 | 4,
     * meaning the first and third kinds. Read it with a mask, not with ==.
     */
    public int getSupportBvEncrypt() {
        return supportBvEncrypt;
    }

    public void setSupportBvEncrypt(int supportBvEncrypt) {
        this.supportBvEncrypt = supportBvEncrypt;
    }

    public int getSupportAudioIn() {
        return supportAudioIn;
    }

    public void setSupportAudioIn(int supportAudioIn) {
        this.supportAudioIn = supportAudioIn;
    }

    public int getSupportAudioOut() {
        return supportAudioOut;
    }

    public void setSupportAudioOut(int supportAudioOut) {
        this.supportAudioOut = supportAudioOut;
    }

    public int getSupportThirdStream() {
        return supportThirdStream;
    }

    public void setSupportThirdStream(int supportThirdStream) {
        this.supportThirdStream = supportThirdStream;
    }

    public int getSupportWaterMark() {
        return supportWaterMark;
    }

    public void setSupportWaterMark(int supportWaterMark) {
        this.supportWaterMark = supportWaterMark;
    }

    public int getSupportSmartPlug() {
        return supportSmartPlug;
    }

    public void setSupportSmartPlug(int supportSmartPlug) {
        this.supportSmartPlug = supportSmartPlug;
    }

    public int getSupportImageAdjustment() {
        return supportImageAdjustment;
    }

    public void setSupportImageAdjustment(int supportImageAdjustment) {
        this.supportImageAdjustment = supportImageAdjustment;
    }

    public int getSupportExposure() {
        return supportExposure;
    }

    public void setSupportExposure(int supportExposure) {
        this.supportExposure = supportExposure;
    }

    public int getSupportOpertureMode() {
        return supportOpertureMode;
    }

    public void setSupportOpertureMode(int supportOpertureMode) {
        this.supportOpertureMode = supportOpertureMode;
    }

    /**
     * The mode values are the bits 0x01, 0x02 and 0x04. A value of 3 therefore means manual and
     * automatic both, not a third mode, and 7 means all three.
     */
    public int getSupportDayNightMode() {
        return supportDayNightMode;
    }

    public void setSupportDayNightMode(int supportDayNightMode) {
        this.supportDayNightMode = supportDayNightMode;
    }

    public int getSupportWhiteBalance() {
        return supportWhiteBalance;
    }

    public void setSupportWhiteBalance(int supportWhiteBalance) {
        this.supportWhiteBalance = supportWhiteBalance;
    }

    public int getSupportMirror() {
        return supportMirror;
    }

    public void setSupportMirror(int supportMirror) {
        this.supportMirror = supportMirror;
    }

    public int getSupportRotateAngle() {
        return supportRotateAngle;
    }

    public void setSupportRotateAngle(int supportRotateAngle) {
        this.supportRotateAngle = supportRotateAngle;
    }

    public int getSupportWdr() {
        return supportWdr;
    }

    public void setSupportWdr(int supportWdr) {
        this.supportWdr = supportWdr;
    }

    public int getSupportDnr() {
        return supportDnr;
    }

    public void setSupportDnr(int supportDnr) {
        this.supportDnr = supportDnr;
    }

    public int getSupportLdc() {
        return supportLdc;
    }

    public void setSupportLdc(int supportLdc) {
        this.supportLdc = supportLdc;
    }

    public int getSupportDefog() {
        return supportDefog;
    }

    public void setSupportDefog(int supportDefog) {
        this.supportDefog = supportDefog;
    }

    public int getSupportBacklight() {
        return supportBacklight;
    }

    public void setSupportBacklight(int supportBacklight) {
        this.supportBacklight = supportBacklight;
    }

    public int getSupportSLInhibition() {
        return supportSLInhibition;
    }

    public void setSupportSLInhibition(int supportSLInhibition) {
        this.supportSLInhibition = supportSLInhibition;
    }

    public int getSupportOsdVectorFont() {
        return supportOsdVectorFont;
    }

    public void setSupportOsdVectorFont(int supportOsdVectorFont) {
        this.supportOsdVectorFont = supportOsdVectorFont;
    }

    public int getSupportRecord() {
        return supportRecord;
    }

    public void setSupportRecord(int supportRecord) {
        this.supportRecord = supportRecord;
    }

    public int getSupportScreenshot() {
        return supportScreenshot;
    }

    public void setSupportScreenshot(int supportScreenshot) {
        this.supportScreenshot = supportScreenshot;
    }

    public int getSupportPictureManagement() {
        return supportPictureManagement;
    }

    public void setSupportPictureManagement(int supportPictureManagement) {
        this.supportPictureManagement = supportPictureManagement;
    }

    public int getSupportIpeye() {
        return supportIpeye;
    }

    public void setSupportIpeye(int supportIpeye) {
        this.supportIpeye = supportIpeye;
    }

    public int getSupportCloudStorage() {
        return supportCloudStorage;
    }

    public void setSupportCloudStorage(int supportCloudStorage) {
        this.supportCloudStorage = supportCloudStorage;
    }

    /**
     * Per the field doc, the detection kinds 1, 2 and 4 can combine. For example, 6 is 2 | 4,
     * meaning area-based and grid-based detection together.
     */
    public int getSupportMotionDetection() {
        return supportMotionDetection;
    }

    public void setSupportMotionDetection(int supportMotionDetection) {
        this.supportMotionDetection = supportMotionDetection;
    }

    /**
     * Privacy mask kinds follow the same bit pattern. For example, 5 is 1 | 4, meaning bitmap and
     * vector masks both.
     */
    public int getSupportPrivacyMask() {
        return supportPrivacyMask;
    }

    public void setSupportPrivacyMask(int supportPrivacyMask) {
        this.supportPrivacyMask = supportPrivacyMask;
    }

    public int getSupportVideoTamper() {
        return supportVideoTamper;
    }

    public void setSupportVideoTamper(int supportVideoTamper) {
        this.supportVideoTamper = supportVideoTamper;
    }

    public int getSupportRoi() {
        return supportRoi;
    }

    public void setSupportRoi(int supportRoi) {
        this.supportRoi = supportRoi;
    }

    /**
     * This value is a count of inputs, not a flag. A value of 4 means four alarm inputs, and 0
     * means none.
     */
    public int getSupportIoInput() {
        return supportIoInput;
    }

    public void setSupportIoInput(int supportIoInput) {
        this.supportIoInput = supportIoInput;
    }

    /**
     * This value is likewise a count of trigger outputs rather than a yes/no flag.
     */
    public int getSupportIoOutput() {
        return supportIoOutput;
    }

    public void setSupportIoOutput(int supportIoOutput) {
        this.supportIoOutput = supportIoOutput;
    }

    public int getSupportSmartEvent() {
        return supportSmartEvent;
    }

    public void setSupportSmartEvent(int supportSmartEvent) {
        this.supportSmartEvent = supportSmartEvent;
    }

    public int getSupportRegionalIntrusionDetection() {
        return supportRegionalIntrusionDetection;
    }

    public void setSupportRegionalIntrusionDetectionus(int supportRegionalIntrusionDetection) {
        this.supportRegionalIntrusionDetection = supportRegionalIntrusionDetection;
    }

    public int getSupportCrossBorderDetection() {
        return supportCrossBorderDetection;
    }

    public void setSupportCrossBorderDetection(int supportCrossBorderDetection) {
        this.supportCrossBorderDetection = supportCrossBorderDetection;
    }

    public int getSupportSceneChangeDetection() {
        return supportSceneChangeDetection;
    }

    public void setSupportSceneChangeDetection(int supportSceneChangeDetection) {
        this.supportSceneChangeDetection = supportSceneChangeDetection;
    }

    public int getSupportItemLegacyDetection() {
        return supportItemLegacyDetection;
    }

    public void setSupportItemLegacyDetection(int supportItemLegacyDetection) {
        this.supportItemLegacyDetection = supportItemLegacyDetection;
    }

    public int getSupportItemPickingDetection() {
        return supportItemPickingDetection;
    }

    public void setSupportItemPickingDetection(int supportItemPickingDetection) {
        this.supportItemPickingDetection = supportItemPickingDetection;
    }

    public int getSupportPeopleStayDetection() {
        return supportPeopleStayDetection;
    }

    public void setSupportPeopleStayDetection(int supportPeopleStayDetection) {
        this.supportPeopleStayDetection = supportPeopleStayDetection;
    }

    public int getSupportPeopleGatheringDetection() {
        return supportPeopleGatheringDetection;
    }

    public void setSupportPeopleGatheringDetection(int supportPeopleGatheringDetection) {
        this.supportPeopleGatheringDetection = supportPeopleGatheringDetection;
    }

    public int getSupportVehicleDetection() {
        return supportVehicleDetection;
    }

    public void setSupportVehicleDetection(int supportVehicleDetection) {
        this.supportVehicleDetection = supportVehicleDetection;
    }

    /**
     * This int comes only from a "supportPtz" key. It is independent of the ptz section flag
     * returned by isPtz.
     */
    public int getSupportPtz() {
        return supportPtz;
    }

    public void setSupportPtz(int supportPtz) {
        this.supportPtz = supportPtz;
    }

    public int getSupportPtzDirection() {
        return supportPtzDirection;
    }

    public void setSupportPtzDirection(int supportPtzDirection) {
        this.supportPtzDirection = supportPtzDirection;
    }

    public int getSupportPtzStep() {
        return supportPtzStep;
    }

    public void setSupportPtzStep(int supportPtzStep) {
        this.supportPtzStep = supportPtzStep;
    }

    public int getSupportZoom() {
        return supportZoom;
    }

    public void setSupportZoom(int supportZoom) {
        this.supportZoom = supportZoom;
    }

    public int getSupportFocus() {
        return supportFocus;
    }

    public void setSupportFocus(int supportFocus) {
        this.supportFocus = supportFocus;
    }

    public int getSupportOperture() {
        return supportOperture;
    }

    public void setSupportOperture(int supportOperture) {
        this.supportOperture = supportOperture;
    }

    public int getSupportOnekeyFocus() {
        return supportOnekeyFocus;
    }

    public void setSupportOnekeyFocus(int supportOnekeyFocus) {
        this.supportOnekeyFocus = supportOnekeyFocus;
    }

    public int getSupportLenInit() {
        return supportLenInit;
    }

    public void setSupportLenInit(int supportLenInit) {
        this.supportLenInit = supportLenInit;
    }

    public int getSupportPreset() {
        return supportPreset;
    }

    public void setSupportPreset(int supportPreset) {
        this.supportPreset = supportPreset;
    }

    public int getSupportCruise() {
        return supportCruise;
    }

    public void setSupportCruise(int supportCruise) {
        this.supportCruise = supportCruise;
    }

    public int getSupportPosition3D() {
        return supportPosition3D;
    }

    public void setSupportPosition3D(int supportPosition3D) {
        this.supportPosition3D = supportPosition3D;
    }

    public int getSupportRs485() {
        return supportRs485;
    }

    public void setSupportRs485(int supportRs485) {
        this.supportRs485 = supportRs485;
    }

    public int getSupportFocusConfiguration() {
        return supportFocusConfiguration;
    }

    public void setSupportFocusConfiguration(int supportFocusConfiguration) {
        this.supportFocusConfiguration = supportFocusConfiguration;
    }

    public int getSupportAudioAlarm() {
        return supportAudioAlarm;
    }

    public void setSupportAudioAlarm(int supportAudioAlarm) {
        this.supportAudioAlarm = supportAudioAlarm;
    }

    /**
     * Returns true only when the parsed JSON held a "system" entry that is a JSON object. An empty
     * object {} still sets it, even though every int in it then stays 0.
     */
    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    /**
     * Set the same way as isSystem, from a "network" entry that is a JSON object.
     */
    public boolean isNetwork() {
        return network;
    }

    public void setNetwork(boolean network) {
        this.network = network;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public boolean isStorage() {
        return storage;
    }

    public void setStorage(boolean storage) {
        this.storage = storage;
    }

    public boolean isEvent() {
        return event;
    }

    public void setEvent(boolean event) {
        this.event = event;
    }

    /**
     * The smart section flag is set when a "smart" object is present. Keys inside it fill
     * whichever declared fields share their names, because parse does not limit a section to any
     * subset of fields.
     */
    public boolean isSmart() {
        return smart;
    }

    public void setSmart(boolean smart) {
        this.smart = smart;
    }

    /**
     * This flag can disagree with getSupportPtz. For example, {"ptz":{"supportPtz":0}} yields
     * isPtz() true while getSupportPtz() is 0. Callers must choose which one they mean.
     */
    public boolean isPtz() {
        return ptz;
    }

    public void setPtz(boolean ptz) {
        this.ptz = ptz;
    }

    /**
     * These section flags are found by parse through reflection, using the strings in
     * definedStructFields. Renaming one of these fields without changing that array means the flag
     * is silently never set.
     */
    private boolean system;
    private boolean network;
    private boolean video;
    private boolean image;
    private boolean storage;
    private boolean event;
    private boolean smart;
    private boolean ptz;

    /**
     * Returns null both for null or empty text and for text that org.json rejects, because the
     * JSONException is caught. Callers therefore cannot tell missing input from malformed input.
     */
    public static DeviceLocalCapability parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return null;

        try {
            JSONObject obj = new JSONObject(jsonStr);
            // Delegates to the JSONObject overload, which never throws for a non-null object. The
            // only error that surfaces here is the parse failure above.
            return parse(obj);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null only when obj is null. Otherwise it always returns an instance, even when no
     * section matches; in that case every flag is false and every int is 0, the same as a device
     * that supports nothing.
     */
    public static DeviceLocalCapability parse(JSONObject obj) {
        if (obj == null)
            return null;

        DeviceLocalCapability capability = new DeviceLocalCapability();
        // getDeclaredFields gives this class's own fields, which are the int capability fields and
        // the eight booleans, in an order the language does not fix. The result of parse does not
        // depend on that order, because each field name is unique.
        Field[] fields = DeviceLocalCapability.class.getDeclaredFields();

        // The order here is also the order of precedence. A key found in two sections is written
        // twice and the later section wins. For example, supportWifi 1 under network and 0 under
        // ptz ends as 0.
        String[] definedStructFields = new String[] {
                "system", "network", "video", "image", "storage", "event", "smart", "ptz"
        };

        for (int i = 0; i < definedStructFields.length; i++) {
            String definedStructField = definedStructFields[i];
            // Absent sections are skipped and their flags stay false.
            if (!obj.has(definedStructField))
                continue;

            // A section that exists but is not an object, such as "system": 1 or a string, gives
            // null here. It is skipped the same way, so its flag also stays false.
            JSONObject subObj = obj.optJSONObject(definedStructField);
            if (subObj == null)
                continue;

            //兼容格式
            if (subObj.has("supportSmart+"))
                capability.supportSmartPlug = subObj.optInt("supportSmart+");

            // 标记该能力分组存在，并把分组内同名的字段按反射赋值
            boolean structSet = false;
            for (Field field : fields) {
                if (!structSet && TextUtils.equals(field.getName(), definedStructField)) {
                    try {
                        // true is boxed to a Boolean and stored in the private boolean. The call
                        // comes from inside this class, so the field is reachable without
                        // setAccessible. The IllegalAccessException branch is left empty, so a
                        // failed write would leave the flag false with no trace.
                        field.set(capability, true);
                    } catch (IllegalAccessException e) {
                    }
                    structSet = true;
                }

                // Runs for every declared field in every present section. A document with all
                // eight sections therefore logs the whole field list eight times.
                KLog.d("debug DeviceLocalCapability name = %s", field.getName());

                // Only keys present in this section are written. A field missing here keeps its
                // value from an earlier section, or its default 0.
                if (!subObj.has(field.getName()))
                    continue;

                try {
                    // optInt coerces the JSON value. A number 2 or a string "2" gives 2, a decimal
                    // such as 2.9 is cut to 2, and a value that cannot be read as a number gives
                    // 0. Matching is by name only, so a capability can be filled from any section,
                    // for example supportWifi placed under "image".
                    field.set(capability, subObj.optInt(field.getName()));
                } catch (IllegalAccessException e) {
                }
            }
        }

        // Logs the whole parsed result through toString below.
        KLog.d("debug DeviceLocalCapability value = %s", capability);
        return capability;
    }

    /**
     * Lists the section flags first and then the int fields, in a fixed hand-written order. It is
     * not built by reflection, so a new field appears in the log at 990 only if it is also added
     * to this string.
     */
    @Override
    public String toString() {
        return "DeviceLocalCapability{" +
                "system=" + system +
                ", network=" + network +
                ", video=" + video +
                ", image=" + image +
                ", storage=" + storage +
                ", event=" + event +
                ", smart=" + smart +
                ", ptz=" + ptz +
                ", supportOnlineUpgrade=" + supportOnlineUpgrade +
                ", supportPlatfromType=" + supportPlatfromType +
                ", supportAppType=" + supportAppType +
                ", supportIpv6=" + supportIpv6 +
                ", supportHik=" + supportHik +
                ", supportXm=" + supportXm +
                ", supportDdns=" + supportDdns +
                ", supportFtp=" + supportFtp +
                ", supportSmtp=" + supportSmtp +
                ", supportPppoe=" + supportPppoe +
                ", supportGb28181=" + supportGb28181 +
                ", supportWifi=" + supportWifi +
                ", supportSnmp=" + supportSnmp +
                ", supportRtspEncrypt=" + supportRtspEncrypt +
                ", supportBvEncrypt=" + supportBvEncrypt +
                ", supportAudioIn=" + supportAudioIn +
                ", supportAudioOut=" + supportAudioOut +
                ", supportThirdStream=" + supportThirdStream +
                ", supportWaterMark=" + supportWaterMark +
                ", supportSmartPlug=" + supportSmartPlug +
                ", supportAudioAlarm=" + supportAudioAlarm +
                ", supportImageAdjustment=" + supportImageAdjustment +
                ", supportExposure=" + supportExposure +
                ", supportOpertureMode=" + supportOpertureMode +
                ", supportDayNightMode=" + supportDayNightMode +
                ", supportWhiteBalance=" + supportWhiteBalance +
                ", supportMirror=" + supportMirror +
                ", supportRotateAngle=" + supportRotateAngle +
                ", supportWdr=" + supportWdr +
                ", supportDnr=" + supportDnr +
                ", supportLdc=" + supportLdc +
                ", supportDefog=" + supportDefog +
                ", supportBacklight=" + supportBacklight +
                ", supportSLInhibition=" + supportSLInhibition +
                ", supportOsdVectorFont=" + supportOsdVectorFont +
                ", supportRecord=" + supportRecord +
                ", supportScreenshot=" + supportScreenshot +
                ", supportPictureManagement=" + supportPictureManagement +
                ", supportIpeye=" + supportIpeye +
                ", supportCloudStorage=" + supportCloudStorage +
                ", supportMotionDetection=" + supportMotionDetection +
                ", supportPrivacyMask=" + supportPrivacyMask +
                ", supportVideoTamper=" + supportVideoTamper +
                ", supportRoi=" + supportRoi +
                ", supportIoInput=" + supportIoInput +
                ", supportIoOutput=" + supportIoOutput +
                ", supportSmartEvent=" + supportSmartEvent +
                ", supportRegionalIntrusionDetection=" + supportRegionalIntrusionDetection +
                ", supportCrossBorderDetection=" + supportCrossBorderDetection +
                ", supportSceneChangeDetection=" + supportSceneChangeDetection +
                ", supportItemLegacyDetection=" + supportItemLegacyDetection +
                ", supportItemPickingDetection=" + supportItemPickingDetection +
                ", supportPeopleStayDetection=" + supportPeopleStayDetection +
                ", supportPeopleGatheringDetection=" + supportPeopleGatheringDetection +
                ", supportVehicleDetection=" + supportVehicleDetection +
                ", supportPtz=" + supportPtz +
                ", supportPtzDirection=" + supportPtzDirection +
                ", supportPtzStep=" + supportPtzStep +
                ", supportZoom=" + supportZoom +
                ", supportFocus=" + supportFocus +
                ", supportOperture=" + supportOperture +
                ", supportOnekeyFocus=" + supportOnekeyFocus +
                ", supportLenInit=" + supportLenInit +
                ", supportPreset=" + supportPreset +
                ", supportCruise=" + supportCruise +
                ", supportPosition3D=" + supportPosition3D +
                ", supportRs485=" + supportRs485 +
                ", supportFocusConfiguration=" + supportFocusConfiguration +
                '}';
    }
}
