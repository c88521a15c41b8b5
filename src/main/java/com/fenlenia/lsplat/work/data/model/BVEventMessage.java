/*
 * Holds one alarm event parsed from JSON and exposes it through IEventMessage. Parsing turns
 * create_time into milliseconds and, for non-IPC models, adds a channel suffix to the name. The
 * type and time accessors convert the stored strings when called. Equality and hashing use only
 * am_id.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BVEventMessage implements IEventMessage {
    private static final long serialVersionUID = -4166357607237251667L;

    private String am_id = "";
    private String device_id = "";
    private String pic = "";
    private String create_time = "";
    private String device_name = "";
    private String device_model = "";
    private String type = "";
    private String channel = "0";


    public String getChannel() {
        return channel;
    }

    @Override
    public String serialNumber() {
        return device_id;
    }

    @Override
    public String id() {
        return am_id;
    }

    /**
     * The pic URL is returned whatever type is requested.
     */
    @Override
    public String url(int type) {
        return pic;
    }

    /**
     * Non-numeric or empty type strings give 0.
     */
    @Override
    public int type() {
        int result = 0;
        try {
            result = Integer.parseInt(type);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String name() {
        return device_name;
    }

    /**
     * Falls back to the current time only when the string cannot be parsed as a long.
     */
    @Override
    public long time() {
        long result = 0;
        try {
            result = Long.parseLong(create_time);
        } catch (Exception e) {
            result = System.currentTimeMillis();
        }
        return result;
    }

    @Override
    public int source() {
        return 1;
    }

    public static BVEventMessage parse(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        try {
            return parse(new JSONObject(src));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BVEventMessage parse(JSONObject src) {
        if (src == null) {
            return null;
        }
        BVEventMessage entity = new BVEventMessage();
        entity.am_id = src.optString("am_id");
        entity.device_id = src.optString("device_id");
        entity.pic = src.optString("pic");
        // Appending "000" multiplies the value by 1000, e.g. "1700" becomes "1700000". A missing
        // key gives "000", which time() parses as 0 rather than falling back to now.
        entity.create_time = src.optString("create_time") + "000";

        entity.device_model = src.optString("device_model");
        // A non-empty model without "IPC" gets a channel suffix, e.g. name "Hall" with channel "2"
        // becomes "Hall_CH2".
        if (entity.device_model != null && !entity.device_model.contains("IPC") && !entity.device_model.equals("")) {
            entity.device_name = src.optString("device_name") + "_CH" + src.optString("channel");
        } else {
            entity.device_name = src.optString("device_name");
        }
        entity.type = src.optString("type");
        entity.channel = src.optString("channel");
        return entity;
    }

    /**
     * Two events with the same am_id are equal whatever their other fields, which matches hashCode
     * below.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BVEventMessage) {
            return TextUtils.equals(am_id, ((BVEventMessage) obj).am_id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return am_id == null ? 0 : am_id.hashCode();
    }
}
