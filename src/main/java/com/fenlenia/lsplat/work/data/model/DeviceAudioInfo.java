/*
 * Plain data holders for a device's audio settings, capability flags, per-channel capabilities and
 * alarm event timing, each filled from an org.json object by a static parse method that returns
 * null for null input. DeviceCapability reads its "chs" array through
 * DeviceChannelCapability.parse, and DeviceEventTimeInfo can also write itself back to JSON
 * through toJson.
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Audio settings for one device: an enable flag, the selected input and output models, the lists
 * of models to choose from, and input and output volumes, each with a min and max.
 */
public class DeviceAudioInfo extends BaseDeviceLocalInfo {
    private boolean enable;
    private int inputModel;
    private int outputModel;
    /**
     * Holds whatever array was set or parsed; the getter returns this same array, so changing its
     * elements changes this object.
     */
    private int[] inputModelList;
    private int[] outputModelList;
    /**
     * The setters store any value and never check it against inputVolumeMin and inputVolumeMax;
     * the same holds for the output volume and its bounds.
     */
    private int inputVolume;
    private int inputVolumeMin;
    private int inputVolumeMax;
    private int outputVolume;
    private int outputVolumeMin;
    private int outputVolumeMax;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getInputModel() {
        return inputModel;
    }

    public void setInputModel(int inputModel) {
        this.inputModel = inputModel;
    }

    public int getOutputModel() {
        return outputModel;
    }

    public void setOutputModel(int outputModel) {
        this.outputModel = outputModel;
    }

    public int[] getInputModelList() {
        return inputModelList;
    }

    public void setInputModelList(int[] inputModelList) {
        this.inputModelList = inputModelList;
    }

    public int[] getOutputModelList() {
        return outputModelList;
    }

    public void setOutputModelList(int[] outputModelList) {
        this.outputModelList = outputModelList;
    }

    public int getInputVolume() {
        return inputVolume;
    }

    public void setInputVolume(int inputVolume) {
        this.inputVolume = inputVolume;
    }

    public int getInputVolumeMin() {
        return inputVolumeMin;
    }

    public void setInputVolumeMin(int inputVolumeMin) {
        this.inputVolumeMin = inputVolumeMin;
    }

    public int getInputVolumeMax() {
        return inputVolumeMax;
    }

    public void setInputVolumeMax(int inputVolumeMax) {
        this.inputVolumeMax = inputVolumeMax;
    }

    public int getOutputVolume() {
        return outputVolume;
    }

    public void setOutputVolume(int outputVolume) {
        this.outputVolume = outputVolume;
    }

    public int getOutputVolumeMin() {
        return outputVolumeMin;
    }

    public void setOutputVolumeMin(int outputVolumeMin) {
        this.outputVolumeMin = outputVolumeMin;
    }

    public int getOutputVolumeMax() {
        return outputVolumeMax;
    }

    public void setOutputVolumeMax(int outputVolumeMax) {
        this.outputVolumeMax = outputVolumeMax;
    }

    /**
     * Returns null only for a null object; otherwise it creates an empty instance and hands it,
     * the JSON and a null third argument to the inherited parseJsonValue, which is the only step
     * that fills the fields here.
     */
    public static DeviceAudioInfo parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DeviceAudioInfo audioInfo = new DeviceAudioInfo();
        parseJsonValue(audioInfo, jsonObject, null);
        return audioInfo;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the model lists' contents rather than array identities, and
        // prints "null" for a list that was never set.
        return "DeviceAudioInfo{" +
                "enable=" + enable +
                ", inputModel=" + inputModel +
                ", outputModel=" + outputModel +
                ", inputModelList=" + Arrays.toString(inputModelList) +
                ", outputModelList=" + Arrays.toString(outputModelList) +
                ", inputVolume=" + inputVolume +
                ", inputVolumeMin=" + inputVolumeMin +
                ", inputVolumeMax=" + inputVolumeMax +
                ", outputVolume=" + outputVolume +
                ", outputVolumeMin=" + outputVolumeMin +
                ", outputVolumeMax=" + outputVolumeMax +
                '}';
    }
}
