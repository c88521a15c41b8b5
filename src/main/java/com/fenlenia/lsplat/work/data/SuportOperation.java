/*
 * Holds a device's support flags for live streaming, PTZ and voice intercom as ints that default
 * to 0, plus the current stream index, which starts at -1. Setters accept any int without range
 * checks.
 */
package com.fenlenia.lsplat.work.data;

public class SuportOperation {

	public int streamVideoSupport = 0; // 是否支持直播
	public int ptzSupport = 0; // 是否支持转台
	public int voiceIntercomSupport = 0; // 是否支持语音对讲
	/**
	 * Unlike the public flags, this field can only be reached through its getter and setter.
	 */
	private int currentStream = -1; // 当前码流, -1 为未知

	public int getStreamVideoSupport() {
		return streamVideoSupport;
	}

	public void setStreamVideoSupport(int streamVideoSupport) {
		this.streamVideoSupport = streamVideoSupport;
	}

	public int getPtzSupport() {
		return ptzSupport;
	}

	public void setPtzSupport(int ptzSupport) {
		this.ptzSupport = ptzSupport;
	}

	public int getVoiceIntercomSupport() {
		return voiceIntercomSupport;
	}

	public void setVoiceIntercomSupport(int voiceIntercomSupport) {
		this.voiceIntercomSupport = voiceIntercomSupport;
	}

	public int getCurrentStream() {
		return currentStream;
	}

	public void setCurrentStream(int currentStream) {
		this.currentStream = currentStream;
	}
}
