package com.fenlenia.lsplat.work.data.model;

/**
 * A saved account shown in the account switcher: the login name and password come from the login
 * records, the nickname (userName), icon and user id from the server's account info (20055).
 */
public class AccountInfo {

    private String account;
    private String password;
    private String userName;
    private String iconUrl;
    private String userId;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
