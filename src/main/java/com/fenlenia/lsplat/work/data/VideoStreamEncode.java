/*
 * Holds one stream's video encoding settings as a plain serializable value object: encoding type,
 * resolution, frame rates, bit rate and bit rate type, I-frame interval, the smart-encoding
 * switch, and two text fields describing supported options. It has no logic. Every field is public
 * and also has a matching getter and setter, so callers can use either form.
 */
package com.fenlenia.lsplat.work.data;

import java.io.Serializable;

/**
 * Implements Serializable so an instance can be passed or stored as a whole. It declares no
 * serialVersionUID, so changing the fields changes the generated serial version.
 */
public class VideoStreamEncode implements Serializable {
    public int VideoEncodingType1;                         //视频编码类型
    public String Resolution1;                             //分辨率
    public int CurrentFrameRate1;                          //主码流当前帧率
    public int MaxFrameRate1;                              //主码流最大帧率
    public int BitRate1;                                   //主码流位率大小
    public int BitrateType1;                               //位率类型
    public int IFrameInterval1;                            //主码流当前I帧间隔
    public boolean SmartEncodeEnable1;                     //使能智能编码
    /**
     * The two "support" fields are kept as raw strings; nothing in this class parses or checks
     * their format.
     */
    public String EncodingSupport1;                        //编码配置支持的情况
    public String ResolutionSupport1;                      //支持的配置分辨率

    public int getVideoEncodingType1() {
        return VideoEncodingType1;
    }

    public void setVideoEncodingType1(int videoEncodingType1) {
        VideoEncodingType1 = videoEncodingType1;
    }

    public String getResolution1() {
        return Resolution1;
    }

    public void setResolution1(String resolution1) {
        Resolution1 = resolution1;
    }

    public int getCurrentFrameRate1() {
        return CurrentFrameRate1;
    }

    public void setCurrentFrameRate1(int currentFrameRate1) {
        CurrentFrameRate1 = currentFrameRate1;
    }

    public int getMaxFrameRate1() {
        return MaxFrameRate1;
    }

    public void setMaxFrameRate1(int maxFrameRate1) {
        MaxFrameRate1 = maxFrameRate1;
    }

    public int getBitRate1() {
        return BitRate1;
    }

    public void setBitRate1(int bitRate1) {
        BitRate1 = bitRate1;
    }

    public int getBitrateType1() {
        return BitrateType1;
    }

    public void setBitrateType1(int bitrateType1) {
        BitrateType1 = bitrateType1;
    }

    public int getIFrameInterval1() {
        return IFrameInterval1;
    }

    public void setIFrameInterval1(int IFrameInterval1) {
        this.IFrameInterval1 = IFrameInterval1;
    }

    /**
     * Uses the is-prefix bean form because the field is boolean; the setters all assign straight
     * through with no range or null check.
     */
    public boolean isSmartEncodeEnable1() {
        return SmartEncodeEnable1;
    }

    public void setSmartEncodeEnable1(boolean smartEncodeEnable1) {
        SmartEncodeEnable1 = smartEncodeEnable1;
    }

    public String getEncodingSupport1() {
        return EncodingSupport1;
    }

    public void setEncodingSupport1(String encodingSupport1) {
        EncodingSupport1 = encodingSupport1;
    }

    public String getResolutionSupport1() {
        return ResolutionSupport1;
    }

    public void setResolutionSupport1(String resolutionSupport1) {
        ResolutionSupport1 = resolutionSupport1;
    }
}
