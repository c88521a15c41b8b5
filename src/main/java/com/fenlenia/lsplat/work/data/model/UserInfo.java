package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * The signed-in user: id, e-mail, nickname (subName) and icon. Parsed from the "data" object of a
 * login reply (20001/20002) or a user info reply (20005).
 */
public class UserInfo {

    private String userId;
    private String userName;
    private String email;
    private String subName;
    private String userIconPath;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }

    /**
     * Takes a whole reply ({"code":0,"data":{...}}) or the data object itself. Returns null for
     * text that is not a JSON object.
     */
    public static UserInfo parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject data = object.optJSONObject("data");
            return parse(data != null ? data : object);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Missing keys give empty strings; the e-mail is "email_addr" (as in BVShareUser), the
     * nickname "nick_name" ("nickname" in account replies) and the icon "user_img".
     */
    public static UserInfo parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userId = data.optString("user_id");
        info.userName = data.optString("user_name");
        info.email = data.optString("email_addr");
        info.subName = data.optString("nick_name", data.optString("nickname"));
        info.userIconPath = data.optString("user_img");
        return info;
    }
}
