/*
 * Keeps device media records and face-analysis records in two database tables, and all reads and
 * writes go through DBHelper. Device media rows are written with the current user and a
 * millisecond timestamp. On read, each row is checked against files on disk: rows whose files are
 * gone are deleted and left out, so a read can also shrink the table. Face rows are read back
 * field by field through one shared cursor mapper. The class is an eagerly built singleton with no
 * fields of its own, so every call shares DBHelper's state.
 */
package com.fenlenia.lsplat.work.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DBManager {

    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final DBManager ourInstance = new DBManager();
    public static DBManager getInstance() {
        return ourInstance;
    }

    private DBManager() {
    }

    /**
     * Stamps each row with the current user from DBAction and with System.currentTimeMillis()
     * stored as text. The read paths turn that text back into a long and fall back when it is
     * empty or cannot be parsed. Only this method is synchronized here, so concurrent inserts are
     * serialized on the singleton, while deletes and queries are not.
     */
    public synchronized void insertDeviceMedia(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("path", imageInfo.getPath());
        contentValues.put("name", imageInfo.getdName());
        contentValues.put("fname", imageInfo.getFileName());
        contentValues.put("device_id", imageInfo.getdId());
        // Stored as text by concatenation: channel 3 becomes "3", and a null channel object would
        // become "null".
        contentValues.put("device_channel", ""+imageInfo.getChannel());
        contentValues.put("playMode", imageInfo.getPlayMode());
        contentValues.put("type", imageInfo.getTag());
        contentValues.put("userId", DBAction.getInstance().getUserId());

        contentValues.put("time", String.valueOf(System.currentTimeMillis()));
        DBHelper.getInstance().insert("media_device_table", contentValues);
    }

    /**
     * Matches on both path and file name, so every row with that pair is removed, duplicates
     * included. An empty or null argument returns without touching the table. The paged and full
     * queries also call this from inside their cursor loops to drop rows whose files are missing.
     */
    public void deleteDeviceMedia(String path, String fname) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fname)) {
            return;
        }

        DBHelper.getInstance().delete("media_device_table",
                " path = ? and fname = ? ",
                new String[]{path, fname});
    }

    /**
     * Counts every row tagged 1, whether or not its file still exists. The count can therefore be
     * higher than the number of tag-1 items that queryDeviceMedia returns after it filters out
     * missing files.
     */
    public int queryDeviceMediaImageSize() {
        List<Integer> list = DBHelper.getInstance().query("select * from media_device_table where type = ? order by id desc",
                new String[]{"1"}, new DBHelper.QueryListener<Integer>() {
                    @Override
                    public List<Integer> queryOk(Cursor cursor) {
                        // The whole result set is reduced to one number: the cursor's row count,
                        // wrapped in a one-element list to fit the listener type.
                        List<Integer> list = new ArrayList<>();
                        list.add(cursor.getCount());
                        return list;
                    }

                    @Override
                    public void error() {
                    }
                });


        // A null or empty result, such as when the listener's error path ran, is reported as 0
        // rather than as an error.
        if (list != null && list.size() != 0) {
            return (int) list.get(0);
        }

        return 0;
    }

    /**
     * Same counting approach as the image count, but for rows tagged 2; video rows whose files are
     * gone are still counted.
     */
    public int queryDeviceMediaVideoSize() {
        List<Integer> list = DBHelper.getInstance().query("select * from media_device_table where type = ? order by id desc",
                new String[]{"2"}, new DBHelper.QueryListener<Integer>() {
                    @Override
                    public List<Integer> queryOk(Cursor cursor) {
                        List<Integer> list = new ArrayList<>();
                        list.add(cursor.getCount());
                        return list;
                    }

                    @Override
                    public void error() {
                    }
                });


        if (list != null && list.size() != 0) {
            return (int) list.get(0);
        }

        return 0;
    }


    /**
     * Returns one page, newest id first: LIMIT is pagesize and OFFSET is offset, so offset 20 with
     * pagesize 10 asks for the 21st to 30th newest rows. Rows are dropped after the database has
     * applied the limit, so a page can hold fewer than pagesize items. Rows deleted during one
     * call also shift the offsets of later pages.
     */
    @SuppressLint("Range")
    public List<ImageInfo> queryDeviceMedia(int tag, int offset, int pagesize) {
        return DBHelper.getInstance().query("select * from media_device_table where type = ? order by id desc limit ? offset ? ",
                new String[]{String.valueOf(tag), String.valueOf(pagesize), String.valueOf(offset)}, new DBHelper.QueryListener<ImageInfo>() {
                    @Override
                    public List<ImageInfo> queryOk(Cursor cursor) {
                        if (cursor != null) {
                            List<ImageInfo> resultList = new ArrayList<>();

                            // Holds the last valid timestamp seen in this page, so rows without a
                            // usable time can be spaced one second apart below it.
                            long lastKeyTime = 0L;
                            while (cursor.moveToNext()) {
                                ImageInfo imageInfo = new ImageInfo();
                                imageInfo.setPath(cursor.getString(cursor.getColumnIndex("path")));
                                imageInfo.setdName(cursor.getString(cursor.getColumnIndex("name")));
                                imageInfo.setFileName(cursor.getString(cursor.getColumnIndex("fname")));
                                imageInfo.setTag(cursor.getInt(cursor.getColumnIndex("type")));
                                KLog.d("debug queryDeviceMedia ImageInfo = %s", imageInfo);

                                //名称为空时用去掉后缀的文件名代替
                                if (TextUtils.isEmpty(imageInfo.getdName())) {
                                    try {
                                        imageInfo.setdName(imageInfo.getFileName().split("\\.")[0]);
                                    } catch (Exception ignored) {}
                                }

                                //数据文件中没有就丢弃
                                if (TextUtils.isEmpty(imageInfo.getPath()) ||
                                        TextUtils.isEmpty(imageInfo.getFileName())) {
                                    continue;
                                }

                                if (TextUtils.isEmpty(imageInfo.getFileName())) {
                                    KLog.d("111 debug queryDeviceMedia ImageInfo = %s", imageInfo);
                                    continue;
                                }

                                // For tag-1 rows this is the image file. For tag-2 rows it is the
                                // recorded file, whose name is later rewritten to find the
                                // playable copy.
                                File fileImg = new File(imageInfo.getPath(), imageInfo.getFileName());
                                //数据文件中没有就丢弃图片类型
                                if (!fileImg.exists()) {
                                    if (imageInfo.getTag() == 1) {
                                        deleteDeviceMedia(imageInfo.getPath(), imageInfo.getFileName());
                                        KLog.d("000 debug queryDeviceMedia ImageInfo = %s", imageInfo);
                                        continue;
                                    }
                                }

                                imageInfo.setdId(cursor.getString(cursor.getColumnIndex("device_id")));
                                imageInfo.setPlayMode(cursor.getInt(cursor.getColumnIndex("playMode")));
                                KLog.d("2222 debug queryDeviceMedia ImageInfo = %s", imageInfo);
                                String timeStr = cursor.getString(cursor.getColumnIndex("time"));
                                long time = 0;
                                if (!TextUtils.isEmpty(timeStr)) {
                                    try {
                                        // A value that cannot be parsed is swallowed and leaves
                                        // time at 0, which the fallback below then handles.
                                        time = Long.valueOf(timeStr);
                                    } catch (Exception  ignored) {}
                                }

                                //最底层逻辑，无论如何都要给一个值
                                if (time == 0) {
                                    if (lastKeyTime == 0) {
                                        time = System.currentTimeMillis();
                                    } else {
                                        lastKeyTime = lastKeyTime - 1000;
                                        time = lastKeyTime;
                                    }
                                } else {
                                    lastKeyTime = time;
                                }
                                imageInfo.setTime(time);

                                // Play modes 1, 8 and 257 use video directory 1; modes 2 and 258
                                // use directory 2; modes 4 and 260 use directory 3. Any other mode
                                // leaves videoDir empty.
                                if (imageInfo.getTag() == 2) {
                                    String videoDir = "";
                                    switch (imageInfo.getPlayMode()) {
                                        case 1:
                                        case 8:
                                        case 257:
                                            videoDir = FileManager.getMediaVideoDir(1);
                                            break;
                                        case 2:
                                        case 258:
                                            videoDir = FileManager.getMediaVideoDir(2);
                                            break;
                                        case 4:
                                        case 260:
                                            videoDir = FileManager.getMediaVideoDir(3);
                                            break;
                                        default:
                                            break;
                                    }

                                    File fileH264 = null;
                                    if (!TextUtils.isEmpty(videoDir)) {
                                        // The converted name is found by replacing every "h264" in
                                        // the file name with "mp4", so "rec.h264" becomes
                                        // "rec.mp4". The mode's directory is tried first and the
                                        // row's own path second.
                                        fileH264 = new File(videoDir, imageInfo.getFileName().replace("h264", "mp4"));

                                        if (!fileH264.exists()) {
                                            fileH264 = new File(imageInfo.getPath(), imageInfo.getFileName().replace("h264", "mp4"));
                                        }
                                    } else {
                                        // For an unmapped play mode, the recorded file itself
                                        // stands in as the playable file.
                                        fileH264 = fileImg;
                                    }

                                    // If neither place has the playable file, the row is deleted
                                    // and skipped, whatever the state of the recorded file.
                                    if (!fileH264.exists()) {
                                        deleteDeviceMedia(imageInfo.getPath(), imageInfo.getFileName());
                                        KLog.d("333 debug queryDeviceMedia ImageInfo = %s", imageInfo);
                                        continue;
                                    }

                                    // The recorded-file path is set even when that file is absent;
                                    // only the playable file was confirmed to exist.
                                    imageInfo.setH264Path(fileImg.getAbsolutePath());
                                    imageInfo.setMp4Path(fileH264.getAbsolutePath());
                                } else {
                                    imageInfo.setImgPath(fileImg.getAbsolutePath());
                                    KLog.d("555 debug queryDeviceMedia ImageInfo = %s", imageInfo);
                                }

                                imageInfo.setChannel(cursor.getString(cursor.getColumnIndex("device_channel")));
                                imageInfo.setCurrUser(cursor.getString(cursor.getColumnIndex("userId")));
                                KLog.d("444 debug queryDeviceMedia ImageInfo = %s", imageInfo);
                                resultList.add(imageInfo);
                            }
                            return resultList;
                        }
                        return null;
                    }

                    @Override
                    public void error() {
                    }
                });
    }

    /**
     * Loads every device media row at once and applies stricter checks than the paged query. An
     * empty name drops the row with no file-name fallback, and video rows also need a thumbnail.
     * The list is then sorted by the stored time rather than by id.
     */
    @SuppressLint("Range")
    public List<ImageInfo> queryDeviceMedia() {
        List<ImageInfo> list = DBHelper.getInstance().query("select * from media_device_table order by id desc",
                null, new DBHelper.QueryListener<ImageInfo>() {
                    @Override
                    public List<ImageInfo> queryOk(Cursor cursor) {
                        if (cursor != null) {
                            List<ImageInfo> resultList = new ArrayList<>();
                            while (cursor.moveToNext()) {
                                ImageInfo imageInfo = new ImageInfo();
                                imageInfo.setPath(cursor.getString(cursor.getColumnIndex("path")));
                                imageInfo.setdName(cursor.getString(cursor.getColumnIndex("name")));
                                imageInfo.setFileName(cursor.getString(cursor.getColumnIndex("fname")));
                                imageInfo.setTag(cursor.getInt(cursor.getColumnIndex("type")));

                                //数据文件中没有就丢弃
                                if (TextUtils.isEmpty(imageInfo.getPath()) ||
                                        TextUtils.isEmpty(imageInfo.getdName()) ||
                                        TextUtils.isEmpty(imageInfo.getFileName()) ||
                                        TextUtils.isEmpty(imageInfo.getFileName())) {
                                    continue;
                                }

                                File fileImg = new File(imageInfo.getPath(), imageInfo.getFileName());
                                //数据文件中没有就丢弃图片类型
                                if (!fileImg.exists()) {
                                    // As in the paged query, a missing file deletes the row only
                                    // for tag 1. Other tags continue with their own checks.
                                    if (imageInfo.getTag() == 1) {
                                        deleteDeviceMedia(imageInfo.getPath(), imageInfo.getFileName());
                                        continue;
                                    }
                                }

                                imageInfo.setdId(cursor.getString(cursor.getColumnIndex("device_id")));
                                imageInfo.setPlayMode(cursor.getInt(cursor.getColumnIndex("playMode")));
                                String timeStr = cursor.getString(cursor.getColumnIndex("time"));
                                long time = 0;
                                if (!TextUtils.isEmpty(timeStr)) {
                                    try {
                                        // A bad time string is logged and leaves the time at 0,
                                        // with no spacing fallback. Such rows sort last in the
                                        // descending sort below.
                                        time = Long.valueOf(timeStr);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                imageInfo.setTime(time);

                                if (imageInfo.getTag() == 2) {
                                    // The thumbnail is looked up in
                                    // FileManager.getMediaVideoImg(), named by turning "h264" into
                                    // "jpeg": "rec.h264" gives "rec.jpeg".
                                    File fileImgJpeg = new File(FileManager.getMediaVideoImg(), imageInfo.getFileName().replace("h264", "jpeg"));

                                    if (!fileImgJpeg.exists()) {
                                        deleteDeviceMedia(imageInfo.getPath(), imageInfo.getFileName());
                                        continue;
                                    }

                                    // A thumbnail smaller than 1024 bytes, an empty file included,
                                    // removes the row just as a missing thumbnail does.
                                    if (fileImgJpeg.length() < 1024L) {
                                        deleteDeviceMedia(imageInfo.getPath(), imageInfo.getFileName());
                                        continue;
                                    }
                                    // As in the paged query, the mode's directory is tried first,
                                    // then the row's own path; modes outside the switch use the
                                    // recorded file itself.
                                    String videoDir = FileManager.getMediaVideoDir(1);
                                    boolean knownMode = true;
                                    switch (imageInfo.getPlayMode()) {
                                        case 1:
                                        case 8:
                                        case 257:
                                            videoDir = FileManager.getMediaVideoDir(1);
                                            break;
                                        case 2:
                                        case 258:
                                            videoDir = FileManager.getMediaVideoDir(2);
                                            break;
                                        case 4:
                                        case 260:
                                            videoDir = FileManager.getMediaVideoDir(3);
                                            break;
                                        default:
                                            knownMode = false;
                                            break;
                                    }

                                    // knownMode stands in for the empty-directory check used in
                                    // the paged query, so an unmapped mode checks the recorded
                                    // file itself.
                                    File fileH264 = knownMode ? new File(videoDir, imageInfo.getFileName().replace("h264", "mp4")) : fileImg;
                                    if (knownMode && !fileH264.exists()) {
                                        fileH264 = new File(imageInfo.getPath(), imageInfo.getFileName().replace("h264", "mp4"));
                                    }

                                    if (!fileH264.exists()) {
                                        deleteDeviceMedia(imageInfo.getPath(), imageInfo.getFileName());
                                        continue;
                                    }

                                    // Video rows expose three paths: the thumbnail as the image,
                                    // the recorded file, and the playable copy that was found.
                                    imageInfo.setImgPath(fileImgJpeg.getAbsolutePath());
                                    imageInfo.setH264Path(fileImg.getAbsolutePath());
                                    imageInfo.setMp4Path(fileH264.getAbsolutePath());
                                } else {
                                    imageInfo.setImgPath(fileImg.getAbsolutePath());
                                }

                                imageInfo.setChannel(cursor.getString(cursor.getColumnIndex("device_channel")));
                                imageInfo.setCurrUser(cursor.getString(cursor.getColumnIndex("userId")));
                                resultList.add(imageInfo);
                            }
                            return resultList;
                        }
                        return null;
                    }

                    @Override
                    public void error() {
                    }
                });

        // Sorting is skipped for a null or empty result, so a null from the listener is returned
        // as it is.
        if (list != null && !list.isEmpty()) {
            // Collections.sort is stable, so items with the same time keep the id-descending order
            // they came in with.
            Collections.sort(list, new Comparator<ImageInfo>() {
                @Override
                public int compare(ImageInfo o1, ImageInfo o2) {
                    // Compares times in reverse: o1 at 2000 and o2 at 1000 gives a positive
                    // Long.compare, which maps to -1, so the newer item comes first. Equal times,
                    // or a null on either side, return 0.
                    if (o1 != null && o2 != null) {
                        int compare = Long.compare(o1.getTime(), o2.getTime());

                        if (compare > 0) {
                            return -1;//大于0  正数
                        } else if (compare == 0) {
                            return 0;//相等
                        } else {
                            return 1;//小于0  负数
                        }
                    } else {
                        return 0;
                    }
                }
            });
        }

        return list;
    }



    /****************************************ai分析 人脸属性和比对信息表***********************************************************************/

    public void insertFaceAttr(FaceAttrInfo faceAttrInfo) {
        // Writes one face-analysis record. Time is stored as the bean gives it, and the numeric
        // attributes and similarity are read back with getInt and getLong in getFaceAttrInfo.
        if (faceAttrInfo == null) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("type", faceAttrInfo.getType());
        contentValues.put("capturePicName", faceAttrInfo.getCapturePicName());
        contentValues.put("compareLibPicName", faceAttrInfo.getCompareLibPicName());
        contentValues.put("compareCapPicName", faceAttrInfo.getCompareCapPicName());
        contentValues.put("deviceId", faceAttrInfo.getDeviceId());
        contentValues.put("channelID", faceAttrInfo.getChannelID());
        contentValues.put("time", faceAttrInfo.getTime());
        contentValues.put("name", faceAttrInfo.getName());
        contentValues.put("age", faceAttrInfo.getAge());
        contentValues.put("sex", faceAttrInfo.getSex());
        contentValues.put("eyeocc", faceAttrInfo.getEyeocc());
        contentValues.put("mouththocc", faceAttrInfo.getMouththocc());
        contentValues.put("headwear", faceAttrInfo.getHeadwear());
        contentValues.put("noseocc", faceAttrInfo.getNoseocc());
        contentValues.put("beard", faceAttrInfo.getBeard());
        contentValues.put("similarity", faceAttrInfo.getSimilarity());
        DBHelper.getInstance().insert("ai_face_attr_table", contentValues);
    }

    /**
     * Identifies a record only by its three picture names, so every row sharing all three is
     * removed, whatever its type or time.
     */
    public void deleteFaceAttrInfo(FaceAttrInfo faceAttrInfo) {
        if (faceAttrInfo == null) {
            return;
        }

        DBHelper.getInstance().delete("ai_face_attr_table",
                " capturePicName = ? and compareLibPicName = ? and compareCapPicName = ?",
                new String[]{faceAttrInfo.getCapturePicName(), faceAttrInfo.getCompareLibPicName(), faceAttrInfo.getCompareCapPicName()});
    }

    /**
     * Filters on the type column alone and returns rows in insertion-id order, oldest first.
     * Mapping is left to getFaceAttrInfo.
     */
    @SuppressLint("Range")
    public List<FaceAttrInfo> queryFaceAttrInfo(String type) {
        return DBHelper.getInstance().query("select * from ai_face_attr_table where type = ? order by id ASC",
                new String[]{type}, new DBHelper.QueryListener<FaceAttrInfo>() {
                    @Override
                    public List<FaceAttrInfo> queryOk(Cursor cursor) {
                        return getFaceAttrInfo(cursor);
                    }

                    @Override
                    public void error() {
                    }
                });
    }

    /**
     * Same mapping as the typed query, with no filter and an empty argument array.
     */
    @SuppressLint("Range")
    public List<FaceAttrInfo> queryALLFaceAttrInfo() {
        return DBHelper.getInstance().query("select * from ai_face_attr_table order by id ASC",
                new String[]{}, new DBHelper.QueryListener<FaceAttrInfo>() {
                    @Override
                    public List<FaceAttrInfo> queryOk(Cursor cursor) {
                        return getFaceAttrInfo(cursor);
                    }

                    @Override
                    public void error() {
                    }
                });
    }

    @SuppressLint("Range")
    public List<FaceAttrInfo> queryFaceAttrInfoByKeyword(String type, String keyword) {
        // The keyword is wrapped in percent signs, so it matches anywhere in the name. A % or _
        // inside the keyword acts as a LIKE wildcard, and a null keyword becomes the text
        // "%null%".
        String sql = "select * from ai_face_attr_table where type = ? and name like ? order by id ASC";
        return DBHelper.getInstance().query(sql,
                new String[]{type, "%" + keyword + "%"}, new DBHelper.QueryListener<FaceAttrInfo>() {
                    @Override
                    public List<FaceAttrInfo> queryOk(Cursor cursor) {
                        return getFaceAttrInfo(cursor);
                    }

                    @Override
                    public void error() {
                    }
                });
    }

    @SuppressLint("Range")
    public List<FaceAttrInfo> queryFaceAttrInfoByTime(String type, long startTime, long endTime) {
        // Both time bounds are inclusive and are passed as decimal strings: start 1000 and end
        // 2000 match times 1000 through 2000.
        return DBHelper.getInstance().query("select * from ai_face_attr_table where type = ? and time >= ? and time <= ? order by id ASC",
                new String[]{type, startTime+"", endTime+""}, new DBHelper.QueryListener<FaceAttrInfo>() {
                    @Override
                    public List<FaceAttrInfo> queryOk(Cursor cursor) {
                        return getFaceAttrInfo(cursor);
                    }

                    @Override
                    public void error() {
                    }
                });
    }

    /**
     * LIMIT 1 on ascending id yields at most one record, the lowest id. An empty table gives an
     * empty list.
     */
    @SuppressLint("Range")
    public List<FaceAttrInfo> queryMinIdFaceInfo() {
        String sql = "select * from ai_face_attr_table order by id asc limit 1";
        return DBHelper.getInstance().query(sql,
                new String[]{}, new DBHelper.QueryListener<FaceAttrInfo>() {
                    @Override
                    public List<FaceAttrInfo> queryOk(Cursor cursor) {
                        return getFaceAttrInfo(cursor);
                    }

                    @Override
                    public void error() {
                    }
                });
    }

    @SuppressLint("Range")
    private List<FaceAttrInfo> getFaceAttrInfo(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<FaceAttrInfo> resultList = new ArrayList<>();
        while (cursor.moveToNext()) {
            FaceAttrInfo faceAttrInfo = new FaceAttrInfo();
            faceAttrInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            faceAttrInfo.setCapturePicName(cursor.getString(cursor.getColumnIndex("capturePicName")));
            faceAttrInfo.setCompareLibPicName(cursor.getString(cursor.getColumnIndex("compareLibPicName")));
            faceAttrInfo.setCompareCapPicName(cursor.getString(cursor.getColumnIndex("compareCapPicName")));
            faceAttrInfo.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
            faceAttrInfo.setChannelID(cursor.getString(cursor.getColumnIndex("channelID")));
            // Time is read as a long, matching the long bounds used by queryFaceAttrInfoByTime.
            faceAttrInfo.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            faceAttrInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            faceAttrInfo.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            faceAttrInfo.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            faceAttrInfo.setEyeocc(cursor.getInt(cursor.getColumnIndex("eyeocc")));
            faceAttrInfo.setMouththocc(cursor.getInt(cursor.getColumnIndex("mouththocc")));
            faceAttrInfo.setHeadwear(cursor.getInt(cursor.getColumnIndex("headwear")));
            faceAttrInfo.setNoseocc(cursor.getInt(cursor.getColumnIndex("noseocc")));
            faceAttrInfo.setBeard(cursor.getInt(cursor.getColumnIndex("beard")));
            faceAttrInfo.setSimilarity(cursor.getInt(cursor.getColumnIndex("similarity")));
            resultList.add(faceAttrInfo);
        }
        return resultList;
    }
}
