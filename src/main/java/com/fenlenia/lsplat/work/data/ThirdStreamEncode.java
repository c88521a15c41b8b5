/*
 * Holds the encoding settings of a third stream as a Serializable bean. Public fields ending in 3
 * are mirrored by getters and setters that read and write them directly, with no checks;
 * SubStreamEncode has the same layout with names ending in 2.
 */
package com.fenlenia.lsplat.work.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Changing the
 * fields makes instances serialized before the change fail to deserialize.
 */
public class ThirdStreamEncode implements Serializable{
	

	/**
	 * Because the fields are public, callers can bypass the setters. Both routes change the same
	 * value.
	 */
	public int VideoEncodingType3;
	public String Resolution3;
	public int CurrentFrameRate3;
	public int MaxFrameRate3;
	public int BitRate3;
	public int BitrateType3;
	public int IFrameInterval3;
	public boolean SmartEncodeEnable3;
	/**
	 * EncodingSupport3 and ResolutionSupport3 are plain strings, and any format they carry is not
	 * parsed or checked here.
	 */
	public String EncodingSupport3;
	public String ResolutionSupport3;

	public int getVideoEncodingType3() {
		return VideoEncodingType3;
	}

	public void setVideoEncodingType3(int videoEncodingType3) {
		VideoEncodingType3 = videoEncodingType3;
	}

	public String getResolution3() {
		return Resolution3;
	}

	public void setResolution3(String resolution3) {
		Resolution3 = resolution3;
	}

	public int getCurrentFrameRate3() {
		return CurrentFrameRate3;
	}

	public void setCurrentFrameRate3(int currentFrameRate3) {
		CurrentFrameRate3 = currentFrameRate3;
	}

	public int getMaxFrameRate3() {
		return MaxFrameRate3;
	}

	public void setMaxFrameRate3(int maxFrameRate3) {
		MaxFrameRate3 = maxFrameRate3;
	}

	public int getBitRate3() {
		return BitRate3;
	}

	public void setBitRate3(int bitRate3) {
		BitRate3 = bitRate3;
	}

	public int getBitrateType3() {
		return BitrateType3;
	}

	public void setBitrateType3(int bitrateType3) {
		BitrateType3 = bitrateType3;
	}

	public int getIFrameInterval3() {
		return IFrameInterval3;
	}

	public void setIFrameInterval3(int iFrameInterval3) {
		IFrameInterval3 = iFrameInterval3;
	}

	public boolean isSmartEncodeEnable3() {
		return SmartEncodeEnable3;
	}

	public void setSmartEncodeEnable3(boolean smartEncodeEnable3) {
		SmartEncodeEnable3 = smartEncodeEnable3;
	}

	public String getEncodingSupport3() {
		return EncodingSupport3;
	}

	public void setEncodingSupport3(String encodingSupport3) {
		EncodingSupport3 = encodingSupport3;
	}

	public String getResolutionSupport3() {
		return ResolutionSupport3;
	}

	public void setResolutionSupport3(String resolutionSupport3) {
		ResolutionSupport3 = resolutionSupport3;
	}
}
