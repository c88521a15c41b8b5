/*
 * Holds the user's UserInfo and applies changes through request and reply. Each change method
 * stores the requested value in a field and sends a JSON command with AppCoreIml.exec. onResponse
 * matches the reply's command code and, on success, writes the stored value into the cached
 * UserInfo, publishes it and resets the field. A 20005 reply instead publishes a freshly parsed
 * UserInfo. Each pending value is a single field, so a second change of the same kind before its
 * reply overwrites the first.
 */
package com.fenlenia.lsplat.live.home;

import android.net.Uri;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.TipsMessageHandler;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoLiveData extends BaseLiveData<UserInfo> {

    /**
     * Request code for the email change, sent with command 20003 and matched in onResponse.
     */
    private static final int REQUEST_CHANGE_EMAIL = 0xef;
    private File latestIcon = null;
    private String nickName = "";
    private String email = "";

    public void getLatestUserInfo() {
        // Publishes whatever the data cache holds, possibly null; setValue requires the main
        // thread.
        setValue(AppWorkCore.getInstance().getDataCache().getUserInfo());
    }


    public boolean changeIcon(File icon) {
        boolean ret = false;
        if (icon != null && icon.exists()) {
            latestIcon = icon;
            // JSONObject.quote adds quotes and escapes the path so it forms a valid JSON string
            // value.
            String json = String.format("{\"file_path\":%s}", JSONObject.quote(icon.getAbsolutePath()));
            AppCoreIml.getInstance().exec(20021, json);
            ret = true;
        }
        return ret;
    }

    public void changeUserName(String name) {
        nickName = name;
        String json = String.format("{\"nick_name\":%s}", JSONObject.quote(name));
        AppCoreIml.getInstance().exec(20018, json);
    }

    public void changeEmail(String email) {
        this.email=email;
        JSONObject jo = new JSONObject();
        try {
            jo.put("url","https://www.platform.example/origin/user/set-email");
            jo.put("email",email);
            AppCoreIml.getInstance().exec(20003, jo.toString(), REQUEST_CHANGE_EMAIL);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onResponse(int cmdCode, int resCode, String res) {
        super.onResponse(cmdCode, resCode, res);
        if (cmdCode == 20018) {
            UserInfo currentInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
            // Success needs both resCode 0 and a reply "code" of 0; optInt returns 0 when "code"
            // is absent, so such a reply also counts as success.
            if (resCode == 0) {
                try {
                    JSONObject jo = new JSONObject(res.toString());
                    int code = jo.optInt("code");
                    if (code == 0) {
                        if (currentInfo != null) {
                            currentInfo.setSubName(nickName);
                        }
                        setValue(currentInfo);
                    } else {
                        // On a non-zero reply code only an error tip is shown and nothing is
                        // published, unlike the icon branch, which publishes the unchanged info as
                        // well.
                        TipsMessageHandler.getInstance().handleError(cmdCode, resCode, res);
                    }
                } catch (JSONException e) {
                    // An unparsable reply publishes the cached info unchanged.
                    setValue(currentInfo);
                }
            } else {
                setValue(currentInfo);
            }
            // Cleared after every 20018 reply, successful or not.
            nickName = "";
        } else if (cmdCode == 20005) {
            if (resCode == 0) {
                try {
                    // Any parse failure publishes null instead of keeping the old value.
                    UserInfo userInfo = UserInfo.parse(res.toString());
                    setValue(userInfo);
                } catch (Exception e) {
                    setValue(null);
                }
            } else {
                setValue(null);
            }
        } else if (cmdCode == 20021) {
            UserInfo currentInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
            if (resCode == 0) {
                try {
                    JSONObject jo = new JSONObject(res.toString());
                    int code = jo.optInt("code");
                    if (code == 0) {
                        if (currentInfo != null && latestIcon != null) {
                            Uri uriPath = Uri.fromFile(latestIcon);
                            currentInfo.setUserIconPath(uriPath.toString());
                        }
                        setValue(currentInfo);
                    } else {
                        setValue(currentInfo);
                        TipsMessageHandler.getInstance().handleError(cmdCode, resCode, res);
                    }
                } catch (JSONException e) {
                    setValue(currentInfo);
                }
            } else {
                setValue(currentInfo);
            }
            // Cleared after every 20021 reply so a later reply cannot apply an old icon.
            latestIcon = null;
        }else if (cmdCode == REQUEST_CHANGE_EMAIL) {
            UserInfo currentInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
            if (resCode == 0) {
                try {
                    JSONObject jo = new JSONObject(res.toString());
                    int code = jo.optInt("code");
                    if (code == 0) {
                        if (currentInfo != null) {
                            currentInfo.setEmail(email);
                        }
                        setValue(currentInfo);
                    } else {
                        // As with the nickname, a non-zero reply code shows a tip without
                        // publishing.
                        TipsMessageHandler.getInstance().handleError(cmdCode, resCode, res);
                    }
                } catch (JSONException e) {
                    setValue(currentInfo);
                }
            } else {
                setValue(currentInfo);
            }
            // Cleared after every email reply, successful or not.
            email = "";
        }

    }
}
