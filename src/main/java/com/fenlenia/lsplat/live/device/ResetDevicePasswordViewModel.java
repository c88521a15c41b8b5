/*
 * Requests a device password reset for a serial number and publishes the email address from the
 * reply. toResetDevicePassword sends command 20003 through AppCoreIml.exec, using
 * BTV_RESET_DEVICE_PASSWORD as the request code. The reply arrives in the BaseLiveData onResponse
 * override, which publishes an email string.
 */
package com.fenlenia.lsplat.live.device;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetDevicePasswordViewModel extends BaseViewModel {

    /**
     * Request code passed to exec; onResponse ignores replies carrying any other command code.
     */
    private static final int BTV_RESET_DEVICE_PASSWORD = 0x262;

    private LiveData<String> resetDevicePasswordLiveData = new BaseLiveData<String>() {

        @Override
        public void onResponse(int cmdCode, int error, String res) {
            super.onResponse(cmdCode, error, res);
            if (cmdCode == BTV_RESET_DEVICE_PASSWORD) {
                if (error == 0) {
                    try {
                        JSONObject jo = new JSONObject(res);
                        // Reads the email from a nested "data" object when present, else from the
                        // top level: {"data":{"email":"x"}} and {"email":"x"} both yield "x". A
                        // "data" value that is not an object gives d null and so "".
                        JSONObject d = jo.has("data") ? jo.optJSONObject("data") : jo;
                        String email = d == null ? "" : d.optString("email");
                        setValue(email);
                        return;
                    } catch (JSONException e) {
                    }

                }
                // Errors, unparsable replies and replies without an email all publish "", so
                // observers cannot tell these cases apart.
                setValue("");
            }
        }
    };

    public LiveData<String> getResetDevicePasswordLiveData() {
        return resetDevicePasswordLiveData;
    }

    /**
     * The serial number fills both the ciphertext and device fields; if a put throws, the
     * exception is swallowed and no request is sent.
     */
    public void toResetDevicePassword(String sn) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("url", "https://www.platform.example/origin/account/check-ciphertext");
            jo.put("ciphertext", sn);
            jo.put("device", sn);
            AppCoreIml.getInstance().exec(20003, jo.toString(), BTV_RESET_DEVICE_PASSWORD);

        } catch (JSONException e) {

        }
    }

}
