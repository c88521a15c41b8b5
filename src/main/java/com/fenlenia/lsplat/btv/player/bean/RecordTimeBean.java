package com.fenlenia.lsplat.btv.player.bean;

/**
 * One recording found by a record search: start and end in milliseconds and the record type.
 */
public class RecordTimeBean {
    private final long startTime;
    private final long endTime;
    private final int fileType;

    public RecordTimeBean(long startTime, long endTime, int fileType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileType = fileType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFileType() {
        return fileType;
    }
}
