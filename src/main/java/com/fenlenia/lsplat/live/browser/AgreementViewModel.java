/*
 * Sends one of three request types (20057, 20056, 20058) with an empty body and publishes each
 * reply as a BaseModel holding a code and either a URL or error text. The single urlLiveData
 * handles replies for all three types. Observers therefore get whichever reply arrived last, with
 * no field telling which request it answered. Non-zero codes from parsed replies are also passed
 * to TipsMessageHandler.
 */
package com.fenlenia.lsplat.live.browser;

import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseModel;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.live.TipsMessageHandler;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementViewModel extends BaseViewModel {

    private void error(int requestType, int retCode, Object msg) {
        TipsMessageHandler.getInstance().handleError(requestType, retCode, msg);
    }

    private BaseLiveData<BaseModel<String>> urlLiveData = new BaseLiveData<BaseModel<String>>() {
        @Override
        public void onResponse(int requestType, int retCode, String obj) {
            if (requestType == 20057
                    || requestType == 20056
                    || requestType == 20058) {
                BaseModel<String> baseModel = new BaseModel<>();
                baseModel.setCode(retCode);
                // On transport success the JSON "code" replaces retCode; optInt gives 0 when
                // "code" is absent, and a missing "data" object yields an empty URL rather than an
                // error.
                if (retCode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(obj.toString());
                        int code = jsonObject.optInt("code");
                        JSONObject data = jsonObject.optJSONObject("data");
                        String url = data != null ? data.optString("url") : "";
                        baseModel.setCode(code);
                        baseModel.setValue(url);
                    } catch (JSONException e) {
                        // A parse failure is reported as code -1 with the exception text as value,
                        // which the check below passes to the tips handler as plain text.
                        baseModel.setCode(-1);
                        if (e.getMessage() != null) {
                            baseModel.setValue(e.getMessage());
                        } else {
                            baseModel.setValue("");
                        }
                    }
                    if (baseModel.getCode() != 0) {
                        AgreementViewModel.this.error(requestType, baseModel.getCode(), baseModel.getValue());
                    }
                } else {
                    // A non-zero retCode keeps that code and the raw body, and is not sent to the
                    // tips handler here.
                    if (obj != null) {
                        baseModel.setValue(obj.toString());
                    } else {
                        baseModel.setValue("");
                    }
                }
                // Published for every reply of the three types, success or not; replies of other
                // types are ignored.
                setValue(baseModel);
            }
        }
    };

    public MutableLiveData<BaseModel<String>> getUrlLiveData() {
        return urlLiveData;
    }

    public void requestUserAgreement() {
        AppCoreIml.getInstance().exec(20057, "");
    }

    public void requestPrivateAgreement() {
        AppCoreIml.getInstance().exec(20056, "");
    }

    public void requestCloudAgreement() {
        AppCoreIml.getInstance().exec(20058, "");
    }
}
