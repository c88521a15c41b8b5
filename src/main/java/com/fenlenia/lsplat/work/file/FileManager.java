package com.fenlenia.lsplat.work.file;

import android.content.Context;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import java.io.File;

/**
 * The app's folders, all under its external files folder (the internal one when there is no
 * external storage): snapshots and recordings per play mode, video thumbnails, downloads, audio
 * recordings and a cache. Each call makes the folder when it is missing and gives its absolute
 * path; before AppWorkCore.init it gives "".
 */
public class FileManager {

    private FileManager() {
    }

    private static String dir(String name) {
        Context ctx = AppWorkCore.getInstance().getApplicationContext();
        if (ctx == null) {
            return "";
        }
        File root = ctx.getExternalFilesDir(null);
        if (root == null) {
            root = ctx.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Snapshots; mode 1 live view, 2 playback, 3 the others.
     */
    public static String getMediaImgDir(int mode) {
        return dir("media" + File.separator + "img" + mode);
    }

    /**
     * Recordings; mode as for getMediaImgDir.
     */
    public static String getMediaVideoDir(int mode) {
        return dir("media" + File.separator + "video" + mode);
    }

    /**
     * First frames of the recordings ("name.jpeg" for "name.h264").
     */
    public static String getMediaVideoImg() {
        return dir("media" + File.separator + "video_img");
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    public static String getRecordFileDir() {
        return dir("record");
    }

    public static String getCacheFileDir() {
        return dir("cache");
    }
}
