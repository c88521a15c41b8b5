/*
 * Holds a device's image settings (per-section on/off flags, current values, allowed ranges and
 * option lists) and builds them from JSON for either a camera or an NVR channel. The two static
 * factories rename some top-level section keys in the given JSON, record the device kind in
 * isNvrChannel, and pass the object and seven section names to the inherited parseJsonValue.
 * Several settings have two backing fields, one per device kind. Value setters write both, list
 * setters write only the one that matches isNvrChannel, and getters read by isNvrChannel.
 * toJsonRuleString returns a fixed JSON template whose key names follow the same camera/NVR split.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the static parseJsonValue that both factories call, and overrides toJsonRuleString
 * below.
 */
public class DeviceLocalImageConfigInfo extends BaseDeviceLocalInfo {

    /**
     * These seven flags are named like the section list that both factories pass to
     * parseJsonValue; dayNightModeHead stands for the top-level "dayNightMode" section, which the
     * factories rename before parsing.
     */
    private boolean imageAdjustment;
    private boolean exposure;
    private boolean dayNightModeHead;// renamed so it does not clash with the int dayNightMode field
    private boolean whiteBalance;
    private boolean videoAdjustment;
    private boolean imageEnhance;
    private boolean backlight;

    /**
     * Set only inside parse (false) and nvrChannelParse (true). A plain constructor call leaves it
     * false, so such an object reads and writes only the camera-side fields of each paired
     * setting.
     */
    private boolean isNvrChannel = false;

    /**
     * Single values start at -1, so a getter returns -1 until something sets the value.
     * brightnessMin and brightnessMax also start at -1, while the other Min/Max bounds below start
     * at Java's default of 0.
     */
    private int brightness = -1;

    private int brightnessMin = -1;

    private int brightnessMax = -1;

    private int contrast = -1;

    private int contrastMin;

    private int contrastMax;

    private int saturation = -1;

    private int saturationMin;

    private int saturationMax;

    private int sharpness = -1;

    private int sharpnessMin;

    private int sharpnessMax;

    private int opertureMode = -1;

    /**
     * Option arrays start as null, not empty, so callers must check for null before reading a
     * length.
     */
    private int[] opertureModeList;

    private int electronicShutte = -1;

    private int[] electronicShutteList;

    /**
     * This int is the mode value inside the day/night section. It is separate from the boolean
     * dayNightModeHead section flag, although both have setDayNightMode overloads.
     */
    private int dayNightMode = -1;

    private int[] dayNightModeList;

    private int dawnTime = -1;

    private int darkTime = -1;

    private int sensitivity = -1;

    private int[] sensitivityList;

    private int filterTime = -1;

    private int[] filterTimeList;

    /**
     * NVR-side partner of ledMode: getLedMode returns this field when isNvrChannel is true, and
     * fillModeList likewise stands in for ledModeList.
     */
    private int fillMode = -1;

    private int[] fillModeList;

    /**
     * Tri-state: null until a setter runs. Callers that unbox the result of
     * isEnablePreventOverExposure into a primitive boolean would throw a NullPointerException
     * while it is still null.
     */
    private Boolean enablePreventOverExposure = null;

    private int ledMode = -1;

    private int[] ledModeList;

    private int lightBrightnessMode = -1;

    private int[] lightBrightnessModeList;

    private int lightBrightness = -1;

    private int lightBrightnessMin;

    private int lightBrightnessMax;

    private int whiteBalanceMode = -1;

    private int[] whiteBalanceModeList;

    /**
     * NVR-side partner of whiteBalanceMode, chosen by getWhiteBalanceMode when isNvrChannel is
     * true; modeList pairs with whiteBalanceModeList the same way.
     */
    private int mode = -1;

    private int[] modeList;

    private int gainRCtrl = -1;

    private int gainRCtrlMin;

    private int gainRCtrlMax;

    private int gainBCtrl = -1;

    private int gainBCtrlMin;

    private int gainBCtrlMax;

    private int mirrorMode = -1;

    private int[] mirrorModeList;

    private int rotateAngle = -1;

    private int[] rotateAngleList;

    private int flickerCtrlModel = -1;

    private int[] flickerCtrlModelList;

    private int wideDynamicLevel = -1;

    private int[] wideDynamicLevelList;

    private int dnrLevel = -1;

    private int[] dnrLevelList;

    /**
     * NVR-side partner of dnrLevel; dnrModelList pairs with dnrLevelList.
     */
    private int dnrModel = -1;

    private int[] dnrModelList;

    private Boolean enableLdc = null;

    private int ldcStrength = -1;

    private int ldcStrengthMin;

    private int ldcStrengthMax;

    private int defogLevel = -1;

    private int[] defogLevelList;

    /**
     * NVR-side partner of defogLevel. toJsonRuleString also reads it and writes a "defogMode" key
     * only when this value is above 0.
     */
    private int defogMode = -1;

    private int[] defogModeList;

    private int backlightModel = -1;

    private int[] backlightModelList;

    /**
     * enableStrongLightInhibition is the camera-side flag and enableStrongLightInh the NVR-side
     * one. Both start null, and the one setter fills both.
     */
    private Boolean enableStrongLightInhibition = null;

    private Boolean enableStrongLightInh = null;

    private int strongLightInhibitionStrength = -1;

    private int strongLightInhibitionStrengthMin;

    private int strongLightInhibitionStrengthMax;

    private int darkAreaBoostStrength = -1;

    private int darkAreaBoostStrengthMin;

    private int darkAreaBoostStrengthMax;

    /**
     * Leaves every field at its declared default, including isNvrChannel = false.
     */
    public DeviceLocalImageConfigInfo() {
    }

    public boolean isImageAdjustment() {
        return imageAdjustment;
    }

    public void setImageAdjustment(boolean imageAdjustment) {
        this.imageAdjustment = imageAdjustment;
    }

    public boolean isExposure() {
        return exposure;
    }

    public void setExposure(boolean exposure) {
        this.exposure = exposure;
    }


    /**
     * Reads the boolean section flag, not the int dayNightMode, which getDayNightMode returns.
     */
    public boolean isDayNightMode() {
        return dayNightModeHead;
    }

    /**
     * Overloads setDayNightMode(int) by parameter type: setDayNightMode(true) sets the section
     * flag, while setDayNightMode(2) sets the int mode value.
     */
    public void setDayNightMode(boolean dayNightMode) {
        this.dayNightModeHead = dayNightMode;
    }

    public boolean isWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(boolean whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public boolean isVideoAdjustment() {
        return videoAdjustment;
    }

    public void setVideoAdjustment(boolean videoAdjustment) {
        this.videoAdjustment = videoAdjustment;
    }

    public boolean isImageEnhance() {
        return imageEnhance;
    }

    public void setImageEnhance(boolean imageEnhance) {
        this.imageEnhance = imageEnhance;
    }

    public boolean isBacklight() {
        return backlight;
    }

    public void setBacklight(boolean backlight) {
        this.backlight = backlight;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getBrightnessMin() {
        return brightnessMin;
    }

    public void setBrightnessMin(int brightnessMin) {
        this.brightnessMin = brightnessMin;
    }

    public int getBrightnessMax() {
        return brightnessMax;
    }

    public void setBrightnessMax(int brightnessMax) {
        this.brightnessMax = brightnessMax;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getContrastMin() {
        return contrastMin;
    }

    public void setContrastMin(int contrastMin) {
        this.contrastMin = contrastMin;
    }

    public int getContrastMax() {
        return contrastMax;
    }

    public void setContrastMax(int contrastMax) {
        this.contrastMax = contrastMax;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getSaturationMin() {
        return saturationMin;
    }

    public void setSaturationMin(int saturationMin) {
        this.saturationMin = saturationMin;
    }

    public int getSaturationMax() {
        return saturationMax;
    }

    public void setSaturationMax(int saturationMax) {
        this.saturationMax = saturationMax;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getSharpnessMin() {
        return sharpnessMin;
    }

    public void setSharpnessMin(int sharpnessMin) {
        this.sharpnessMin = sharpnessMin;
    }

    public int getSharpnessMax() {
        return sharpnessMax;
    }

    public void setSharpnessMax(int sharpnessMax) {
        this.sharpnessMax = sharpnessMax;
    }

    public int getOpertureMode() {
        return opertureMode;
    }

    public void setOpertureMode(int opertureMode) {
        this.opertureMode = opertureMode;
    }

    public int[] getOpertureModeList() {
        return opertureModeList;
    }

    public void setOpertureModeList(int[] opertureModeList) {
        this.opertureModeList = opertureModeList;
    }

    public int getElectronicShutte() {
        return electronicShutte;
    }

    public void setElectronicShutte(int electronicShutte) {
        this.electronicShutte = electronicShutte;
    }

    public int[] getElectronicShutteList() {
        return electronicShutteList;
    }

    public void setElectronicShutteList(int[] electronicShutteList) {
        this.electronicShutteList = electronicShutteList;
    }

    /**
     * Returns the int day/night mode, which is -1 until set; isDayNightMode reads the boolean flag
     * instead.
     */
    public int getDayNightMode() {
        return dayNightMode;
    }

    public void setDayNightMode(int dayNightMode) {
        this.dayNightMode = dayNightMode;
    }

    public int[] getDayNightModeList() {
        return dayNightModeList;
    }

    public void setDayNightModeList(int[] dayNightModeList) {
        this.dayNightModeList = dayNightModeList;
    }

    public int getDawnTime() {
        return dawnTime;
    }

    public void setDawnTime(int dawnTime) {
        this.dawnTime = dawnTime;
    }

    public int getDarkTime() {
        return darkTime;
    }

    public void setDarkTime(int darkTime) {
        this.darkTime = darkTime;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int[] getSensitivityList() {
        return sensitivityList;
    }

    public void setSensitivityList(int[] sensitivityList) {
        this.sensitivityList = sensitivityList;
    }

    public int getFilterTime() {
        return filterTime;
    }

    public void setFilterTime(int filterTime) {
        this.filterTime = filterTime;
    }

    public int[] getFilterTimeList() {
        return filterTimeList;
    }

    public void setFilterTimeList(int[] filterTimeList) {
        this.filterTimeList = filterTimeList;
    }

    /**
     * Boxed return type, so null means no value was ever set, as opposed to false.
     */
    public Boolean isEnablePreventOverExposure() {
        return enablePreventOverExposure;
    }

    /**
     * Takes a primitive and autoboxes it, so once this is called the field cannot go back to null
     * through this setter.
     */
    public void setEnablePreventOverExposure(boolean enablePreventOverExposure) {
        this.enablePreventOverExposure = enablePreventOverExposure;
    }

    public Boolean isEnableLdc() {
        return enableLdc;
    }

    public void setEnableLdc(boolean enableLdc) {
        this.enableLdc = enableLdc;
    }

    /**
     * On NVR objects this reads enableStrongLightInh, otherwise enableStrongLightInhibition.
     * Because the setter writes both, a value set through the setter comes back the same either
     * way.
     */
    public Boolean isEnableStrongLightInhibition() {
        return isNvrChannel ? enableStrongLightInh : enableStrongLightInhibition;
    }

    /**
     * Writes both flags so the getter sees the value whatever isNvrChannel is. For example,
     * setEnableStrongLightInhibition(false) makes both fields false.
     */
    public void setEnableStrongLightInhibition(boolean enableStrongLightInhibition) {
        this.enableStrongLightInhibition = enableStrongLightInhibition;
        this.enableStrongLightInh = enableStrongLightInhibition;
    }

    public int getLedMode() {
        // Picks fillMode for NVR objects and ledMode for cameras. Both start at -1 and the setter
        // writes both, so the choice only matters if they were filled separately.
        return isNvrChannel ? fillMode : ledMode;
    }

    /**
     * Mirrors the value into fillMode so getLedMode returns it on either device kind; for example,
     * setLedMode(1) makes both fields 1.
     */
    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
        this.fillMode = ledMode;

    }

    /**
     * Reads the list that matches the device kind, so an NVR object returns fillModeList even when
     * ledModeList holds data.
     */
    public int[] getLedModeList() {
        return isNvrChannel ? fillModeList : ledModeList;
    }

    /**
     * Unlike setLedMode, stores into only one field. On an NVR object, setLedModeList({0,1}) fills
     * fillModeList and leaves ledModeList null, and getLedModeList still returns {0,1} because it
     * reads the same side.
     */
    public void setLedModeList(int[] ledModeList) {
        if (isNvrChannel) {
            this.fillModeList = ledModeList;
        } else {
            this.ledModeList = ledModeList;
        }
    }

    public int getLightBrightnessMode() {
        return lightBrightnessMode;
    }

    public void setLightBrightnessMode(int lightBrightnessMode) {
        this.lightBrightnessMode = lightBrightnessMode;
    }

    public int[] getLightBrightnessModeList() {
        return lightBrightnessModeList;
    }

    public void setLightBrightnessModeList(int[] lightBrightnessModeList) {
        this.lightBrightnessModeList = lightBrightnessModeList;
    }

    public int getLightBrightness() {
        return lightBrightness;
    }

    public void setLightBrightness(int lightBrightness) {
        this.lightBrightness = lightBrightness;
    }

    public int getLightBrightnessMin() {
        return lightBrightnessMin;
    }

    public void setLightBrightnessMin(int lightBrightnessMin) {
        this.lightBrightnessMin = lightBrightnessMin;
    }

    public int getLightBrightnessMax() {
        return lightBrightnessMax;
    }

    public void setLightBrightnessMax(int lightBrightnessMax) {
        this.lightBrightnessMax = lightBrightnessMax;
    }

    public int getWhiteBalanceMode() {
        // Returns mode for NVR objects and whiteBalanceMode for cameras; the setter keeps both
        // equal.
        return isNvrChannel ? mode : whiteBalanceMode;
    }

    public void setWhiteBalanceMode(int whiteBalanceMode) {
        // Writes both fields so the getter returns this value whatever isNvrChannel is.
        this.whiteBalanceMode = whiteBalanceMode;
        this.mode = whiteBalanceMode;
    }

    public int[] getWhiteBalanceModeList() {
        // Reads modeList on NVR objects and whiteBalanceModeList on cameras.
        return isNvrChannel ? modeList : whiteBalanceModeList;
    }

    /**
     * The parameter is named modeList and shadows the field of that name, which is why the NVR
     * branch writes through this.modeList.
     */
    public void setWhiteBalanceModeList(int[] modeList) {
        if (isNvrChannel) {
            this.modeList = modeList;
        } else {
            // Here the unqualified modeList is the parameter, so the camera-side list receives the
            // argument and the field modeList stays untouched.
            whiteBalanceModeList = modeList;
        }
    }

    public int getGainRCtrl() {
        return gainRCtrl;
    }

    public void setGainRCtrl(int gainRCtrl) {
        this.gainRCtrl = gainRCtrl;
    }

    public int getGainRCtrlMin() {
        return gainRCtrlMin;
    }

    public void setGainRCtrlMin(int gainRCtrlMin) {
        this.gainRCtrlMin = gainRCtrlMin;
    }

    public int getGainRCtrlMax() {
        return gainRCtrlMax;
    }

    public void setGainRCtrlMax(int gainRCtrlMax) {
        this.gainRCtrlMax = gainRCtrlMax;
    }

    public int getGainBCtrl() {
        return gainBCtrl;
    }

    public void setGainBCtrl(int gainBCtrl) {
        this.gainBCtrl = gainBCtrl;
    }

    public int getGainBCtrlMin() {
        return gainBCtrlMin;
    }

    public void setGainBCtrlMin(int gainBCtrlMin) {
        this.gainBCtrlMin = gainBCtrlMin;
    }

    public int getGainBCtrlMax() {
        return gainBCtrlMax;
    }

    public void setGainBCtrlMax(int gainBCtrlMax) {
        this.gainBCtrlMax = gainBCtrlMax;
    }

    public int getMirrorMode() {
        return mirrorMode;
    }

    public void setMirrorMode(int mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public int[] getMirrorModeList() {
        return mirrorModeList;
    }

    public void setMirrorModeList(int[] mirrorModeList) {
        this.mirrorModeList = mirrorModeList;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public int[] getRotateAngleList() {
        return rotateAngleList;
    }

    public void setRotateAngleList(int[] rotateAngleList) {
        this.rotateAngleList = rotateAngleList;
    }

    public int getFlickerCtrlModel() {
        return flickerCtrlModel;
    }

    public void setFlickerCtrlModel(int flickerCtrlModel) {
        this.flickerCtrlModel = flickerCtrlModel;
    }

    public int[] getFlickerCtrlModelList() {
        return flickerCtrlModelList;
    }

    public void setFlickerCtrlModelList(int[] flickerCtrlModelList) {
        this.flickerCtrlModelList = flickerCtrlModelList;
    }

    public int getWideDynamicLevel() {
        return wideDynamicLevel;
    }

    public void setWideDynamicLevel(int wideDynamicLevel) {
        this.wideDynamicLevel = wideDynamicLevel;
    }

    public int[] getWideDynamicLevelList() {
        return wideDynamicLevelList;
    }

    public void setWideDynamicLevelList(int[] wideDynamicLevelList) {
        this.wideDynamicLevelList = wideDynamicLevelList;
    }

    public int getDnrLevel() {
        // Returns dnrModel for NVR objects and dnrLevel for cameras; both start at -1.
        return isNvrChannel ? dnrModel : dnrLevel;
    }

    public void setDnrLevel(int dnrLevel) {
        // Writes both fields so getDnrLevel returns the value on either device kind; for example,
        // setDnrLevel(3) makes both fields 3.
        this.dnrLevel = dnrLevel;
        this.dnrModel = dnrLevel;
    }

    public int[] getDnrLevelList() {
        // Reads dnrModelList on NVR objects and dnrLevelList on cameras.
        return isNvrChannel ? dnrModelList : dnrLevelList;
    }

    /**
     * Writes only the side chosen by the current isNvrChannel, matching getDnrLevelList; the other
     * list stays as it was.
     */
    public void setDnrLevelList(int[] dnrLevelList) {
        if (isNvrChannel) {
            this.dnrModelList = dnrLevelList;
        } else {
            this.dnrLevelList = dnrLevelList;
        }
    }

    public int getLdcStrength() {
        return ldcStrength;
    }

    public void setLdcStrength(int ldcStrength) {
        this.ldcStrength = ldcStrength;
    }

    public int getLdcStrengthMin() {
        return ldcStrengthMin;
    }

    public void setLdcStrengthMin(int ldcStrengthMin) {
        this.ldcStrengthMin = ldcStrengthMin;
    }

    public int getLdcStrengthMax() {
        return ldcStrengthMax;
    }

    public void setLdcStrengthMax(int ldcStrengthMax) {
        this.ldcStrengthMax = ldcStrengthMax;
    }

    public int getDefogLevel() {
        // Returns defogMode for NVR objects and defogLevel for cameras.
        return isNvrChannel ? defogMode : defogLevel;
    }

    /**
     * Also sets defogMode, which changes toJsonRuleString output for NVR objects. For example,
     * setDefogLevel(2) makes defogMode 2, so the template gains a "defogMode" entry, while
     * setDefogLevel(0) leaves that entry out.
     */
    public void setDefogLevel(int defogLevel) {
        this.defogLevel = defogLevel;
        this.defogMode = defogLevel;
    }

    /**
     * Reads defogModeList on NVR objects and defogLevelList on cameras.
     */
    public int[] getDefogLevelList() {
        return isNvrChannel ? defogModeList : defogLevelList;
    }

    /**
     * Writes only the list for the current device kind, so the getter on the same object returns
     * what was stored here.
     */
    public void setDefogLevelList(int[] defogLevelList) {
        if (isNvrChannel) {
            this.defogModeList = defogLevelList;
        } else {
            this.defogLevelList = defogLevelList;
        }
    }

    public int getBacklightModel() {
        return backlightModel;
    }

    public void setBacklightModel(int backlightModel) {
        this.backlightModel = backlightModel;
    }

    public int[] getBacklightModelList() {
        return backlightModelList;
    }

    public void setBacklightModelList(int[] backlightModelList) {
        this.backlightModelList = backlightModelList;
    }

    /**
     * Same field as isDayNightMode; both accessor pairs read and write dayNightModeHead.
     */
    public boolean isDayNightModeHead() {
        return dayNightModeHead;
    }

    public void setDayNightModeHead(boolean dayNightMode) {
        this.dayNightModeHead = dayNightMode;
    }

    public int getStrongLightInhibitionStrength() {
        return strongLightInhibitionStrength;
    }

    public void setStrongLightInhibitionStrength(int strongLightInhibitionStrength) {
        this.strongLightInhibitionStrength = strongLightInhibitionStrength;
    }

    public int getDarkAreaBoostStrength() {
        return darkAreaBoostStrength;
    }

    public void setDarkAreaBoostStrength(int darkAreaBoostStrength) {
        this.darkAreaBoostStrength = darkAreaBoostStrength;
    }

    public int getStrongLightInhibitionStrengthMin() {
        return strongLightInhibitionStrengthMin;
    }

    public void setStrongLightInhibitionStrengthMin(int strongLightInhibitionStrengthMin) {
        this.strongLightInhibitionStrengthMin = strongLightInhibitionStrengthMin;
    }

    public int getStrongLightInhibitionStrengthMax() {
        return strongLightInhibitionStrengthMax;
    }

    public void setStrongLightInhibitionStrengthMax(int strongLightInhibitionStrengthMax) {
        this.strongLightInhibitionStrengthMax = strongLightInhibitionStrengthMax;
    }

    public int getDarkAreaBoostStrengthMin() {
        return darkAreaBoostStrengthMin;
    }

    public void setDarkAreaBoostStrengthMin(int darkAreaBoostStrengthMin) {
        this.darkAreaBoostStrengthMin = darkAreaBoostStrengthMin;
    }

    public int getDarkAreaBoostStrengthMax() {
        return darkAreaBoostStrengthMax;
    }

    public void setDarkAreaBoostStrengthMax(int darkAreaBoostStrengthMax) {
        this.darkAreaBoostStrengthMax = darkAreaBoostStrengthMax;
    }

    /**
     * Returns null for a null or empty string, and also when the text is not a valid JSON object,
     * so callers cannot tell bad input from no input.
     */
    public static DeviceLocalImageConfigInfo parse(String originJson) {
        if (TextUtils.isEmpty(originJson)) {
            return null;
        }
        try {
            // Delegates to the JSONObject overload, so the camera path and its key renaming apply.
            return parse(new JSONObject(originJson));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Camera factory. It returns null for a null object, and it changes the caller's JSONObject in
     * place by renaming the "dayNightMode" key.
     */
    public static DeviceLocalImageConfigInfo parse(JSONObject originJson) {
        if (originJson == null) {
            return null;
        }
        DeviceLocalImageConfigInfo localInfo = new DeviceLocalImageConfigInfo();
        // Marks the object as camera-side before parsing, so setters called during parsing store
        // lists in the camera-side fields.
        localInfo.isNvrChannel = false;
        // The JSON section is named "dayNightMode", but the flag in the section list is
        // dayNightModeHead, so the key is moved to match that name.
        if (originJson.has("dayNightMode")) {
            // optJSONObject gives null when the value is not an object; org.json's put then drops
            // the key, so a non-object section disappears rather than being renamed.
            JSONObject jobj = originJson.optJSONObject("dayNightMode");
            originJson.remove("dayNightMode");
            try {
                // put only rejects a null key name, and the name here is a constant, so the empty
                // catch is not expected to run.
                originJson.put("dayNightModeHead", jobj);
            } catch (JSONException e) {
            }
        }
        // The same seven section names are used by nvrChannelParse, so both paths must rename
        // their keys to these names before this call.
        parseJsonValue(localInfo, originJson, new String[]{"imageAdjustment", "exposure", "dayNightModeHead", "whiteBalance", "videoAdjustment", "imageEnhance", "backlight"});
        // Logs through toString, which prints the camera-side field names only.
        KLog.d("debug DeviceLocalImageConfigInfo value = %s", localInfo);
        return localInfo;
    }

    /**
     * NVR factory. It mirrors parse, adds a second key rename, and also changes the caller's
     * JSONObject in place; it returns null for null input.
     */
    public static DeviceLocalImageConfigInfo nvrChannelParse(JSONObject originJson) {
        if (originJson == null) {
            return null;
        }
        DeviceLocalImageConfigInfo localInfo = new DeviceLocalImageConfigInfo();
        // Set before parsing so that list setters called during parsing store into fillModeList,
        // modeList, dnrModelList and defogModeList.
        localInfo.isNvrChannel = true;
        if (originJson.has("dayNightMode")) {
            JSONObject jobj = originJson.optJSONObject("dayNightMode");
            originJson.remove("dayNightMode");
            try {
                originJson.put("dayNightModeHead", jobj);
            } catch (JSONException e) {
            }
        }
        // NVR JSON carries the image-adjustment values under "base", so the key is renamed to
        // "imageAdjustment" to match the section list below; the camera template uses
        // "imageAdjustment" directly.
        if (originJson.has("base")) {
            JSONObject jobj = originJson.optJSONObject("base");
            originJson.remove("base");
            try {
                originJson.put("imageAdjustment", jobj);
            } catch (JSONException e) {
            }
        }
        // Both renames must happen first, because this call only receives the seven camera-style
        // section names.
        parseJsonValue(localInfo, originJson, new String[]{"imageAdjustment", "exposure", "dayNightModeHead", "whiteBalance", "videoAdjustment", "imageEnhance", "backlight"});
        // The log text names an NVR channel, but the object is still of this class, and toString
        // prints only the camera-side fields.
        KLog.d("debug NvrChannelLocalImageConfigInfo value = %s", localInfo);
        return localInfo;
    }

    /**
     * Returns a fixed JSON template filled with sample values. The key names depend on
     * isNvrChannel: "base" versus "imageAdjustment", "mode"/"modeList" versus "whiteBalanceMode",
     * "dnrModel" versus "dnrLevel", and "enableStrongLightInh" versus
     * "enableStrongLightInhibition". The NVR template also adds "fillMode".
     */
    @Override
    public String toJsonRuleString() {
        // Cameras get one literal string. Past this point isNvrChannel is always true, so every
        // ternary in the builder takes its NVR branch, and the only value read from the object is
        // defogMode: for example, -1 omits "defogMode", while 1 adds "defogMode": 0.
        if (!isNvrChannel) {
            //camera
            return "{\"imageAdjustment\": {\"brightness\": 128,\"contrast\": 128,\"saturation\": 128,\"sharpness\": 128},\"exposure\": {\"opertureMode\": 0,\"electronicShutte\": 0},\"dayNightMode\": {\"dayNightMode\": 0,\"dawnTime\": 360,\"darkTime\": 720,\"sensitivity\": 3,\"filterTime\": 3,\"enablePreventOverExposure\": true,\"ledMode\": 0,\"lightBrightnessMode\": 100,\"lightBrightness\": 100},\"whiteBalance\": {\"whiteBalanceMode\": 0,\"whiteBalanceModeList\": [0,1,2],\"gainRCtrl\": 128,\"gainBCtrl\": 128},\"videoAdjustment\": {\"mirrorMode\": 0,\"rotateAngle\": 0,\"flickerCtrlModel\": 0},\"imageEnhance\": {\"wideDynamicLevel\": 0,\"dnrLevel\": 0,\"enableLdc\": true,\"ldcStrength\": 50,\"ldcStrengthMin\": 0,\"ldcStrengthMax\": 100,\"defogLevel\": 0},\"backlight\": {\"backlightModel\": 0,\"enableStrongLightInhibition\": true,\"strongLightInhibitionStrength\": 0,\"darkAreaBoostStrength\": 0,\"strongLightInhibitionStrengthMin\": 0,\"strongLightInhibitionStrengthMax\": 255,\"darkAreaBoostStrengthMin\": 0,\"darkAreaBoostStrengthMax\": 255}}";
        }
        //nvr
        return new StringBuilder("{\"base\": {\"brightness\": 128,\"contrast\": 128,\"saturation\": 128,\"sharpness\": 128},\"exposure\": {\"opertureMode\": 0,\"electronicShutte\": 0},\"dayNightMode\": {\"dayNightMode\": 0,\"dawnTime\": 360,\"darkTime\": 720,\"sensitivity\": 3,\"fillMode\": 3,\"filterTime\": 3,\"enablePreventOverExposure\": true,\"ledMode\": 0,\"lightBrightnessMode\": 100,\"lightBrightness\": 100},\"whiteBalance\": {")
                .append(isNvrChannel ? "\"mode\": 0," : "\"whiteBalanceMode\": 0,")
                .append(isNvrChannel ? "\"modeList\": [0,1,2]," : "\"whiteBalanceModeList\": [0,1,2],")
                .append("\"gainRCtrl\": 128,\"gainBCtrl\": 128},\"videoAdjustment\": {\"mirrorMode\": 0,\"rotateAngle\": 0,\"flickerCtrlModel\": 0},\"imageEnhance\": {\"wideDynamicLevel\": 0,")
                .append(isNvrChannel ? "\"dnrModel\": 0," : "\"dnrLevel\": 0,")
                .append("\"enableLdc\": true,\"ldcStrength\": 50,\"ldcStrengthMin\": 0,")
                .append(isNvrChannel ? (defogMode > 0 ? "\"defogMode\": 0," : "") : "\"defogLevel\": 0,")
                .append("\"ldcStrengthMax\": 100},\"backlight\": {\"backlightModel\": 0,")
                .append(isNvrChannel ? "\"enableStrongLightInh\": true," : "\"enableStrongLightInhibition\": true,")
                .append("\"strongLightInhibitionStrength\": 0,\"darkAreaBoostStrength\": 0,\"strongLightInhibitionStrengthMin\": 0,\"strongLightInhibitionStrengthMax\": 255,\"darkAreaBoostStrengthMin\": 0,\"darkAreaBoostStrengthMax\": 255}}")
                .toString();

    }

    /**
     * Prints the flags, the int values, the bounds and the lists, using Arrays.toString so a null
     * list shows as "null".
     */
    @Override
    public String toString() {
        // The NVR-side fields (fillMode, mode, dnrModel, defogMode, enableStrongLightInh and their
        // lists) are not printed. For an NVR object, a log line therefore shows lists stored by
        // the list setters as null.
        return "DeviceLocalImageConfigInfo{" +
                "imageAdjustment=" + imageAdjustment +
                ", exposure=" + exposure +
                ", dayNightMode=" + dayNightModeHead +
                ", whiteBalance=" + whiteBalance +
                ", videoAdjustment=" + videoAdjustment +
                ", imageEnhance=" + imageEnhance +
                ", backlight=" + backlight +
                ", brightness=" + brightness +
                ", brightnessMin=" + brightnessMin +
                ", brightnessMax=" + brightnessMax +
                ", contrast=" + contrast +
                ", contrastMin=" + contrastMin +
                ", contrastMax=" + contrastMax +
                ", saturation=" + saturation +
                ", saturationMin=" + saturationMin +
                ", saturationMax=" + saturationMax +
                ", sharpness=" + sharpness +
                ", sharpnessMin=" + sharpnessMin +
                ", sharpnessMax=" + sharpnessMax +
                ", opertureMode=" + opertureMode +
                ", opertureModeList=" + Arrays.toString(opertureModeList) +
                ", electronicShutte=" + electronicShutte +
                ", electronicShutteList=" + Arrays.toString(electronicShutteList) +
                ", dayNightMode=" + dayNightMode +
                ", dayNightModeList=" + Arrays.toString(dayNightModeList) +
                ", dawnTime=" + dawnTime +
                ", darkTime=" + darkTime +
                ", sensitivity=" + sensitivity +
                ", sensitivityList=" + Arrays.toString(sensitivityList) +
                ", filterTime=" + filterTime +
                ", filterTimeList=" + Arrays.toString(filterTimeList) +
                ", enablePreventOverExposure=" + enablePreventOverExposure +
                ", ledMode=" + ledMode +
                ", ledModeList=" + Arrays.toString(ledModeList) +
                ", lightBrightnessMode=" + lightBrightnessMode +
                ", lightBrightnessModeList=" + Arrays.toString(lightBrightnessModeList) +
                ", lightBrightness=" + lightBrightness +
                ", lightBrightnessMin=" + lightBrightnessMin +
                ", lightBrightnessMax=" + lightBrightnessMax +
                ", whiteBalanceMode=" + whiteBalanceMode +
                ", whiteBalanceModeList=" + Arrays.toString(whiteBalanceModeList) +
                ", gainRCtrl=" + gainRCtrl +
                ", gainRCtrlMin=" + gainRCtrlMin +
                ", gainRCtrlMax=" + gainRCtrlMax +
                ", gainBCtrl=" + gainBCtrl +
                ", gainBCtrlMin=" + gainBCtrlMin +
                ", gainBCtrlMax=" + gainBCtrlMax +
                ", mirrorMode=" + mirrorMode +
                ", mirrorModeList=" + Arrays.toString(mirrorModeList) +
                ", rotateAngle=" + rotateAngle +
                ", rotateAngleList=" + Arrays.toString(rotateAngleList) +
                ", flickerCtrlModel=" + flickerCtrlModel +
                ", flickerCtrlModelList=" + Arrays.toString(flickerCtrlModelList) +
                ", wideDynamicLevel=" + wideDynamicLevel +
                ", wideDynamicLevelList=" + Arrays.toString(wideDynamicLevelList) +
                ", dnrLevel=" + dnrLevel +
                ", dnrLevelList=" + Arrays.toString(dnrLevelList) +
                ", enableLdc=" + enableLdc +
                ", ldcStrength=" + ldcStrength +
                ", ldcStrengthMin=" + ldcStrengthMin +
                ", ldcStrengthMax=" + ldcStrengthMax +
                ", defogLevel=" + defogLevel +
                ", defogLevelList=" + Arrays.toString(defogLevelList) +
                ", backlightModel=" + backlightModel +
                ", backlightModelList=" + Arrays.toString(backlightModelList) +
                ", enableStrongLightInhibition=" + enableStrongLightInhibition +
                '}';
    }
}
