/*
 * Stores and reads the app's local records through the DBHelper singleton, one table per kind.
 * Inserts for login records, direct devices, serial-number devices and the share time first delete
 * the matching row, so a repeated insert replaces it rather than adding a duplicate. Play lists,
 * audio recordings and media files are only appended. Reads hand DBHelper.query a listener that
 * turns each cursor row into an object. Methods that take JSON text ignore text that does not
 * parse and store nothing.
 */
package com.fenlenia.lsplat.work.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.BtvDevice;
import com.fenlenia.lsplat.work.data.BtvDirectDevice;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.AudioMicRecord;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.fenlenia.lsplat.work.data.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * What the app keeps on the phone, over DBHelper: login history, devices added by address (direct)
 * or by serial number, the last play lists, audio recordings, media files and the day the share
 * prompt was last shown. All SQL takes its values as ? arguments.
 */
public class DBAction {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final DBAction ourInstance = new DBAction();

    public static DBAction getInstance() {
        return ourInstance;
    }

    private DBAction() {
    }

    /**
     * Rows per page in queryAudioMicRecord.
     */
    private static final int AUDIO_PAGE_SIZE = 20;
    /**
     * Key of the share time's row in the name column of value_table.
     */
    private static final String SHARE_TIME = "share_dialog_time";

    /**
     * The signed-in user's id, "" when nobody is signed in.
     */
    public String getUserId() {
        // Reads the user from the data cache each call, so it follows sign-in and sign-out;
        // insertDeviceMedia tags media rows with this id.
        UserInfo info = AppWorkCore.getInstance().getDataCache().getUserInfo();
        if (info != null && !TextUtils.isEmpty(info.getUserId())) {
            return info.getUserId();
        }
        return "";
    }

    /********************************* login records *********************************/

    /**
     * A record replaces the earlier one of the same type and account (or token), so each login
     * appears once, as the latest.
     */
    public void insertLoginRecord(LoginRecord record) {
        if (record == null) {
            return;
        }
        // Delete before insert keeps one row per login; the new row gets a higher id, so it
        // becomes the latest.
        deleteLoginRecord(record);
        ContentValues values = new ContentValues();
        values.put("login_type", record.getLoginType());
        values.put("account", record.getAccount());
        values.put("password", record.getPassword());
        values.put("token", record.getToken());
        values.put("user_id", record.getUserId());
        // A record without a time is stamped with the current epoch milliseconds as text.
        values.put("time", TextUtils.isEmpty(record.getTime()) ? String.valueOf(System.currentTimeMillis()) : record.getTime());
        DBHelper.getInstance().insert("login_record_table", values);
    }

    public void deleteLoginRecord(LoginRecord record) {
        if (record == null) {
            return;
        }
        // With an account, the row matches on login type plus account.
        if (!TextUtils.isEmpty(record.getAccount())) {
            DBHelper.getInstance().delete("login_record_table", "login_type = ? and account = ?",
                    new String[]{String.valueOf(record.getLoginType()), record.getAccount()});
        } else {
            // Without an account (empty counts as none), the row matches on login type plus user
            // id. String.valueOf turns a null value into the text "null", so the argument is never
            // null.
            DBHelper.getInstance().delete("login_record_table", "login_type = ? and (account is null or account = '') and user_id = ?",
                    new String[]{String.valueOf(record.getLoginType()), String.valueOf(record.getUserId())});
        }
    }

    /**
     * The latest login only (empty list when there is none).
     */
    public List<LoginRecord> getLatestLoginHistory() {
        return getLoginHistory(1);
    }

    /**
     * The latest count logins, newest first.
     */
    public List<LoginRecord> getLoginHistory(int count) {
        // Newest means highest id. The limit is bound as text; a count of 1 gives at most one row.
        return DBHelper.getInstance().query("select * from login_record_table order by id desc limit ?",
                new String[]{String.valueOf(count)}, new DBHelper.QueryListener<LoginRecord>() {
                    // Silences lint about getColumnIndex possibly returning -1; every column read
                    // here must exist in the table.
                    @SuppressLint("Range")
                    @Override
                    public List<LoginRecord> queryOk(Cursor cursor) {
                        List<LoginRecord> list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            LoginRecord record = new LoginRecord();
                            record.setLoginType(cursor.getString(cursor.getColumnIndex("login_type")));
                            record.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                            record.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                            record.setToken(cursor.getString(cursor.getColumnIndex("token")));
                            record.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                            record.setTime(cursor.getString(cursor.getColumnIndex("time")));
                            list.add(record);
                        }
                        return list;
                    }

                    @Override
                    public void error() {
                    }
                });
    }

    /**
     * Forgets the saved password of the latest login, so it is not used to sign in by itself.
     */
    public void deleteLoginPassword() {
        ContentValues values = new ContentValues();
        values.put("password", "");
        // Only the row with the greatest id, which getLatestLoginHistory returns, loses its
        // password; older rows keep theirs. No ? placeholders, so no arguments.
        DBHelper.getInstance().update("login_record_table", values,
                "id = (select max(id) from login_record_table)", null);
    }

    /********************************* direct devices *********************************/

    public void insertDirectDevice(BtvDirectDevice device) {
        if (device == null) {
            return;
        }
        // IP plus port identify a direct device: an entry with the same address is replaced even
        // if its id or name differ.
        deleteDirectDevice(device.getIp(), device.getPort());
        ContentValues values = new ContentValues();
        values.put("device_id", device.getDeviceId());
        values.put("save_device_type", device.getSaveDeviceType());
        values.put("device_name", device.getDeviceName());
        values.put("ip", device.getIp());
        values.put("port", device.getPort());
        values.put("user", device.getUser());
        values.put("password", device.getPassword());
        values.put("channel_number", device.getChannelNumber());
        // Keeps the device's own time when it has one, else stamps the current epoch milliseconds.
        values.put("time", TextUtils.isEmpty(device.getTime()) ? String.valueOf(System.currentTimeMillis()) : device.getTime());
        DBHelper.getInstance().insert("direct_device_table", values);
    }

    /**
     * json as BtvDirectDevice.queryDeviceAttr(4) gives it: deviceId, saveDeviceType, deviceName,
     * account, password, ip, port, channelNumber.
     */
    public void insertDirectDevice(String json) {
        // Text that is not a JSON object throws and is swallowed, and nothing is stored.
        try {
            JSONObject jo = new JSONObject(json);
            BtvDirectDevice device = new BtvDirectDevice();
            device.setDeviceId(jo.optString("deviceId"));
            device.setSaveDeviceType(jo.optString("saveDeviceType"));
            device.setDeviceName(jo.optString("deviceName"));
            device.setUser(jo.optString("account"));
            device.setPassword(jo.optString("password"));
            device.setIp(jo.optString("ip"));
            device.setPort(jo.optString("port"));
            // A missing channelNumber counts as one channel.
            device.setChannelNumber(jo.optInt("channelNumber", 1));
            insertDirectDevice(device);
        } catch (Exception ignored) {
        }
    }

    /**
     * Changes only the credentials of rows with this IP and port; with no such row nothing
     * changes.
     */
    public void updateDirectDevice(String ip, String port, String user, String password) {
        ContentValues values = new ContentValues();
        values.put("user", user);
        values.put("password", password);
        DBHelper.getInstance().update("direct_device_table", values, "ip = ? and port = ?",
                new String[]{String.valueOf(ip), String.valueOf(port)});
    }

    public void deleteDirectDevice(String ip, String port) {
        DBHelper.getInstance().delete("direct_device_table", "ip = ? and port = ?",
                new String[]{String.valueOf(ip), String.valueOf(port)});
    }

    /**
     * The direct devices, oldest first; each (and its channels) is put into the data cache's
     * tag-mark map.
     */
    public List<DeviceItem> queryDirectDevice() {
        // Ordered by id ascending, so the earliest added device comes first.
        List<DeviceItem> list = DBHelper.getInstance().query("select * from direct_device_table order by id asc", null,
                new DBHelper.QueryListener<DeviceItem>() {
                    @SuppressLint("Range")
                    @Override
                    public List<DeviceItem> queryOk(Cursor cursor) {
                        List<DeviceItem> items = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            BtvDirectDevice device = new BtvDirectDevice();
                            device.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
                            device.setSaveDeviceType(cursor.getString(cursor.getColumnIndex("save_device_type")));
                            device.setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
                            device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                            device.setPort(cursor.getString(cursor.getColumnIndex("port")));
                            device.setUser(cursor.getString(cursor.getColumnIndex("user")));
                            device.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                            device.setChannelNumber(cursor.getInt(cursor.getColumnIndex("channel_number")));
                            device.setTime(cursor.getString(cursor.getColumnIndex("time")));
                            items.add(device);
                        }
                        return items;
                    }

                    @Override
                    public void error() {
                    }
                });
        // Guards against query returning no list at all.
        if (list != null) {
            for (DeviceItem item : list) {
                AppWorkCore.getInstance().getDataCache().addDeviceToMap(item);
                // The returned child list is discarded; the call is made only for its effect on
                // the item.
                item.getChildList();
            }
        }
        return list;
    }

    /********************************* serial-number devices *********************************/

    /**
     * json is the device's data (device_id, device_name, local_user, local_pwd...); it replaces an
     * earlier entry of the same serial.
     */
    public void insertSNDevice(String json) {
        try {
            // The JSON is parsed here only to read device_id; the stored text is the caller's
            // unchanged.
            String id = new JSONObject(json).optString("device_id");
            // Without a serial the device cannot be replaced or deleted later, so it is not
            // stored.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            deleteSNDevice(id);
            ContentValues values = new ContentValues();
            values.put("device_id", id);
            // The whole JSON is kept as text and rebuilt by BtvDevice.parseLocal in querySNDevice.
            values.put("data", json);
            // Always the insert time, unlike the other tables where a caller's time is kept.
            values.put("time", String.valueOf(System.currentTimeMillis()));
            DBHelper.getInstance().insert("sn_device_table", values);
        } catch (Exception ignored) {
        }
    }

    public void deleteSNDevice(String deviceId) {
        DBHelper.getInstance().delete("sn_device_table", "device_id = ?", new String[]{String.valueOf(deviceId)});
    }

    public List<DeviceItem> querySNDevice() {
        return DBHelper.getInstance().query("select * from sn_device_table order by id asc", null,
                new DBHelper.QueryListener<DeviceItem>() {
                    @SuppressLint("Range")
                    @Override
                    public List<DeviceItem> queryOk(Cursor cursor) {
                        List<DeviceItem> items = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            // A row whose data fails to parse or gives null is skipped, and the
                            // loop goes on with the next row.
                            try {
                                BtvDevice device = BtvDevice.parseLocal(new JSONObject(cursor.getString(cursor.getColumnIndex("data"))));
                                if (device != null) {
                                    items.add(device);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        return items;
                    }

                    @Override
                    public void error() {
                    }
                });
    }

    /********************************* play lists *********************************/

    public void insertPlayList(DeviceItem item, int playType, int position) {
        if (item == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("play_type", playType);
        // The device's tag mark and capability text are what a play-list listener later gets back;
        // no earlier row is removed, so inserting the same item twice gives two rows.
        values.put("device_mask", item.deviceTagMark());
        values.put("capability", item.queryDeviceAttr(DeviceItem.QUERY_DEVICE_CAPABILITY_ATTR));
        values.put("position", position);
        DBHelper.getInstance().insert("play_list_table", values);
    }

    /**
     * The listener reads columns device_mask, capability and position.
     */
    public <T> List<T> queryPlayList(int playType, DBHelper.QueryListener<T> listener) {
        // Rows come in position order; the caller's listener decides what object each row becomes.
        return DBHelper.getInstance().query("select * from play_list_table where play_type = ? order by position asc",
                new String[]{String.valueOf(playType)}, listener);
    }

    public void deleteAllPlayList() {
        // Clears every play type at once.
        DBHelper.getInstance().delete("play_list_table", null, null);
    }

    public void deleteAllPlayList(int playType) {
        DBHelper.getInstance().delete("play_list_table", "play_type = ?", new String[]{String.valueOf(playType)});
    }

    public void deleteItemPlayList(String deviceMask) {
        // Removes the device's rows from all play types.
        DBHelper.getInstance().delete("play_list_table", "device_mask = ?", new String[]{String.valueOf(deviceMask)});
    }

    /********************************* audio recordings *********************************/

    public void insertRecordAudio(AudioMicRecord record) {
        if (record == null) {
            return;
        }
        // Appended without removing rows for the same path, so duplicates are possible.
        ContentValues values = new ContentValues();
        values.put("name", record.getName());
        values.put("path", record.getPath());
        values.put("duration", record.getDuration());
        values.put("time", record.getTime());
        values.put("device_mask", record.getDeviceMask());
        DBHelper.getInstance().insert("audio_record_table", values);
    }

    public void deleteRecordAudio(String path) {
        // Deletes only the table row for this path.
        DBHelper.getInstance().delete("audio_record_table", "path = ?", new String[]{String.valueOf(path)});
    }

    /**
     * One page of recordings, newest first, after the first skip ones.
     */
    public List<AudioMicRecord> queryAudioMicRecord(int skip) {
        // Example: skip 0 gives the 20 newest rows, skip 20 the next 20. A page with fewer than 20
        // rows is the last one.
        return DBHelper.getInstance().query("select * from audio_record_table order by id desc limit ? offset ?",
                new String[]{String.valueOf(AUDIO_PAGE_SIZE), String.valueOf(skip)},
                new DBHelper.QueryListener<AudioMicRecord>() {
                    @SuppressLint("Range")
                    @Override
                    public List<AudioMicRecord> queryOk(Cursor cursor) {
                        List<AudioMicRecord> list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            AudioMicRecord record = new AudioMicRecord();
                            record.setName(cursor.getString(cursor.getColumnIndex("name")));
                            record.setPath(cursor.getString(cursor.getColumnIndex("path")));
                            record.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                            record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                            record.setDeviceMask(cursor.getString(cursor.getColumnIndex("device_mask")));
                            list.add(record);
                        }
                        return list;
                    }

                    @Override
                    public void error() {
                    }
                });
    }

    /********************************* media files *********************************/

    /**
     * A snapshot or recording saved by a screen: path, fname, name, type (1 image, 2 video),
     * playMode, device_id, device_channel and time, as DBManager reads them.
     */
    public void insertDeviceMedia(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            ContentValues values = new ContentValues();
            values.put("path", jo.optString("path"));
            values.put("name", jo.optString("name"));
            values.put("fname", jo.optString("fname"));
            values.put("device_id", jo.optString("device_id"));
            values.put("device_channel", jo.optString("device_channel"));
            values.put("playMode", jo.optInt("playMode"));
            values.put("type", jo.optInt("type"));
            // Rows are tagged with the current user's id, "" when nobody is signed in.
            values.put("userId", getUserId());
            // A caller's time is kept as text; otherwise the current epoch milliseconds. A missing
            // playMode or type becomes 0.
            values.put("time", jo.has("time") ? jo.optString("time") : String.valueOf(System.currentTimeMillis()));
            DBHelper.getInstance().insert("media_device_table", values);
        } catch (Exception ignored) {
        }
    }

    /********************************* share prompt *********************************/

    public void insertShareTime() {
        ContentValues values = new ContentValues();
        values.put("name", SHARE_TIME);
        values.put("value", String.valueOf(System.currentTimeMillis()));
        // Deleting first leaves a single share time row after the insert.
        DBHelper.getInstance().delete("value_table", "name = ?", new String[]{SHARE_TIME});
        DBHelper.getInstance().insert("value_table", values);
    }

    /**
     * Epoch milliseconds of the last insertShareTime, 0 for never.
     */
    public long lastShowShareDialogTime() {
        List<Long> list = DBHelper.getInstance().query("select value from value_table where name = ?",
                new String[]{SHARE_TIME}, new DBHelper.QueryListener<Long>() {
                    @Override
                    public List<Long> queryOk(Cursor cursor) {
                        List<Long> values = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            try {
                                // A value that does not parse as a long is skipped instead of
                                // failing the read.
                                values.add(Long.parseLong(cursor.getString(0)));
                            } catch (Exception ignored) {
                            }
                        }
                        return values;
                    }

                    @Override
                    public void error() {
                    }
                });
        // Also 0 when query gives no list; with several rows, the first parsed value wins.
        return list == null || list.isEmpty() ? 0 : list.get(0);
    }
}
