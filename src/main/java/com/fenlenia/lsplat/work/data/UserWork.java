/*
 * Handles two commands: 20001 logs in and 100002 logs out. Login either replays the first saved
 * login record or parses a JSON parameter. It then either sends an account login to AppCoreIml as
 * command 20001 or starts a third-party login through ThirdLoginControl, whose success callback
 * forwards the token as command 20002. lastLoginType remembers which kind of login ran, so that
 * logout signs out of the same third-party provider. Results and errors go back through
 * AppWorkCore.postResponse, and the login JSON is cached with setLoginParams.
 */
package com.fenlenia.lsplat.work.data;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginServerCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;
import com.fenlenia.lsplat.thirdlogin.ThirdLoginControl;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWork implements IWork {
    /**
     * Posted with tag 400 when there is no saved login record, or when the saved account record
     * has no password.
     */
    private static final String ACCOUNT_LIST_EMPTY = "{\"code\":0,\"data\":\"none\"}";

    // 登录类型，与登录记录中保存的值一致
    private static final String ACCOUNT = "account_login";
    private static final String WECHAT = "wechat_login";
    private static final String GOOGLE = "google_login";
    private static final String LINE = "Line_login";

    private ThirdLoginControl thirdLoginControl;

    /**
     * Held in memory only and set by command 20001 before the login result is known. While it is
     * null or ACCOUNT, thirdLogout matches no provider and does nothing.
     */
    private String lastLoginType;

    public UserWork() {
        // One ThirdLoginControl is built per UserWork, and its callbacks feed the login results
        // back into the command flow.
        thirdLoginControl = new ThirdLoginControl(new ILoginCallback() {
            // 第三方登入成功回调
            @Override
            public void onThirdLoginSuccess(int authType, String token, String openid) {
                try {
                    JSONObject loginParam = new JSONObject();
                    loginParam.put("token", token);
                    // Maps authType to the request type: 1 becomes 1, 0 becomes 2, and 2 becomes
                    // 3, the reverse of the mapping in thirdLogin. Any other authType leaves
                    // "type" out of the JSON.
                    if (1 == authType) {
                        loginParam.put("type", 1);
                    } else if (0 == authType) {
                        loginParam.put("type", 2);
                    } else if (2 == authType) {
                        loginParam.put("type", 3);
                    }

                    String param = loginParam.toString();
                    // This replaces the {"type": n} parameter that exec cached when the
                    // third-party login started.
                    AppWorkCore.getInstance().getDataCache().setLoginParams(param);
                    AppCoreIml.getInstance().exec(20002, param);

                } catch (JSONException e) {
                    // The error is reported under 20001 with tag -1 because it belongs to the
                    // login command.
                    AppWorkCore.getInstance().postResponse(20001, -1, e.getMessage());
                }
            }


            // 第三方登入失败回调
            @Override
            public void onThirdLoginError(int authType, int error, String errorInfo) {
                // The provider's error code is passed on unchanged as the response tag.
                AppWorkCore.getInstance().postResponse(20001,
                        error, errorInfo);
            }

        }, new ILogoutCallback() {
            // 第三方登出成功回调
            @Override
            public void onThirdLogoutSuccess(int authType) {
            }

            // 第三方登出失败回调
            @Override
            public void onThirdLogoutError(int authType, String errorInfo) {
            }
        }, new ILoginServerCallback() {
            @Override
            public void onLoginServerNotFound(int authType, String className) {
            }
        });
    }

    @Override
    public void exec(int cmd, String param) {
        // Status sent to postResponse: 400 means there is no usable saved login, and -1 means JSON
        // building or parsing failed.
        int tag = 0;
        switch (cmd) {
            case 20001:
                // An empty or null parameter means auto-login from the saved login history.
                if (TextUtils.isEmpty(param)) {
                    List<LoginRecord> histories = DBAction.getInstance().getLatestLoginHistory();
                    if (histories == null || histories.size() == 0) {
                        tag = 400;
                        AppWorkCore.getInstance().postResponse(cmd, tag, ACCOUNT_LIST_EMPTY);
                        return;
                    }
                    // Only the first record is replayed. Which record that is depends on the order
                    // DBAction returns.
                    LoginRecord loginRecord = histories.get(0);
                    lastLoginType = loginRecord.getLoginType();
                    if (ACCOUNT.equals(loginRecord.getLoginType())) {
                        String password = loginRecord.getPassword();
                        // A logout with a non-empty parameter deletes the saved password, so the
                        // next auto-login for an account record ends here with 400.
                        if (TextUtils.isEmpty(password)) {
                            tag = 400;
                            AppWorkCore.getInstance().postResponse(cmd, tag, ACCOUNT_LIST_EMPTY);
                            return;
                        }

                        JSONObject accountParam = new JSONObject();
                        try {
                            accountParam.put("user_name", loginRecord.getAccount());
                            accountParam.put("password", password);
                            accountParam.put("save", 1);
                            String actualParam = accountParam.toString();
                            AppWorkCore.getInstance().getDataCache().setLoginParams(actualParam);
                            AppCoreIml.getInstance().exec(20001, actualParam);
                        } catch (JSONException e) {
                            tag = -1;
                            AppWorkCore.getInstance().postResponse(cmd, tag, e.getMessage());
                            return;
                        }
                    } else {
                        // A record whose type matches none of the three providers starts nothing
                        // and posts no response.
                        thirdLogin(loginRecord.getLoginType());
                    }
                } else {
                    try {
                        JSONObject temp = new JSONObject(param);
                        // When both keys are present, user_name takes precedence over type. A type
                        // outside 1 to 3 starts no login, but the parameter is still cached below.
                        if (temp.has("user_name")) {
                            lastLoginType = ACCOUNT;
                            AppCoreIml.getInstance().exec(20001, param);
                        } else if (temp.has("type")) {
                            int type = temp.optInt("type");
                            if (1 == type) {
                                lastLoginType = WECHAT;
                                thirdLogin(WECHAT);
                            } else if (2 == type) {
                                lastLoginType = GOOGLE;
                                thirdLogin(GOOGLE);
                            } else if (3 == type) {
                                lastLoginType = LINE;
                                thirdLogin(LINE);
                            }
                        }
                        // Cached for every parameter that parses, including type-only ones. For
                        // those, the success callback later overwrites the cache with the token
                        // parameter.
                        AppWorkCore.getInstance().getDataCache().setLoginParams(param);
                    } catch (JSONException e) {
                        tag = -1;
                        AppWorkCore.getInstance().postResponse(cmd, tag, e.getMessage());
                    }
                }
                break;
            case 100002:
                //登出时，取在后台取消注册token
                if (!TextUtils.isEmpty(AppWorkCore.fcmUuid)&&
                !TextUtils.isEmpty(AppWorkCore.fcmToken)){
                    try {
                        JSONObject object = new JSONObject();
                        object.put("url", "https://www.vendor.example/origin/account/logout");
                        object.put("uuid", AppWorkCore.fcmUuid);
                        object.put("uuid2", "");
                        // Any exception while building or sending the request is swallowed, so the
                        // rest of the logout still runs.
                        AppCoreIml.getInstance().exec(20003, object.toString(), 2);
                    }catch (Exception exception){

                    }
                }else {
                    // This branch runs when either fcmUuid or fcmToken is empty. The installation
                    // id is fetched asynchronously and saved to fcmUuid, so this request can be
                    // sent after the logout response has already been posted.
                    FirebaseInstallations.getInstance().getId().addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            AppWorkCore.fcmUuid = s;
                            try {
                                JSONObject object = new JSONObject();
                                object.put("url", "https://www.vendor.example/origin/account/logout");
                                object.put("uuid", AppWorkCore.fcmUuid);
                                object.put("uuid2", "");
                                AppCoreIml.getInstance().exec(20003, object.toString(), 2);
                            }catch (Exception exception){}
                        }
                    });
                }
                // Signs out of the provider used by the last login handled by this instance, if
                // there was one.
                thirdLogout(lastLoginType);
                AppCoreIml.getInstance().exec(30003, "");
                // cancelAll removes every notification this app is showing.
                final NotificationManager manager = (NotificationManager) AppCoreIml.getInstance().getCtx()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (null != manager) {
                    manager.cancelAll();
                }
                // A non-empty parameter also deletes the saved password. The deletion is queued
                // through AppCoreIml.post instead of running inline.
                if (!TextUtils.isEmpty(param)) {
                    AppCoreIml.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            DBAction.getInstance().deleteLoginPassword();
                        }
                    }, 1);
                }
                // Success is posted right away, without waiting for the server logout request or
                // the installation id lookup.
                AppWorkCore.getInstance().postResponse(cmd, 0, "");
                break;

        }
    }

    @Override
    public boolean isMyCmd(int cmd) {
        switch (cmd) {
            case 20001:
            case 100002:
                return true;
            default:
                return false;
        }
    }

    /**
     * Maps login types to ThirdLoginControl auth codes: WECHAT is 1, GOOGLE is 0, and LINE is 2.
     * Any other type, including null, does nothing.
     */
    private void thirdLogin(String type) {
        if (TextUtils.equals(WECHAT, type)) {
            thirdLoginControl.login(1);
        } else if (TextUtils.equals(GOOGLE, type)) {
            thirdLoginControl.login(0);
        } else if (TextUtils.equals(LINE, type)) {
            thirdLoginControl.login(2);
        }
    }

    private void thirdLogout(String type) {
        if (TextUtils.equals(WECHAT, type)) {
            thirdLoginControl.logout(1);
        } else if (TextUtils.equals(GOOGLE, type)) {
            thirdLoginControl.logout(0);
        } else if (TextUtils.equals(LINE, type)) {
            thirdLoginControl.logout(2);
        }
    }

    private void postData(Object obj, int cmd) {
        // The data is shared by key rather than by value. For example, cmd 20001 stores obj under
        // "to_ui_resp_data_key20001" and posts that key with tag 0.
        String key = "to_ui_resp_data_key" + cmd;
        AppCoreIml.putData(key, obj);
        AppWorkCore.getInstance().postResponse(cmd, 0, key);
    }
}
