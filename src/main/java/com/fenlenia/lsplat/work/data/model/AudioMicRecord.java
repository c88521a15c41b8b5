package com.fenlenia.lsplat.work.data.model;

/**
 * A sound recorded for a device's alarm (audio_record_table): name, file path, length in
 * milliseconds, time in epoch milliseconds and the tag mark of the device it was made for.
 */
public class AudioMicRecord {

    private String name;
    private String path;
    private long duration;
    private long time;
    private String deviceMask;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDeviceMask() {
        return deviceMask;
    }

    public void setDeviceMask(String deviceMask) {
        this.deviceMask = deviceMask;
    }
}
