package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A user an IoT device is shared with: the identity from the share list, later completed with
 * e-mail, names and icon from the identity query.
 */
public class IotShareUser implements IShareUser {

    private String identityId;
    private String identityAlias;
    private long gmtCreate;
    private String email;
    private String nickName;
    private String loginName;
    private String iconUrl;

    public String getIdentityId() {
        return identityId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * The nickname, else the login name, else the identity alias.
     */
    @Override
    public String name() {
        if (nickName != null && !nickName.isEmpty()) {
            return nickName;
        }
        if (loginName != null && !loginName.isEmpty()) {
            return loginName;
        }
        return identityAlias;
    }

    /**
     * The e-mail, else the login name, else the identity alias.
     */
    @Override
    public String account() {
        if (email != null && !email.isEmpty()) {
            return email;
        }
        if (loginName != null && !loginName.isEmpty()) {
            return loginName;
        }
        return identityAlias;
    }

    @Override
    public String id() {
        return identityId;
    }

    @Override
    public String iconUrl() {
        return iconUrl;
    }

    @Override
    public long shareTime() {
        return gmtCreate;
    }

    public static IotShareUser parse(JSONObject object) {
        IotShareUser user = new IotShareUser();
        if (object != null) {
            com.fenlenia.lsplat.work.data.AppWorkCore.parseJsonValue(user, object);
        }
        return user;
    }
}
