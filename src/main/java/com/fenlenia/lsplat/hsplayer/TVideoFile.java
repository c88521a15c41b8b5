package com.fenlenia.lsplat.hsplayer;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * One recording found by a playback search: its time range and record type.
 */
public class TVideoFile {
    public Calendar startTime;
    public Calendar endTime;
    private int fileType;
    /**
     * Range as the device gave it, in seconds (IoT card records).
     */
    private long startDeviceTime;
    private long endDeviceTime;

    public long getStartTime() {
        return startTime == null ? 0 : startTime.getTimeInMillis();
    }

    public long getEndTime() {
        return endTime == null ? 0 : endTime.getTimeInMillis();
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getStartDeviceTime() {
        return startDeviceTime;
    }

    public long getEndDeviceTime() {
        return endDeviceTime;
    }

    /**
     * Reads one entry of an IoT card record list: BeginTime and EndTime in seconds, Type the
     * record type. Returns null for a missing entry or one without both times.
     */
    public static TVideoFile parse(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("BeginTime") || !jsonObject.has("EndTime")) {
            return null;
        }
        TVideoFile file = new TVideoFile();
        file.startDeviceTime = jsonObject.optLong("BeginTime");
        file.endDeviceTime = jsonObject.optLong("EndTime");
        file.fileType = jsonObject.optInt("Type");
        file.startTime = Calendar.getInstance();
        file.startTime.setTimeInMillis(file.startDeviceTime * 1000L);
        file.endTime = Calendar.getInstance();
        file.endTime.setTimeInMillis(file.endDeviceTime * 1000L);
        return file;
    }
}
