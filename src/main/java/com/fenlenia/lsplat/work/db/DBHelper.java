package com.fenlenia.lsplat.work.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.log.KLog;

import java.util.List;

/**
 * The app's SQLite database: media files (media_device_table), face records (ai_face_attr_table),
 * login records, direct and serial-number devices, the last play lists, audio recordings and a
 * table of single values. Calls are serialized on this object. Before AppWorkCore.init there is no
 * database: inserts give -1, deletes 0 and queries null.
 */
public class DBHelper {

    private static final String DB_NAME = "btv_work.db";
    private static final int DB_VERSION = 1;

    private static final DBHelper ourInstance = new DBHelper();

    public static DBHelper getInstance() {
        return ourInstance;
    }

    /**
     * Reads the rows of a query; queryOk gets the open cursor (closed afterwards), error is told
     * when the query fails.
     */
    public interface QueryListener<T> {
        List<T> queryOk(Cursor cursor);

        void error();
    }

    private Context context;
    private Helper helper;

    private DBHelper() {
    }

    private synchronized SQLiteDatabase db() {
        Context ctx = AppWorkCore.getInstance().getApplicationContext();
        if (ctx == null) {
            return null;
        }
        if (helper == null || ctx != context) {
            if (helper != null) {
                helper.close();
            }
            context = ctx;
            helper = new Helper(ctx);
        }
        return helper.getWritableDatabase();
    }

    public synchronized long insert(String table, ContentValues values) {
        try {
            SQLiteDatabase db = db();
            return db == null ? -1 : db.insert(table, null, values);
        } catch (Exception e) {
            KLog.e("DBHelper insert " + table + " error : " + e);
            return -1;
        }
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase db = db();
            return db == null ? 0 : db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            KLog.e("DBHelper delete " + table + " error : " + e);
            return 0;
        }
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase db = db();
            return db == null ? 0 : db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            KLog.e("DBHelper update " + table + " error : " + e);
            return 0;
        }
    }

    /**
     * Runs sql with its ? arguments and hands the cursor to the listener; gives what the listener
     * returns, or null when the query fails (the listener's error is called then).
     */
    public synchronized <T> List<T> query(String sql, String[] args, QueryListener<T> listener) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = db();
            if (db == null) {
                listener.error();
                return null;
            }
            cursor = db.rawQuery(sql, args);
            return listener.queryOk(cursor);
        } catch (Exception e) {
            KLog.e("DBHelper query error : " + e);
            listener.error();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists media_device_table (id integer primary key autoincrement, "
                    + "path text, name text, fname text, device_id text, device_channel text, playMode integer, "
                    + "type integer, userId text, time text)");
            db.execSQL("create table if not exists ai_face_attr_table (id integer primary key autoincrement, "
                    + "type text, capturePicName text, compareLibPicName text, compareCapPicName text, deviceId text, "
                    + "channelID text, time integer, name text, age integer, sex integer, eyeocc integer, "
                    + "mouththocc integer, headwear integer, noseocc integer, beard integer, similarity integer)");
            db.execSQL("create table if not exists login_record_table (id integer primary key autoincrement, "
                    + "login_type text, account text, password text, token text, user_id text, time text)");
            db.execSQL("create table if not exists direct_device_table (id integer primary key autoincrement, "
                    + "device_id text, save_device_type text, device_name text, ip text, port text, user text, "
                    + "password text, channel_number integer, time text)");
            db.execSQL("create table if not exists sn_device_table (id integer primary key autoincrement, "
                    + "device_id text, data text, time text)");
            db.execSQL("create table if not exists play_list_table (id integer primary key autoincrement, "
                    + "play_type integer, device_mask text, capability text, position integer)");
            db.execSQL("create table if not exists audio_record_table (id integer primary key autoincrement, "
                    + "name text, path text, duration integer, time integer, device_mask text)");
            db.execSQL("create table if not exists value_table (name text primary key, value text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
