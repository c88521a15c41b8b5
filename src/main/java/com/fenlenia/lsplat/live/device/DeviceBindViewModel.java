/*
 * Drives device binding for two kinds of device code and reports results through two boolean
 * LiveData objects. isBVDevice picks the path: checkDeviceCode sends 20040 or 20071, and
 * checkDeviceCodeLiveData publishes a boolean read from the reply. bindDevice either stores the
 * bind body in btvBindJson and queries status with 20031, or stores the nickname and binds at once
 * with 20061. The 20031 reply decides whether to probe the device credentials through
 * PlatformManager before sending the stored body as 20026; the probe callbacks and the 20026 and
 * 20061 replies set bindStatusLiveData. Both stored fields persist between calls, so replies use
 * the values from the most recent bindDevice call.
 */
package com.fenlenia.lsplat.live.device;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindViewModel extends BaseViewModel {

    /**
     * Set only on the 20061 path; while it is empty, a 20061 reply skips the nickname requests.
     */
    private String iotDeviceName = "";

    /**
     * Bind body saved by bindDevice for the 20031 path and sent later as 20026; it is never reset
     * here, so a later reply may reuse an earlier call's body.
     */
    private JSONObject btvBindJson = null;

    /**
     * Tag passed as the third exec argument with generic type 30001 so the nickname reply can be
     * told apart.
     */
    private static final int IOT_SET_NICK_NAME = 509;
    private final BaseLiveData<Boolean> checkDeviceCodeLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int requestType, int retCode, String obj) {
            super.onResponse(requestType, retCode, obj);
            // Defaults to true, so a body that fails to parse publishes true.
            boolean has = true;
            if (requestType == 20040) {
                try {
                    JSONObject json = new JSONObject(obj);
                    // optBoolean gives false when "data" is missing or is not a boolean.
                    has = json.optBoolean("data");
                } catch (Exception e) {
                }

                setValue(has);
            } else if (requestType == 20071) {
                try {
                    JSONObject json = new JSONObject(obj);
                    json = json.optJSONObject("data");
                    if (json != null) {
                        // Example: need_verify 1 publishes true and 0 publishes false; a missing
                        // "data" object keeps the default true.
                        has = 1 == json.optInt("need_verify");
                    }
                } catch (Exception e) {
                }
                setValue(has);
            }
        }
    };

    private final BaseLiveData<Boolean> bindStatusLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int requestType, int retCode, String obj) {
            super.onResponse(requestType, retCode, obj);
            boolean result = true;
            if (requestType == 20026) {
                // Result of the final bind request, which both BV routes end with.
                result = retCode == 0;
                setValue(result);
            } else if (requestType == 20061) {

                // The nickname is set with two requests: 20069 with snake_case keys, then the same
                // object rewritten with camelCase keys and a URL as generic request 30001 tagged
                // 509; the old keys are removed first because the object is reused.
                if (!TextUtils.isEmpty(iotDeviceName)) {
                    if (retCode == 0) {
                        try {
                            JSONObject bodyBean = new JSONObject(obj);
                            bodyBean = bodyBean.optJSONObject("data");
                            // A missing "data" object makes bodyBean null and this call throws;
                            // the catch skips the nickname requests, but the bind result below is
                            // still published.
                            String iotId = bodyBean.optString("iot_id");

                            JSONObject object = new JSONObject();
                            object.put("iot_id", iotId);
                            object.put("nickname", iotDeviceName);
                            AppCoreIml.getInstance().exec(20069, object.toString());

                            object.remove("iot_id");
                            object.remove("nickname");
                            object.put("nickName", iotDeviceName);
                            object.put("iotId", iotId);
                            object.put("url", "/uc/setDeviceNickName");
                            object.put("version", "1.0.6");
                            AppCoreIml.getInstance().exec(30001, object.toString(), IOT_SET_NICK_NAME);
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Published whether or not the nickname requests went out.
                result = retCode == 0;

                setValue(result);
            } else if (requestType == 20031) {

                // Becomes true only when the reply parses and has a "data" object with
                // device_status 1 and a stored bind body; the probe is then started and binding is
                // left to its callbacks.
                boolean needToCheckPassword = false;

                if (retCode == 0) {
                    try {
                        JSONObject bodyBean = new JSONObject(obj);

                        boolean canUseP2P = true;
                        if (bodyBean.has("data")) {
                            JSONObject data = bodyBean.optJSONObject("data");

                            if (1 == data.optInt("device_status", 0)) {
                                if (btvBindJson != null) {
                                    try {
                                        testDevicePassword(btvBindJson.optString("device_id"), btvBindJson.optString("local_user"), btvBindJson.optString("local_pwd"));
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    canUseP2P = false;
                                }
                            } else {
                                canUseP2P = false;
                            }
                        } else {
                            canUseP2P = false;
                        }
                        needToCheckPassword = canUseP2P;
                    } catch (Exception e) {
                    }
                }

                //设备不在线或无法校验密码时直接绑定
                if (!needToCheckPassword && btvBindJson != null) {
                    AppCoreIml.getInstance().exec(20026, btvBindJson.toString());
                }
            }
        }
    };

    public LiveData<Boolean> getCheckDeviceCodeLiveData() {
        return checkDeviceCodeLiveData;
    }

    public LiveData<Boolean> getBindStatusLiveData() {
        return bindStatusLiveData;
    }

    public void checkDeviceCode(String deviceCode) {
        //BV设备
        boolean isBVDevice = isBVDevice(deviceCode);

        try {
            JSONObject object = new JSONObject();
            object.put("device_id", deviceCode);
            int requestType = isBVDevice ? 20040 : 20071;
            AppCoreIml.getInstance().exec(requestType, object.toString());
        } catch (JSONException e) {
        }
    }

    public void bindDevice(String deviceCode, String deviceNickName, String local_user, String local_pwd, String verifyCode, String cate_id) {

        //BV设备
        boolean isBVDevice = isBVDevice(deviceCode);

        if (isBVDevice) {
            try {
                JSONObject object = new JSONObject();
                object.put("device_id", deviceCode);
                object.put("device_name", deviceNickName);
                object.put("local_user", local_user);
                object.put("local_pwd", local_pwd);
                if (!TextUtils.isEmpty(verifyCode)) {
                    object.put("verify", verifyCode);
                }
                object.put("cate_id", cate_id);

                // Kept for the 20031 reply and the probe callbacks, which send it as 20026.
                btvBindJson = object;
            } catch (JSONException e) {
            }

            //先查询设备连接状态，在线时先校验密码再绑定
            try {
                JSONObject object = new JSONObject();
                object.put("device_id", deviceCode);

                // Binding waits for this reply; nothing is bound during this call.
                AppCoreIml.getInstance().exec(20031, object.toString());
            } catch (JSONException ignored) {
            }
        } else {
            try {
                // Saved before the request so the 20061 reply can set the nickname; this body uses
                // device_user and device_pwd rather than local_user and local_pwd.
                iotDeviceName = deviceNickName;
                JSONObject object = new JSONObject();
                object.put("device_id", deviceCode);
                object.put("device_user", local_user);
                object.put("device_pwd", local_pwd);
                if (!TextUtils.isEmpty(verifyCode)) {
                    object.put("verify", verifyCode);
                }
                object.put("cate_id", cate_id);

                AppCoreIml.getInstance().exec(20061, object.toString());
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Tries a live-video command on channel 0 with the given credentials. The callbacks treat
     * codes 402, 701 and 702 as a bad password: they publish false and schedule the
     * bind_password_error toast through AppCoreIml.post. Any other outcome, including a null
     * response, binds with the stored body.
     */
    private void testDevicePassword(String deviceID, String user, String pwd) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "cmd_play_live_video");
            object.put("device_id", deviceID);
            object.put("smart_play", false);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(0);
            object.put("channels", jsonArray);
            object.put("dev_username", user);
            object.put("dev_passwd", pwd);
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(-1);
            object.put("stream_type", jsonArray1);
        } catch (Exception ignored) {
        }


        PlatformManager.getInstance().testDeviceStatus(deviceID, object.toString(), false, new PlatformManager.DeviceSettingListener() {
            @Override
            public void success(JniResponseBean responseBean) {
                boolean passwordError = false;
                if (responseBean != null) {
                    if (responseBean.getResponseCode() == 402 ||
                            responseBean.getResponseCode() == 701 ||
                            responseBean.getResponseCode() == 702) {
                        passwordError = true;

                        // postValue can be called from any thread, unlike setValue; no bind is
                        // sent on this branch, so no 20026 reply follows to overwrite the false.
                        bindStatusLiveData.postValue(false);
                        AppCoreIml.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Context mAppContext = AppCoreIml.getInstance().getCtx();
                                // The message is looked up by name at run time, and a failure to
                                // show the toast is swallowed.
                                int resId = mAppContext.getResources().getIdentifier("bind_password_error", "string", mAppContext.getPackageName());

                                try {
                                    Toast.makeText(mAppContext, resId, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        }, 3);
                    }
                }

                // A null response or any other code counts as accepted and proceeds to bind.
                if (!passwordError) {
                    if (btvBindJson != null) {
                        AppCoreIml.getInstance().exec(20026, btvBindJson.toString());
                    }
                }
            }

            @Override
            public void error(final int errorCode) {
                // The error path checks the same three codes as the success path; any other error
                // code still binds.
                if (errorCode == 402 || errorCode == 701 || errorCode == 702) {
                    bindStatusLiveData.postValue(false);
                    AppCoreIml.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Context mAppContext = AppCoreIml.getInstance().getCtx();
                            int resId = mAppContext.getResources().getIdentifier("bind_password_error", "string", mAppContext.getPackageName());

                            try {
                                Toast.makeText(mAppContext, resId, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }, 3);
                } else {
                    if (btvBindJson != null) {
                        AppCoreIml.getInstance().exec(20026, btvBindJson.toString());
                    }
                }
            }
        });
    }

    private boolean isBVDevice(String deviceCode) {
        // A code is non-BV only when it has exactly 13 characters and starts with "6" or "12";
        // anything else, including null or empty, is BV.
        return TextUtils.isEmpty(deviceCode) || ((!deviceCode.startsWith("6") && !deviceCode.startsWith("12")) || deviceCode.length() != 13);
    }
}
