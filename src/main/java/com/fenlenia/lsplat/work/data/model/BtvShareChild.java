/*
 * One entry of a device's share list, built from JSON through AppWorkCore.parseJsonValue and
 * exposed through the IShareRecordAppChild accessors.
 */
package com.fenlenia.lsplat.work.data.model;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.json.JSONObject;

public class BtvShareChild implements IShareRecordApp.IShareRecordAppChild {

    private String device_id;
    private String user_name;
    private String user_image;
    private String create_time;

    @Override
    public String shareToUserName() {
        return user_name;
    }

    @Override
    public long shareTime() {
        try {
            // Seconds are parsed as an int and widened by the long literal, so "60" gives 60000.
            // Text outside int range, or text that is not numeric, gives 0.
            return Integer.parseInt(create_time) * 1000l;
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public String shareToUserUrl() {
        return user_image;
    }

    @Override
    public String actionId() {
        return null;
    }

    public static BtvShareChild parse(String msg) {
        try {
            // Returns null when msg is not valid JSON.
            return parse(new JSONObject(msg));
        } catch (Exception e) {
        }
        return null;
    }

    public static BtvShareChild parse(JSONObject object) {
        BtvShareChild shareChild = new BtvShareChild();
        AppWorkCore.parseJsonValue(shareChild, object);
        return shareChild;
    }

}
