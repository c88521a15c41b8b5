package com.fenlenia.lsplat.work.data.model;

/**
 * One row of the login history (login_record_table): the login type ("account_login",
 * "wechat_login", "google_login", "Line_login"), the account and password (empty when not saved)
 * or the third-party token, the user id and the time in epoch milliseconds as text.
 */
public class LoginRecord {

    private String loginType;
    private String account;
    private String password;
    private String token;
    private String userId;
    private String time;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
