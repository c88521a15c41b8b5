/*
 * Represents a user a device is shared with, filled from JSON through parse and read through
 * IShareUser. name picks the first non-empty display field. shareTime reports the time of the call
 * rather than a stored value.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BVShareUser implements IShareUser {

    private String userId;
    private String emailAddr;
    private String realName;
    private String nickName;
    private String userName;
    private String userImg;
    private String drId;

    public BVShareUser() {
    }

    @Override
    public String id() {
        return userId;
    }

    @Override
    public String account() {
        return emailAddr;
    }

    /**
     * Tries nickname, real name and user name in that order, then falls back to the email. E.g. an
     * empty nickname and real name with user name "u1" returns "u1".
     */
    @Override
    public String name() {
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        if (!TextUtils.isEmpty(realName)) {
            return realName;
        }
        if (!TextUtils.isEmpty(userName)) {
            return userName;
        }
        return emailAddr;
    }

    @Override
    public String iconUrl() {
        return userImg;
    }

    @Override
    public long shareTime() {
        return System.currentTimeMillis();
    }

    public static BVShareUser parse(String src) {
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

    /**
     * Missing keys become empty strings. dr_id is kept but only shown by toString.
     */
    public static BVShareUser parse(JSONObject src) {
        if (src == null) {
            return null;
        }
        BVShareUser entity = new BVShareUser();
        entity.userId = src.optString("user_id");
        entity.emailAddr = src.optString("email_addr");
        entity.realName = src.optString("real_name");
        entity.nickName = src.optString("nickname");
        entity.userName = src.optString("user_name");
        entity.userImg = src.optString("user_img");
        entity.drId = src.optString("dr_id");
        return entity;
    }

    /**
     * Prints every field under the label "MemberBean".
     */
    @Override
    public String toString() {
        return "MemberBean{" +
                "userId='" + userId + '\'' +
                ", emailAddr='" + emailAddr + '\'' +
                ", realName='" + realName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userName='" + userName + '\'' +
                ", userImg='" + userImg + '\'' +
                ", drId='" + drId + '\'' +
                '}';
    }
}
