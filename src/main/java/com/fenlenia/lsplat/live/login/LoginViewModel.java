/*
 * Starts logins by sending request 20001 to AppWorkCore with different JSON payloads. The payload
 * is account and password for a normal login, empty for automatic login, or a type field of 1, 2
 * or 3 for the three third-party methods. Results are not returned here, and loginResult is
 * exposed for observers. This class sets loginResult itself only to false, and only when no
 * previous login exists.
 */
package com.fenlenia.lsplat.live.login;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.live.LoginStatusLiveData;
import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewModel extends BaseViewModel {

    private LoginStatusLiveData loginResult = new LoginStatusLiveData();

    public MutableLiveData<Boolean> getLoginResult() {
        return loginResult;
    }

    /**
     * Returns false without sending anything when account or password is empty; otherwise it sends
     * the request and returns true, which only means the request was sent.
     */
    public boolean login(final String account, String password, boolean md5, boolean rememberPassword) {

        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return false;
        }

        // When md5 is true, the plain password is replaced by its MD5Util digest before it goes
        // into the payload.
        if(md5) {
            password = MD5Util.getMD5Encoding(password);
        }

        String jsonParam;
        try {
            JSONObject paramsJO = new JSONObject();
            paramsJO.put("user_name", account);
            paramsJO.put("password", password);
            paramsJO.put("save", rememberPassword ? 1 : 0);
            jsonParam = paramsJO.toString();
        } catch (JSONException e) {
            // The fallback builds the same three fields by string formatting, with save as 1 or 0.
            jsonParam = String.format("{\"user_name\":\"%s\",\"password\":\"%s\",\"save\":%d}", account, password, rememberPassword ? 1: 0);
        }
        AppWorkCore.getInstance().exec(20001, jsonParam);
        return true;

    }

    public void requestAutoLogin() {
        if(AppWorkCore.getInstance().getDataCache().lastIsLogin()) {
            // When the cache reports a previous login, an empty payload is sent.
            AppWorkCore.getInstance().exec(20001, "");

        } else {
            // With no previous login, observers receive false at once and no request is made.
            loginResult.setValue(false);

        }

    }

    public void weChat() {
        try {
            JSONObject paramsJO = new JSONObject();
            paramsJO.put("type", 1);
            AppWorkCore.getInstance().exec(20001, paramsJO.toString());
        }catch (Exception ignored) {

        }

    }

    public void google() {
        try {
            JSONObject paramsJO = new JSONObject();
            paramsJO.put("type", 2);
            AppWorkCore.getInstance().exec(20001, paramsJO.toString());
        }catch (Exception ignored) {

        }

    }

    public void line() {

        try {
            JSONObject paramsJO = new JSONObject();
            paramsJO.put("type", 3);
            AppWorkCore.getInstance().exec(20001, paramsJO.toString());
        }catch (Exception ignored) {

        }

    }

}
