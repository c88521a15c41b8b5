/*
 * A device the user has shared out, together with its list of share entries. parse fills the
 * fields from JSON through AppWorkCore.parseJsonValue, and the IShareRecordApp accessors return
 * them.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import java.util.List;

import org.json.JSONObject;

public class BtvShareRecordApp implements IShareRecordApp {

    private String device_id;
    private String device_model;
    private String device_name;
    private String dr_id;
    private List<IShareRecordAppChild> shareRecordAppChildList;

    @Override
    public int deviceType() {
        // Same model-to-type mapping as the receiver: IPC gives 1, NVR 2 and XVR 4, checked in
        // that order; anything else gives 0.
        if (!TextUtils.isEmpty(device_model)) {
            if (device_model.contains("IPC")) {
                return 1;
            } else if (device_model.contains("NVR")) {
                return 2;
            } else if (device_model.contains("XVR")) {
                return 4;
            }
        }
        return 0;
    }

    @Override
    public String deviceName() {
        return device_name;
    }

    @Override
    public String deviceId() {
        return device_id;
    }

    @Override
    public List<IShareRecordAppChild> shareList() {
        // Returns the stored list itself, not a copy, and null when nothing filled it.
        return shareRecordAppChildList;
    }


    public static BtvShareRecordApp parse(String msg) {
        // Returns null if msg is not valid JSON.
        try {
            return parse(new JSONObject(msg));
        } catch (Exception e) {
        }
        return null;
    }

    public static BtvShareRecordApp parse(JSONObject object) {
        BtvShareRecordApp shareRecord = new BtvShareRecordApp();
        AppWorkCore.parseJsonValue(shareRecord, object);
        return shareRecord;
    }

}
