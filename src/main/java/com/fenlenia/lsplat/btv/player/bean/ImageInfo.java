/*
 * A mutable holder passed around for one capture: whose it is, which device, channel and player it
 * came from, where its files lie, and its size and position. No field is derived, checked or given
 * a default beyond Java's zero values.
 */
package com.fenlenia.lsplat.btv.player.bean;

/**
 * A snapshot (tag 1) or recording (tag 2) taken from a player, as stored in the media table and shown in the gallery.
 */
public class ImageInfo {
    private String currUser;
    /**
     * Any int is accepted; nothing here limits tag to 1 or 2.
     */
    private int tag;
    private int playMode;
    private String dId;
    private String dName;
    private String fileName;
    private String path;
    private String channel;
    private int playerId;
    /**
     * Only a flag for the caller; this class does no database work itself.
     */
    private boolean shouldInsertDB;
    /**
     * A long with no unit fixed in this class.
     */
    private long time;
    /**
     * width, height, x and y are plain ints, not checked against each other or against any frame
     * size.
     */
    private int width;
    private int height;
    private int x;
    private int y;
    /**
     * These paths are kept apart from path and from each other; each stays null until set, so
     * callers must not assume that the one matching tag is filled.
     */
    private String imgPath;
    private String h264Path;
    private String mp4Path;

    public String getCurrUser() {
        return currUser;
    }

    public void setCurrUser(String currUser) {
        this.currUser = currUser;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public boolean getShouldInsertDB() {
        return shouldInsertDB;
    }

    public void setShouldInsertDB(boolean shouldInsertDB) {
        this.shouldInsertDB = shouldInsertDB;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getH264Path() {
        return h264Path;
    }

    public void setH264Path(String h264Path) {
        this.h264Path = h264Path;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }
}
