/*
 * Reports the state of one SD card on a device: its status, used percentage, total and free size,
 * its number, and the video and snapshot space. parse(String) wraps the text in a JSONObject and
 * delegates. parse(JSONObject) fills a new instance through the inherited parseJsonValue with no
 * extra names and logs it. Null, empty or malformed input yields null.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * debug 本地存储相关
 */
public class DeviceLocalStorageSDInfo extends BaseDeviceLocalInfo {
    /**
     * 存储类型 1=sd卡
     */
    private int storageType;
    /**
     * sd卡列表 sdcard0 sdcard1 分区1 分区2
     */
    private List<String> storageTypeList;
    /**
     * 本地存储录像状态0=正常，1=空间不足，2=无sd卡,3=sd卡不能读,4=sd卡文件系统格式不支持
     */
    private int status;
    /**
     * 空间已用百分比  0-100%
     */
    private int percent;
    /**
     * 总大小 单位M
     */
    private int totle;
    /**
     * 剩余空间 单位M
     */
    private int free;
    /**
     * sd卡编号 从1开始
     */
    private int id;

    /**
     * 视频部分总空间，单位M
     */
    private long videoTotalSpaceMb;
    /**
     * 视频部分剩余空间，单位M
     */
    private long videoFreeSpaceMb;
    /**
     * 快照部分总空间，单位M
     */
    private long snapshotTotalSpace;
    /**
     * 快照部分剩余空间，单位M
     */
    private long snapshotFreeSpace;

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    /**
     * Returns the stored list itself. setStorageTypeList keeps the caller's reference, so later
     * edits on either side are shared.
     */
    public List<String> getStorageTypeList() {
        return storageTypeList;
    }

    public void setStorageTypeList(List<String> storageTypeList) {
        this.storageTypeList = storageTypeList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * No check holds the value to the 0 to 100 range noted on the field.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getTotle() {
        return totle;
    }

    /**
     * totle and free are int megabytes, while the video and snapshot sizes are long, so sums that
     * mix them widen to long.
     */
    public void setTotle(int totle) {
        this.totle = totle;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getVideoTotalSpaceMb() {
        return videoTotalSpaceMb;
    }

    public void setVideoTotalSpaceMb(long videoTotalSpaceMb) {
        this.videoTotalSpaceMb = videoTotalSpaceMb;
    }

    public long getVideoFreeSpaceMb() {
        return videoFreeSpaceMb;
    }

    public void setVideoFreeSpaceMb(long videoFreeSpaceMb) {
        this.videoFreeSpaceMb = videoFreeSpaceMb;
    }

    public long getSnapshotTotalSpace() {
        return snapshotTotalSpace;
    }

    public void setSnapshotTotalSpace(long snapshotTotalSpace) {
        this.snapshotTotalSpace = snapshotTotalSpace;
    }

    public long getSnapshotFreeSpace() {
        return snapshotFreeSpace;
    }

    public void setSnapshotFreeSpace(long snapshotFreeSpace) {
        this.snapshotFreeSpace = snapshotFreeSpace;
    }

    public static DeviceLocalStorageSDInfo parse(String data) {
        // Null or empty text returns null before any JSON is built.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // Malformed text throws JSONException, which is caught here, and the method returns
            // null.
            return parse(new JSONObject(data));
        } catch (JSONException ignored) {
        }
        return null;
    }

    public static DeviceLocalStorageSDInfo parse(JSONObject data) {
        if (null == data) {
            return null;
        }

        DeviceLocalStorageSDInfo info = new DeviceLocalStorageSDInfo();
        // A null name list, so no key is set apart for the base parser.
        parseJsonValue(info, data, null);
        KLog.d("debug DeviceLocalStorageSDInfo value = %s", info);
        return info;
    }

    @Override
    public String toString() {
        // storageTypeList prints through the list's own toString, which is null when no list is
        // set.
        return "DeviceLocalStorageSDInfo{" +
                "storageType=" + storageType +
                ", storageTypeList=" + storageTypeList +
                ", status=" + status +
                ", percent=" + percent +
                ", totle=" + totle +
                ", free=" + free +
                ", id=" + id +
                ", videoTotalSpaceMb=" + videoTotalSpaceMb +
                ", videoFreeSpaceMb=" + videoFreeSpaceMb +
                ", snapshotTotalSpace=" + snapshotTotalSpace +
                ", snapshotFreeSpace=" + snapshotFreeSpace +
                '}';
    }
}
