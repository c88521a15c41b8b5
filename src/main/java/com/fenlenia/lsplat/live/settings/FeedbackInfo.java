package com.fenlenia.lsplat.live.settings;

import org.json.JSONObject;

/**
 * One feedback record of the account, as the feedback list answer gives it: its type
 * (0 abnormal, 1 suggestion, 2 other), message and time in milliseconds.
 */
public class FeedbackInfo {

    private int type;
    private String message;
    private long time;

    public static FeedbackInfo parse(JSONObject jo) {
        FeedbackInfo info = new FeedbackInfo();
        if (jo != null) {
            info.type = jo.optInt("type", 2);
            info.message = jo.optString("message");
            info.time = jo.optLong("time");
        }
        return info;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
