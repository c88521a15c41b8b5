/*
 * Holds the encoding settings of one sub-stream as a Serializable bean. Public fields ending in 2
 * are mirrored by getters and setters that read and write them directly, with no checks;
 * ThirdStreamEncode has the same layout with names ending in 3.
 */
package com.fenlenia.lsplat.work.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or renaming
 * a field makes instances serialized before the change fail to deserialize.
 */
public class SubStreamEncode implements Serializable{
	

	/**
	 * Because the fields are public, callers can bypass the setters. Both routes change the same
	 * value.
	 */
	public int VideoEncodingType2;
	public String Resolution2;
	public int CurrentFrameRate2;
	public int MaxFrameRate2;
	public int BitRate2;
	public int BitrateType2;
	public int IFrameInterval2;
	public boolean SmartEncodeEnable2;
	/**
	 * EncodingSupport2 and ResolutionSupport2 are plain strings, and any format they carry is not
	 * parsed or checked here.
	 */
	public String EncodingSupport2;
	public String ResolutionSupport2;

	public int getVideoEncodingType2() {
		return VideoEncodingType2;
	}

	public void setVideoEncodingType2(int videoEncodingType2) {
		VideoEncodingType2 = videoEncodingType2;
	}

	public String getResolution2() {
		return Resolution2;
	}

	public void setResolution2(String resolution2) {
		Resolution2 = resolution2;
	}

	public int getCurrentFrameRate2() {
		return CurrentFrameRate2;
	}

	public void setCurrentFrameRate2(int currentFrameRate2) {
		CurrentFrameRate2 = currentFrameRate2;
	}

	public int getMaxFrameRate2() {
		return MaxFrameRate2;
	}

	public void setMaxFrameRate2(int maxFrameRate2) {
		MaxFrameRate2 = maxFrameRate2;
	}

	public int getBitRate2() {
		return BitRate2;
	}

	public void setBitRate2(int bitRate2) {
		BitRate2 = bitRate2;
	}

	public int getBitrateType2() {
		return BitrateType2;
	}

	public void setBitrateType2(int bitrateType2) {
		BitrateType2 = bitrateType2;
	}

	public int getIFrameInterval2() {
		return IFrameInterval2;
	}

	public void setIFrameInterval2(int iFrameInterval2) {
		IFrameInterval2 = iFrameInterval2;
	}

	public boolean isSmartEncodeEnable2() {
		return SmartEncodeEnable2;
	}

	public void setSmartEncodeEnable2(boolean smartEncodeEnable2) {
		SmartEncodeEnable2 = smartEncodeEnable2;
	}

	public String getEncodingSupport2() {
		return EncodingSupport2;
	}

	public void setEncodingSupport2(String encodingSupport2) {
		EncodingSupport2 = encodingSupport2;
	}

	public String getResolutionSupport2() {
		return ResolutionSupport2;
	}

	public void setResolutionSupport2(String resolutionSupport2) {
		ResolutionSupport2 = resolutionSupport2;
	}
}
