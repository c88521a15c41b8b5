/*
 * Requests version information as request 20003 with command REQUEST_VERSION_INFO_CMD. On the
 * matching reply it fills versionName and versionUpgradeContent, then emits versionCode through
 * versionLiveData. The two strings are set before the code, so an observer reacting to the code
 * already sees the new name and update log.
 */
package com.fenlenia.lsplat.live.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionViewModel extends BaseViewModel {

    /**
     * Compared against what in the callback to pick out the reply to getVersionInfo.
     */
    private final static int REQUEST_VERSION_INFO_CMD = 2390001;

    private final MutableLiveData<String> versionName = new MutableLiveData<>();
    private final MutableLiveData<String> versionUpgradeContent = new MutableLiveData<>();
    private final LiveData<Integer> versionLiveData = new BaseLiveData<Integer>() {
        @Override
        public void onResponse(int what, int code, String result) {
            super.onResponse(what, code, result);

            if(REQUEST_VERSION_INFO_CMD == what) {
                boolean onStatus = false;
                if(code == 0) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(result);
                        // The reply counts only when it has a data object containing a versionCode
                        // key.
                        if(jo.has("data")) {
                            jo = jo.optJSONObject("data");
                            if(jo != null && jo.has("versionCode")) {
                                onStatus = true;
                                versionName.setValue(jo.optString("versionName"));
                                versionUpgradeContent.setValue(jo.optString("updateLog"));
                                // A versionCode that optInt cannot convert becomes 0.
                                setValue(jo.optInt("versionCode", 0));
                            }

                        }

                    } catch (JSONException ignored) {

                    }

                }

                // A non-zero code, bad JSON or missing fields all emit 0, the same value as the
                // optInt default.
                if(!onStatus) {
                    setValue(0);
                }

            }

        }
    };

    public LiveData<Integer> getVersionLiveData() {
        return versionLiveData;
    }

    public MutableLiveData<String> getVersionName() {
        return versionName;
    }

    public MutableLiveData<String> getVersionUpgradeContent() {
        return versionUpgradeContent;
    }

    public void getVersionInfo() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("url", "https://www.platform.example/common/version/get-xml-content");
            AppCoreIml.getInstance().exec(20003, jo.toString(), REQUEST_VERSION_INFO_CMD);

        } catch (JSONException ignored) {

        }

    }

}
