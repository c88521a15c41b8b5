/*
 * A plain holder of one disk's port, state, available capacity and total capacity; every field is
 * set and read as given, with no checks or unit conversion.
 */
package com.fenlenia.lsplat.btv.player.bean;

/**
 * One disk of an NVR: its port, state (0 unmounted, 3 faulty) and capacity.
 */
public class Diskinfo {
    private int diskPort;
    /**
     * Only 0 and 3 are named; any other value passes through unchanged.
     */
    private int diskStat;
    private double diskAvlCap;
    private double diskTotalCap;

    public int getDiskPort() {
        return diskPort;
    }

    public void setDiskPort(int diskPort) {
        this.diskPort = diskPort;
    }

    public int getDiskStat() {
        return diskStat;
    }

    public void setDiskStat(int diskStat) {
        this.diskStat = diskStat;
    }

    public double getDiskAvlCap() {
        return diskAvlCap;
    }

    public void setDiskAvlCap(double diskAvlCap) {
        this.diskAvlCap = diskAvlCap;
    }

    public double getDiskTotalCap() {
        return diskTotalCap;
    }

    public void setDiskTotalCap(double diskTotalCap) {
        this.diskTotalCap = diskTotalCap;
    }
}
