/*
 * A mutable holder for one face comparison record: every field is set and read as given, and
 * nothing is derived from another field or checked.
 */
package com.fenlenia.lsplat.btv.player.bean;

/**
 * One face compared by a device's AI: the pictures taken and matched, where and when, and the attributes the device read.
 */
public class FaceAttrInfo {
    /**
     * Kept as text, as given; no set of values is defined here.
     */
    private String type;
    /**
     * Three picture names: the capture, plus the library and capture pictures it was compared
     * with; no directory is added here.
     */
    private String capturePicName;
    private String compareLibPicName;
    private String compareCapPicName;
    private String deviceId;
    /**
     * A String here, unlike the int channelId of JniResponseBean, so a caller comparing the two
     * must convert one of them.
     */
    private String channelID;
    /**
     * A long with no unit fixed in this class.
     */
    private long time;
    private String name;
    /**
     * The attribute fields from age to beard are raw integer codes; no mapping to labels happens
     * here.
     */
    private int age;
    private int sex;
    private int eyeocc;
    private int mouththocc;
    private int headwear;
    private int noseocc;
    private int beard;
    /**
     * An int as reported, with no range enforced.
     */
    private int similarity;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCapturePicName() {
        return capturePicName;
    }

    public void setCapturePicName(String capturePicName) {
        this.capturePicName = capturePicName;
    }

    public String getCompareLibPicName() {
        return compareLibPicName;
    }

    public void setCompareLibPicName(String compareLibPicName) {
        this.compareLibPicName = compareLibPicName;
    }

    public String getCompareCapPicName() {
        return compareCapPicName;
    }

    public void setCompareCapPicName(String compareCapPicName) {
        this.compareCapPicName = compareCapPicName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getEyeocc() {
        return eyeocc;
    }

    public void setEyeocc(int eyeocc) {
        this.eyeocc = eyeocc;
    }

    public int getMouththocc() {
        return mouththocc;
    }

    public void setMouththocc(int mouththocc) {
        this.mouththocc = mouththocc;
    }

    public int getHeadwear() {
        return headwear;
    }

    public void setHeadwear(int headwear) {
        this.headwear = headwear;
    }

    public int getNoseocc() {
        return noseocc;
    }

    public void setNoseocc(int noseocc) {
        this.noseocc = noseocc;
    }

    public int getBeard() {
        return beard;
    }

    public void setBeard(int beard) {
        this.beard = beard;
    }

    public int getSimilarity() {
        return similarity;
    }

    public void setSimilarity(int similarity) {
        this.similarity = similarity;
    }
}
