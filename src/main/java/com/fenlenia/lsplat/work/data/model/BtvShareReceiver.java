/*
 * Incoming device share as seen by the receiving user, built from JSON through
 * AppWorkCore.parseJsonValue. The accessors translate the raw model text, time and status into the
 * values IShareReceiver expects.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.json.JSONObject;

public class BtvShareReceiver implements IShareReceiver {

    private String device_name;
    private String device_id;
    private String device_model;
    private String token;
    private int status;
    private String user_name;
    private String creat_time;

    @Override
    public int deviceType() {
        // Checks run in the order IPC, NVR, XVR, so a model containing both "NVR" and "IPC"
        // reports 1. Null, empty or other models give 0.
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
    public String shareFromUser() {
        return user_name;
    }

    @Override
    public long shareTime() {
        try {
            // Converts seconds to milliseconds through an int parse; values outside int range or
            // non-numeric text give 0.
            return Integer.parseInt(creat_time) * 1000l;
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public String actionId() {
        return token;
    }

    @Override
    public int agreeStatus() {
        // Maps the raw status: 0 to 1, 1 to 2, and any other value to 4.
        if (status == 0) {
            return 1;
        } else if (status == 1) {
            return 2;
        }
        return 4;
    }

    @Override
    public void setAgreeStatus() {
        // After this call agreeStatus returns 2.
        status = 1;//同意：0表示未同意；1表示已同意
    }

    public static BtvShareReceiver parse(String msg) {
        try {
            return parse(new JSONObject(msg));
        } catch (Exception e) {
        }
        return null;
    }

    public static BtvShareReceiver parse(JSONObject object) {
        BtvShareReceiver shareReceiver = new BtvShareReceiver();
        AppWorkCore.parseJsonValue(shareReceiver, object);
        return shareReceiver;
    }
}
