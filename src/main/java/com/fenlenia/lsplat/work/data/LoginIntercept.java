/*
 * Reacts to successful login responses (commands 20001 and 20002 with code 0) by storing the
 * returned account data and moving on to the next step. handle reads the data object, sets static
 * user fields on AppWorkCore and caches a UserInfo. If a country is present, it triggers command
 * 30002 with the code, country and user id. Otherwise it opens a country-chooser activity carrying
 * the same code, the id and the originating command.
 */
package com.fenlenia.lsplat.work.data;

import android.content.Intent;
import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.iml.IDataIntercept;
import com.talroria.appbaselib.log.KLog;

import org.json.JSONObject;

public class LoginIntercept implements IDataIntercept {

    @Override
    public boolean intercept(int cmd, int code) {
        return (cmd == 20001 || cmd == 20002) && code == 0;
    }

    @Override
    public void handle(int realCmd,int requestId,String json) {
        KLog.d("LoginIntercept handle cmd = "+realCmd + " , code = "+requestId);
        // requestId plays the code role here, as the log line shows. The check repeats intercept's
        // condition, so handle does nothing for other commands or for non-zero codes.
        if ((realCmd == 20001 || realCmd == 20002) && requestId == 0) {
            try {
                JSONObject response = new JSONObject(json);
                JSONObject data = response.optJSONObject("data");
                String key = data.optString("user_id");
                String ali_code = data.optString("ali_code");
                String ali_country = data.optString("ali_country");
                AppWorkCore.aliluyaHttpHosts = data.optString("ali_host");
                AppWorkCore.aliluyaUserId = data.optString("ali_luya_user_id");
                AppWorkCore.accountUserId = key;
                UserInfo info = UserInfo.parse(data);
                AppWorkCore.getInstance().getDataCache().setUserInfo(info);
                if (!TextUtils.isEmpty(ali_country)) {
                    JSONObject jaliBund = new JSONObject();
                    jaliBund.put("code", ali_code);
                    jaliBund.put("country", ali_country);
                    jaliBund.put("id", key);
                    AppCoreIml.getInstance().exec(30002, jaliBund.toString(),realCmd);
                }else {
                    // The intent action is the app's package name plus a fixed suffix.
                    String toChooseCountryCode = AppCoreIml.getInstance().getCtx().getPackageName()+".TO_CHOOSE_COUNTRY_ACTIVITY";
                    Intent intent = new Intent(toChooseCountryCode);
                    intent.putExtra("code", ali_code);
                    intent.putExtra("id", key);
                    intent.putExtra("cmd", realCmd);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // context that may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppCoreIml.getInstance().getCtx().startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure, such as a missing data object, is only logged; no response is
                // posted and no next step runs.
                KLog.d("LoginIntercept handle Exception e = "+e);
            }
        }
    }
}
